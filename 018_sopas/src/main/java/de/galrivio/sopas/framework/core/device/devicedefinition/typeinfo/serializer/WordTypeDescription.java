/*
 * XByte container description for IWordType; the element list is handled entirely by
 * AbstractByteTypeDescription, and this class adds nothing.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.util.List;

final class WordTypeDescription extends AbstractByteTypeDescription implements IWordType
{

  WordTypeDescription(final List<IXByteElement> elements)
  {
    super(elements);
  }


}
