/*
 * Adds a fixed-point base and position to the number attributes.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

public class IntegerNumberAttributes extends NumberAttributes
{
    private final Integer m_fixedPointPosition;
    private final String m_fixedPointBase;

    public IntegerNumberAttributes(Number defaultValue, Number minimumValue, Number maximumValue)
    {
        // Defaults to no unit code, a unit factor of -1.0, an empty fixed-point base and position
        // 0.
        this(defaultValue, minimumValue, maximumValue, null, -1.0, "", Integer.valueOf(0));
    }

    public IntegerNumberAttributes(Number defaultValue, Number minimumValue, Number maximumValue,
            String physicalUnitCode, double physicalUnitFactor)
    {
        // Keeps the given unit settings but uses the same fixed-point defaults: an empty base and
        // position 0.
        this(defaultValue, minimumValue, maximumValue, physicalUnitCode, physicalUnitFactor, "", Integer.valueOf(0));
    }

    public IntegerNumberAttributes(Number defaultValue, Number minimumValue, Number maximumValue,
            String physicalUnitCode, double physicalUnitFactor, String fixedPointBase, Integer fixedPointPosition)
    {
        super(defaultValue, minimumValue, maximumValue, physicalUnitCode, physicalUnitFactor);

        m_fixedPointBase = fixedPointBase;
        m_fixedPointPosition = fixedPointPosition;
    }

    public String getFixedPointBase()
    {
        return m_fixedPointBase;
    }

    public Integer getFixedPointPosition()
    {
        return m_fixedPointPosition;
    }
}
