/*
 * Wraps an eight-character hardware number. The original text is kept for display, while equality,
 * hashing and ordering use only the parsed integer value.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

/**
 * This class represents a single HardwareNumber 
 */
public final class HwNumber implements Comparable<HwNumber>
{
  private static final int LENGTH = 8;
  private final int m_number;
  private final String m_string;
  
  public HwNumber(String s)
  {
    // Length is checked on the raw text, so leading zeros count. For example, 00001234 passes and
    // becomes 1234, while -0000001 parses to -1 and is rejected below.
    if (s.length() != LENGTH)
      throw new IllegalArgumentException();
    
    m_string = s;
    m_number = Integer.parseInt(s);
    
    if (m_number < 0)
      throw new IllegalArgumentException();
  }
  
  
  
  public int getNumber()
  { return m_number; }
  
  @Override
  public String toString()
  { return m_string; } 
  
  @Override
  public int hashCode() 
  { return getNumber(); }

  @Override
  public boolean equals(Object obj)
  {
    if ((obj == null) || !(obj instanceof HwNumber))
      return false;
    
    if (getNumber() == ((HwNumber) obj).getNumber())
      return true;

    return false;
  }

  @Override
  public int compareTo(HwNumber o)
  { return Integer.valueOf(getNumber()).compareTo(Integer.valueOf(o.getNumber())); }
}
