/*
 * Models an inclusive range of hardware numbers read from a hwUpdateNumber line. The Builder
 * accepts one or two numbers, build() rejects a minimum above the maximum, and contains tests a
 * number against both bounds.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.List;

final class HwRange implements IHwRange
{
  /**
   * Used only when printing; input lines give the bounds as separate space-separated tokens.
   */
  private static final String DELIMITER = "...";
  private static final int IDX_KEYWORD = 0;
  private static final int IDX_MINVALUE = IDX_KEYWORD + 1;
  private static final int IDX_MAXVALUE = IDX_MINVALUE + 1;
  
  private final HwNumber m_minValue;
  private final HwNumber m_maxValue;
  
  private HwRange(HwNumber minValue, HwNumber maxValue)
  {
    if (minValue.compareTo(maxValue) > 0)
      throw new IllegalArgumentException();
    
    m_minValue = minValue;
    m_maxValue = maxValue;
  }
  
  @Override
  public HwNumber getMinValue()
  { return m_minValue; }

  @Override
  public HwNumber getMaxValue()
  { return m_maxValue; }

  @Override
  public boolean contains(HwNumber number)
  {
    // Both bounds count as inside. For 00000100...00000200, the numbers 00000100, 00000150 and
    // 00000200 are inside, but 00000201 is not.
    if ((number.compareTo(m_minValue) >= 0) && (number.compareTo(m_maxValue) <= 0))
      return true;
    
    return false;
  }

  @Override
  public String toString()
  { 
    final StringBuilder l_ret = new StringBuilder();
    l_ret.append(getMinValue());
    // A single-value range prints just its number, for example 00000100 rather than
    // 00000100...00000100.
    if (!getMaxValue().equals(getMinValue()))
    {
      l_ret.append(DELIMITER);
      l_ret.append(getMaxValue());
    }
    
    return l_ret.toString();
  }
  
  static final class Builder
  {
    private final HwNumber m_minValue;
    private final HwNumber m_maxValue;
    
    Builder(List<String> line)
    {
      if (!Constants.KEYWORD_HW_UPDATE_NUMBER.equals(line.get(IDX_KEYWORD)))
        throw new IllegalArgumentException("Can't build HwRange from line: " + line);
      
      // Two tokens give a single-number range with equal bounds, and three give a minimum and a
      // maximum. Any other token count throws.
      if (line.size() == IDX_MINVALUE + 1)
      {
        m_minValue = new HwNumber(line.get(IDX_MINVALUE));
        m_maxValue = m_minValue;
      }
      else if (line.size() == IDX_MAXVALUE + 1)
      {
        m_minValue = new HwNumber(line.get(IDX_MINVALUE));
        m_maxValue = new HwNumber(line.get(IDX_MAXVALUE));
      }
      else 
        throw new IllegalArgumentException("Can't build HwRange from line: " + line);
    }
    
    HwRange build()
    { return new HwRange(m_minValue, m_maxValue); }
  }
}
