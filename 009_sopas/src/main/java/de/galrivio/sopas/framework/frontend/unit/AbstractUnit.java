package de.galrivio.sopas.framework.frontend.unit;

import de.galrivio.sopas.framework.common.IUnit;

import java.text.NumberFormat;

/**
 * Common functionality all units share. Principally, these are the storage and retrieval of name,
 * label, and number format of the unit, and the availability of a (unit-dependent) conversion
 * method for the supported number types.
 */
public abstract class AbstractUnit implements IUnit
{

  /** The name of the unit */
  private final String m_name;
  /** The label of the unit */
  private final String m_label;
  /** The format of the unit */
  private final NumberFormat m_format;


  /**
   * This abstract constructor stores members common to all units.
   * 
   * @param name
   *          name of the unit, e.g. mm
   * @param label
   *          label of the unit
   * @param format
   *          NumberFormat for that label
   */
  public AbstractUnit(final String name, final String label, final NumberFormat format)
  {
    m_name = name;
    m_label = label;
    m_format = format;
  }


  /**
   * Getter for the unit name - used as key for unit selections
   * 
   * @return String the name of the unit
   */
  @Override
  public String getName()
  {
    return m_name;
  }


  /**
   * Getter for the unit label - used in GUI
   * 
   * @return String the label of the unit
   */
  @Override
  public String getLabel()
  {
    return m_label;
  }


  /**
   * Getter for the number format of the unit - used as display format for edit elements and labels
   * (display values)
   * 
   * @return NumberFormat the numberformat of the unit
   */
  @Override
  public NumberFormat getNumberFormat()
  {
    return m_format;
  }


  /**
   * Converts the specified number to an identically valued number of the type of the specified
   * class.
   * 
   * @param number
   *          the number to convert
   * @param targetType
   *          the target number type
   * 
   * @return the converted number
   * @throws IllegalArgumentException
   *           if the target type is not a supported number type
   */
  protected Number convertNumberToTypeOf(final Number number, final Class<?> targetType)
  {
    //@formatter:off      
    if (targetType == Byte.class)
    {
      // Narrowing conversions truncate or wrap like Java casts, e.g. 300 becomes Byte 44 and
      // Double 3.7 becomes Integer 3.
      return new Byte(number.byteValue());
    }
    else if (targetType == Short.class)
    {
      return new Short(number.shortValue());
    }
    else if (targetType == Integer.class)
    {
      return new Integer(number.intValue());
    }
    else if (targetType == Long.class)
    {
      return new Long(number.longValue());
    }
    else if (targetType == Float.class) 
    {
      return new Float(number.floatValue());
    }
    else if (targetType == Double.class)
    {
      return new Double(number.doubleValue());
    }
    //@formatter:on
    else
    {
      throw new IllegalArgumentException();
    }
  }


  @Override
  public String toString()
  {
    // Gives e.g. "Unit mm: 1 mm" for name "mm" and label "mm".
    return "Unit " + getName() + ": 1 " + getLabel(); //$NON-NLS-1$ //$NON-NLS-2$
  }


  @Override
  public abstract Number fromBaseUnit(final Number baseUnitValue);


  @Override
  public abstract Number toBaseUnit(final Number unitValue);

}
