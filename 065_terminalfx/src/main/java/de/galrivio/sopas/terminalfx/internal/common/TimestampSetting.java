package de.galrivio.sopas.terminalfx.internal.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Enumeration that lists possible values for timestamp creation from terminal.
 */
public enum TimestampSetting {
    LONG("yyyy-MM-dd HH:mm:ss.SSS"), SHORT("HH:mm:ss.SSS"), NONE("");

    /**
     * fromPrefs returns this whenever the stored value is null or matches no constant name.
     */
    public final static TimestampSetting DEFAULT = LONG;

    private final DateFormat m_dateFormat;

    private TimestampSetting(final String formatString) {
        // Each constant builds one DateFormat here, and getDateFormat hands that same instance to
        // every caller.
        m_dateFormat = new SimpleDateFormat(formatString);
    }

    /**
     * Returns the {@link DateFormat} for the possible timestamp settings.
     *
     * @return The date format
     */
    public DateFormat getDateFormat() {
        return m_dateFormat;
    }

    /**
     * Create the enumeration value from the associated preferences value.
     *
     * @param value
     *            the name representation as read from the preferences
     *
     * @return the enumeration value that corresponds to the preferences value and the default value if no such
     *         setting exists for the given value
     */
    public static TimestampSetting fromPrefs(final String value) {
        // valueOf needs the exact constant name, so "long" falls back to DEFAULT.
        try {
            if (value != null) {
                return TimestampSetting.valueOf(value);
            }
        } catch (IllegalArgumentException exception) {
            // In this case we just proceed
        }

        return DEFAULT;
    }

    /**
     * @return the name representation to store in the preferences
     */
    public String toPrefs() {
        // fromPrefs reads this name back through valueOf, so renaming a constant makes old stored
        // values fall back to DEFAULT.
        return this.name();
    }


}
