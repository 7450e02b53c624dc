/*
 * Holds the name and width of one XByte element and is used by composition in the XByte element
 * descriptions, such as UIntXTypeDescription.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

final class XByteAttributes
{

  private final String m_name;

  private final int m_width;

  XByteAttributes(final String name, final int width)
  {
    m_name = name;
    m_width = width;
  }


  public String getName()
  {
    return m_name;
  }


  public int getWidth()
  {
    return m_width;
  }

}
