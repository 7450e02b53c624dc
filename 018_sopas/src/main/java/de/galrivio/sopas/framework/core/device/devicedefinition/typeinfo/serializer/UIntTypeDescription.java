/*
 * Integer description for IUIntType that adds nothing beyond what IntegerNumberTypeDescription
 * provides.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IUIntType;

final class UIntTypeDescription extends IntegerNumberTypeDescription implements IUIntType
{

  UIntTypeDescription(final IntegerNumberAttributes attributes)
  {
    super(attributes);
  }

}
