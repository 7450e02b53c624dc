/*
 * Integer description for IUDIntType that adds nothing beyond what IntegerNumberTypeDescription
 * provides.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IUDIntType;

final class UDIntTypeDescription extends IntegerNumberTypeDescription implements IUDIntType
{

  UDIntTypeDescription(final IntegerNumberAttributes attributes)
  {
    super(attributes);
  }

}
