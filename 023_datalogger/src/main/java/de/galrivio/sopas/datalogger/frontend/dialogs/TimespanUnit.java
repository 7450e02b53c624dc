package de.galrivio.sopas.datalogger.frontend.dialogs;

import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Enum for timespan units.
 * 
 */
@SuppressWarnings("AccessingResourcesOnBundle")
public enum TimespanUnit {
    /**
     * Value in milliseconds.
     */
    MILLISECONDS(1, "config.samplerate.unit.milliseconds"),

    /**
     * Value in seconds.
     */
    SECONDS(1000, "config.samplerate.unit.seconds"),

    /**
     * Value in minutes.
     */
    MINUTES(1000 * 60, "config.samplerate.unit.minutes"),

    /**
     * Value in hours.
     */
    HOURS(1000 * 60 * 60, "config.samplerate.unit.hours");

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(TimespanUnit.class);

    /**
     * The factor is milliseconds per unit, for example 3,600,000 for HOURS.
     */
    private final int m_factor;
    private final String m_resourceKey;

    private TimespanUnit(int in_factor, String in_resourceKey) {
        m_factor = in_factor;
        m_resourceKey = in_resourceKey;
    }

    /**
     * Converts the in_thisUnitValue from this unit to milliseconds and returns the converted value.
     * 
     * @param in_thisUnitValue
     *            The value, whose unit is this, in terms of this enum field
     * @return The value converted from this unit to milliseconds.
     */
    public int toMilliseconds(int in_thisUnitValue) {
        // The check stops the multiplication from overflowing on large values. For HOURS the
        // maximum is 596, and 596 × 3,600,000 = 2,145,600,000 fits in an int.
        if (in_thisUnitValue > getMaxValue()) {
            throw new IllegalArgumentException("Cannot convert value, result is above Integer.MAX_VALUE.");
        }
        return in_thisUnitValue * m_factor;
    }

    /**
     * Converts in_milliseconds to this unit.
     * 
     * @param in_milliseconds
     *            The value, whose unit is in milliseconds.
     * @return The value converted to this unit.
     */
    public int fromMilliseconds(int in_milliseconds) {
        // Integer division truncates, so 1,500 ms becomes 1 in SECONDS.
        return in_milliseconds / m_factor;
    }

    /**
     * Converts in_thisUnitValue from this unit to in_otherUnit.
     * 
     * @param in_thisUnitValue
     *            The value, whose unit is this, in terms of this enum field
     * @param in_otherUnit
     *            The other unit to convert to
     * @return the converted value.
     */
    public int toOtherUnit(int in_thisUnitValue, TimespanUnit in_otherUnit) {
        // The conversion goes through milliseconds, so it can throw for large inputs and it
        // truncates. For example, 90 SECONDS becomes 1 in MINUTES.
        return in_otherUnit.fromMilliseconds(toMilliseconds(in_thisUnitValue));
    }

    /**
     * Converts in_otherUnitValue from in_otherUnit to this unit.
     * 
     * @param in_otherUnitValue
     *            The value, whose unit is in in_otherUnit
     * @param in_otherUnit
     *            The other unit to convert from
     * @return the converted value.
     */
    public int fromOtherUnit(int in_otherUnitValue, TimespanUnit in_otherUnit) {
        return fromMilliseconds(in_otherUnit.toMilliseconds(in_otherUnitValue));
    }

    /**
     * Get the maximum value that can be represented in this unit. Note: This is different from Integer.MAX_VALUE!
     * 
     * @return the maximum value that can be represented in this unit.
     */
    public int getMaxValue() {
        // For example, MINUTES gives 2,147,483,647 / 60,000 = 35,791.
        return Integer.MAX_VALUE / m_factor;
    }

    @Override
    public String toString() {
        return RES.getString(m_resourceKey);
    }

    /**
     * Find the unit that gives the best representation for milliseconds. That means: In order to reduce the overall representation length of the value, select the
     * highest unit that can represent the value without loss of precision.
     * 
     * @param milliseconds
     *            The timespan in milliseconds
     * @return The timespan unit of the highest unit that can represent the value.
     */
    public static TimespanUnit getUnitForValue(int milliseconds) {
        // Zero and negative inputs always give MILLISECONDS.
        TimespanUnit l_result = MILLISECONDS;
        if (milliseconds > 0) {
            TimespanUnit[] l_units = TimespanUnit.values();
            // Index 0 (MILLISECONDS) is already the default. The loop relies on units being
            // declared in ascending size, so the largest unit that round-trips exactly wins.
            // 120,000 ms gives MINUTES, and 90,000 ms gives SECONDS. The round trip cannot throw,
            // because fromMilliseconds never exceeds getMaxValue().
            for (int i = 1; i < l_units.length; ++i) {
                TimespanUnit l_unit = l_units[i];
                int l_unitValue = l_unit.fromMilliseconds(milliseconds);
                long l_roundTripValue = l_unit.toMilliseconds(l_unitValue);
                if (l_roundTripValue == milliseconds) {
                    l_result = l_unit;
                }
            }
            return l_result;
        } else {
            return l_result;
        }
    }
}
