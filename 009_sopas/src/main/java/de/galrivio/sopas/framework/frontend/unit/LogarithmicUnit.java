package de.galrivio.sopas.framework.frontend.unit;

import java.text.NumberFormat;

/** Logarithmic scale, as used in dBm. */
public class LogarithmicUnit extends AbstractUnit
{
  /** the numeric base of the unit */
  private final double m_base;
  /** the native logarithm of the base */
  private final double m_baseLog;


  /**
   * Create a new instance.
   * 
   * @param name
   *          the unit's name
   * @param label
   *          the unit's label
   * @param format
   *          the unit's number format
   * @param base
   *          the unit's numeric base, 10 for decibel (db)
   */
  public LogarithmicUnit(final String name, final String label, final NumberFormat format,
      final double base)
  {
    super(name, label, format);
    m_base = base;
    // Cached once so each conversion needs only a single Math.log call.
    m_baseLog = Math.log(base);
  }


  @Override
  public Number fromBaseUnit(final Number baseUnitValue)
  {
    final double l_baseVal = baseUnitValue.doubleValue();
    // log_base(x), e.g. base 10 maps 1000 to 3. Zero gives -Infinity and negative values give NaN.
    // The base must be positive and not 1.
    final Double l_displayVal = new Double(Math.log(l_baseVal) / m_baseLog);
    return l_displayVal;
  }


  @Override
  public Number toBaseUnit(final Number unitValue)
  {
    final double l_displayVal = unitValue.doubleValue();
    // Inverse of fromBaseUnit, e.g. 10^3 = 1000.
    final Double l_baseVal = new Double(Math.pow(m_base, l_displayVal));
    return l_baseVal;
  }
}
