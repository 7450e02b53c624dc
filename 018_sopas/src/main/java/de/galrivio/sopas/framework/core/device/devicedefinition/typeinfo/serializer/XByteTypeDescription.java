/*
 * Generic XByte container description for IXByteType, which TypeFactory picks for code 0;
 * AbstractByteTypeDescription keeps its elements.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;

import java.util.List;

final class XByteTypeDescription extends AbstractByteTypeDescription implements IXByteType
{

  XByteTypeDescription(final List<IXByteElement> elements)
  {
    super(elements);
  }

}
