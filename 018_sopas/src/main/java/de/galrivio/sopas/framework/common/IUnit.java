package de.galrivio.sopas.framework.common;

import java.text.NumberFormat;

/**
 * A interface for units of deviceParameters.
 * 
 *
 */
public interface IUnit {
    /**
     * Returns the symbol of the unit.
     * @return the unit
     */
    public String getName();

    /**
     * Returns the label of this unit.
     * @return the label or null
     */
    public String getLabel();

    /**
     * Returns the number format of this unit.
     * @return the NumberFormat of this unit
     */
    public NumberFormat getNumberFormat();

    /**
     * Converts the given number in core units into a number in this unit
     * @param value the unconverted value
     * @return the converted value
     */
    public Number fromBaseUnit(Number value);

    /**
     * Converts the given number in this unit into a number in core units 
     * @param value the unconverted value
     * @return the converted value
     */
    public Number toBaseUnit(Number value);

}
