/*
 * Integer description for IUSIntType that adds nothing beyond what IntegerNumberTypeDescription
 * provides.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IUSIntType;

final class USIntTypeDescription extends IntegerNumberTypeDescription implements IUSIntType
{

  USIntTypeDescription(final IntegerNumberAttributes attributes)
  {
    super(attributes);
  }

}
