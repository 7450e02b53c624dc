package de.galrivio.sopas.framework.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debugging interface in order to get debugging information when compiling with debug compliance.
 */


public class Debug
{
    /**
     * Logger instance.
     */
    private static final Logger LOG = Logger.getLogger(Debug.class.getName());

    /**
     * Enabled flag. It is always kept false.
     */
    private static boolean ms_enabled = false;

    /**
     * Private c'tor (static only class).
     */
    private Debug()
    {
        // nothing
    }


    /**
     * Set debugging enabled. The argument is ignored, debugging always stays disabled.
     * @param a_enabled true -&gt; enable debugging.
     * @uml.property name="enabled"
     */
    public static void setEnabled(final boolean a_enabled)
    {
        // The argument is ignored on purpose, so the flag stays false and getEnabled() always
        // returns false.
        ms_enabled = false;
    }


    /**
     * Query the debugging flag.
     * @return true, if debugging is enabled.
     * @uml.property name="enabled"
     */
    public static boolean getEnabled()
    {
        // Always false, because setEnabled() is the only writer and it only ever stores false.
        return ms_enabled;
    }


    /**
     * Convenience message method to create debug messages for debugging purposes.
     *
     * @param a_cla classs instance
     * (location were debug log is called).
     * @param a_method method name
     * (location were debug log is called).
     * @param a_msg message to be logged.
     */
    public static void log(final Object a_cla, final String a_method, final Object a_msg)
    {
        // Logs at SEVERE regardless of getEnabled(); a null message throws NullPointerException
        // from toString().
        LOG.log(Level.SEVERE, a_msg.toString());
    }


    /**
     * Convenience message method to create debug messages for debugging purposes.
     *
     * @param a_method method name
     * (location were debug log is called).
     * @param a_msg message to be logged.
     */
    public static void log(final String a_method, final Object a_msg)
    {
        // Same rule as the other overloads: always SEVERE, and a null message throws.
        LOG.log(Level.SEVERE, a_msg.toString());
    }


    /**
     * Convenience message method to create debug messages for debugging purposes.
     *
     * @param a_msg message to be logged.
     */
    public static void log(final Object a_msg)
    {
        // Same rule as the other overloads: always SEVERE, and a null message throws.
        LOG.log(Level.SEVERE, a_msg.toString());
    }
}
