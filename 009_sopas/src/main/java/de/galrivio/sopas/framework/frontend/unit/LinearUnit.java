package de.galrivio.sopas.framework.frontend.unit;

import java.text.NumberFormat;

/**
 * E.g. case of k * x + d mapping. Difference from the plain number is affine, e.g. if the unit has
 * an offset to the number value. If d = 0 the unit refers to a multiple of the plain number (in one
 * base), e.g. 1 cm -> 0.01 m -> 0.01 * x
 */
public class LinearUnit extends AbstractUnit
{
  /** the faktor for the conversion */
  private final double m_factor;

  /** the offset */
  private final double m_offset;


  /**
   * Storage memberfields and handover of the general members to the parent.
   * 
   * @param name
   *          the unit's name
   * @param label
   *          the unit's label
   * @param format
   *          the unit's number format
   * @param factor
   *          faktor between base and display unit
   * @param offset
   *          offset between base and display unit
   */
  public LinearUnit(final String name, final String label, final NumberFormat format,
      final double factor, final double offset)
  {
    super(name, label, format);

    m_factor = factor;
    m_offset = offset;
  }


  /**
   * display = base * factor + offset, e.g. factor 1.8 and offset 32 map 100 to 212.
   */
  @Override
  public Number fromBaseUnit(final Number baseUnitValue)
  {
    final double l_baseVal = baseUnitValue.doubleValue();
    final Double l_displayVal = new Double(l_baseVal * m_factor + m_offset);
    return l_displayVal;
  }


  @Override
  public Number toBaseUnit(final Number unitValue)
  {
    final double l_displayVal = unitValue.doubleValue();
    // Inverse of fromBaseUnit: (212 - 32) / 1.8 = 100. The factor must be nonzero, or the result
    // is Infinity or NaN.
    final Double l_baseVal = new Double((l_displayVal - m_offset) / m_factor);
    return l_baseVal;
  }


  /**
   * Returns the units faktor.
   * 
   * @return Double the units factor
   */
  public Double getFactor()
  {
    return m_factor;
  }


}
