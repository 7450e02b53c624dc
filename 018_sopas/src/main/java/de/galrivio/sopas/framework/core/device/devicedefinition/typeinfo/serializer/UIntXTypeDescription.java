/*
 * Integer description for a UIntX element inside an XByte. The number attributes go to
 * IntegerNumberTypeDescription, while the name and width are held in an XByteAttributes and
 * returned through getName and getWidth.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IUIntXType;

final class UIntXTypeDescription extends IntegerNumberTypeDescription implements IUIntXType
{

  private final XByteAttributes m_xByteAttributes;

  UIntXTypeDescription(final IntegerNumberAttributes numberAttributes, final String name, final int width)
  {
    super(numberAttributes);
    m_xByteAttributes = new XByteAttributes(name, width);
  }


  public String getName()
  {
    return m_xByteAttributes.getName();
  }


  public int getWidth()
  {
    return m_xByteAttributes.getWidth();
  }

}
