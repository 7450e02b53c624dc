package de.galrivio.sopas.framework.frontend.unit;

import java.text.NumberFormat;

/**
 * This is an identity unit, i.e. no conversion takes place when converting between display values
 * and containervalues.
 */
public final class ConstantUnit extends AbstractUnit
{

  /**
   * Default constructor.
   * 
   * @param name
   *          the identifier of the unit, e.g. meter.
   * @param label
   *          the label of the unit, e.g. "m"
   * @param format
   *          the NumberFormat, e.g. 999.9 m.
   */
  public ConstantUnit(final String name, final String label, final NumberFormat format)
  {
    super(name, label, format);
  }


  @Override
  public Number fromBaseUnit(final Number baseUnitValue)
  {
    // The same instance is returned, so the result keeps the input's number type; other units
    // always return a Double.
    return baseUnitValue;
  }


  @Override
  public Number toBaseUnit(final Number unitValue)
  {
    return unitValue;
  }

}
