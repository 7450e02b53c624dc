/*
 * Shared configuration keys, their default values, the selectable baud rates and three byte
 * constants.
 */
package de.galrivio.odseries;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Constants
{
    /**
     * Private constructor so the class cannot be instantiated.
     */
    private Constants(){}
    
    public static final String KEY_ENABLED = "ENABLED";
    public static final String KEY_SELECTED_PORTS = "KEY_SELECTED_PORTS";
    public static final String KEY_SCAN_BAUDRATE = "KEY_SCAN_BAUDRATE";
    public static final String KEY_SCAN_DATABITS = "KEY_SCAN_DATABITS";
    public static final String KEY_SCAN_PARITY = "KEY_SCAN_PARITY";
    public static final String KEY_SCAN_STOPBITS = "KEY_SCAN_STOPBITS";

    public static final String ALL_PORTS = "ALL_PORTS";
    
    public static final Map<String,String> DEFAULT_CONFIG;   
    public static final List<String> BAUDRATES;    
 
    static 
    {
        HashMap<String, String> l_tmp = new HashMap<String, String>();
        l_tmp.put(KEY_ENABLED, "true");
        // Uses the same text as ALL_PORTS, so comparing a selected-ports value against that
        // constant matches the default.
        l_tmp.put(KEY_SELECTED_PORTS, "ALL_PORTS");
        l_tmp.put(KEY_SCAN_BAUDRATE, "38400");
        l_tmp.put(KEY_SCAN_DATABITS, "8");
        l_tmp.put(KEY_SCAN_PARITY, "NONE");
        l_tmp.put(KEY_SCAN_STOPBITS, "1");
        
        // Wrapped read-only: put or remove on DEFAULT_CONFIG throws UnsupportedOperationException,
        // so callers must copy the map before changing values.
        DEFAULT_CONFIG = Collections.unmodifiableMap(l_tmp);
        // Fixed-size list: set works, but add and remove throw.
        BAUDRATES = Arrays.asList(
                "1200","2400","4800","9600","19200","38400","57600","115200");
    }
    
    /**
     * ASCII start-of-text, end-of-text and space.
     */
    public static final byte STX = 0x02;    
    public static final byte ETX = 0x03;
    public static final byte BLANK = 0x20;
}
