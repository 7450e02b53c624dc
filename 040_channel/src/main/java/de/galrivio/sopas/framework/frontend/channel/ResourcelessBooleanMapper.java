package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.core.paramhelper.IBooleanMapper;

import java.text.ParseException;

/**
 * A mapper of boolean values to "1" and "0" strings. This class does not
 * offer its values in a resource bundle. When parsing, "1" and "true" are
 * regarded true, "0" and "false" are regarded false (case-insensitive for
 * "true" and "false"); any other string is rejected.<br>
 */

final class ResourcelessBooleanMapper implements IBooleanMapper {

    /**
     * The string value which will be used to represent true.
     */
    private final static String TRUE_VALUE = "1";

    /**
     * The string value which will be used to represent false.
     */
    private final static String FALSE_VALUE = "0";

    private static ResourcelessBooleanMapper ms_instance = null;

    /**
     * Singleton, thus only a private constructor.
     */
    private ResourcelessBooleanMapper() {
    }

    /**
     * @return the currently active instance of the resourceless boolean
     *         mapper, creating it if necessary.
     */
    static ResourcelessBooleanMapper getInstance() {

        // The mapper holds no state, so any instance behaves identically.
        if (ms_instance == null) {
            ms_instance = new ResourcelessBooleanMapper();
        }

        return ms_instance;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.core.paramhelper.IBooleanMapper#toBoolean(java
     * .lang.String)
     */
    public boolean toBoolean(final String value) throws ParseException {

        // A null value throws NullPointerException. "1" and "0" must match exactly, while "TRUE"
        // or "False" also parse. E.g. "yes" or " 1" raises ParseException with offset 0.
        if (value.equals(TRUE_VALUE) || value.equalsIgnoreCase(Boolean.TRUE.toString())) {
            return true;
        }
        else if (value.equals(FALSE_VALUE) || value.equalsIgnoreCase(Boolean.FALSE.toString())) {
            return false;
        }
        throw new ParseException("Can't parse " + value + " as Boolean", 0);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.core.paramhelper.IBooleanMapper#toString
     * (boolean)
     */
    public String toString(final boolean value) {
        // toBoolean(toString(b)) always returns b.
        return value ? TRUE_VALUE : FALSE_VALUE;
    }

}
