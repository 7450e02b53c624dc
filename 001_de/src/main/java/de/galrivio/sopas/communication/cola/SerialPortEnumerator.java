package de.galrivio.sopas.communication.cola;

import Serialio.SerialPortLocal;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to determine the list of available serial ports.
 */
public class SerialPortEnumerator
{
    /**
     * Lists serial port names. On Windows it tries the registry first, then falls back to
     * SerialPortLocal.
     */
    private static final Logger LOG = Logger.getLogger(SerialPortEnumerator.class.getName());
    
    private static final int HKEY_LOCAL_MACHINE = 0x80000002;
    private static final int KEY_READ = 0x20019;
    private static final int ERROR_SUCCESS = 0;

    /**
     * Positions in the int array returned by WindowsRegOpenKey.
     */
    private static final int NATIVE_HANDLE = 0;                               
    private static final int ERROR_CODE = 1;                               
    
    /**
     * Translates a String to a zero-terminated byte array.
     * @param str The String to convert.
     * @return The converted byte array.
     */
    private static byte[] stringToByteArray(String str)
    {
        // Each char keeps only its low byte, so only single-byte characters survive. The extra
        // trailing zero terminates the string.
        byte[] l_result = new byte[str.length()+1];
        
        for (int i = 0; i < str.length(); ++i) {
            l_result[i] = (byte) str.charAt(i);
        }
        
        l_result[str.length()] = 0;
        return l_result;
    }

    /**
     * Translates a zero-terminated byte array to a String.
     * @param array The byte array to convert.
     * @return The converted String.
     */
    private static String byteArrayToString(byte[] array) 
    {
        StringBuffer l_result = new StringBuffer();

        // The last byte is skipped as the terminator. An empty array gives an empty string.
        for (int i = 0; i < array.length - 1; ++i) {
            l_result.append((char) array[i]);
        }

        return l_result.toString();
    }

    /**
     * Checks if we should enumerate the properties of the current operating system
     * via the registry (for Windows OS) or via the native code of the SerialIO library.
     * @return Yes if properties should be enumerated via the registry (true) or in native
     *         code (false).
     */
    private static boolean isEnumViaRegistry()
    {
        String l_osName = System.getProperty("os.name");
        return l_osName.startsWith("Windows");
    }

    /**
     * Determines a list of available serial ports.
     * @return The serial ports enumerated as an array of String values. If there is no
     *         serial ports available, an empty array is returned (this method never
     *         returns null).
     */
    public static String[] getPortList() throws IOException
    {
        // First try to enumerate ports using the registry if we are on Windows OS.
        if (isEnumViaRegistry())
        {
            // To access the Windows registry we use reflection to access the java.util.prefs
            // package and the registry functions included therein. If things fail, we fallback
            // to the native implementation anyway.
            try
            {
                // Retrieve runtime methods of WindowsPreferences class we need to access the
                // Windows registry.
                Class<?> l_clzPrefs = Class.forName("java.util.prefs.WindowsPreferences");
                // These are private members of a JDK-internal class, reached by reflection. Any
                // failure, such as a missing class, a changed signature or refused access, lands
                // in the catch below and falls back to the native list.
                Method l_openKeyMethod = l_clzPrefs.getDeclaredMethod("WindowsRegOpenKey", new Class[] { int.class, byte[].class, int.class });
                l_openKeyMethod.setAccessible(true);
                Method l_closeKeyMethod = l_clzPrefs.getDeclaredMethod("WindowsRegCloseKey", new Class[] { int.class });
                l_closeKeyMethod.setAccessible(true);
                Method l_queryValueMethod = l_clzPrefs.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { int.class, byte[].class });
                l_queryValueMethod.setAccessible(true);
                Method l_enumValueMethod = l_clzPrefs.getDeclaredMethod("WindowsRegEnumValue", new Class[] { int.class, int.class, int.class });
                l_enumValueMethod.setAccessible(true);
                
                // Open the SERIALCOMM registry key.
                int[] l_result = (int[]) l_openKeyMethod.invoke(null, new Object[] { new Integer(HKEY_LOCAL_MACHINE), 
                        stringToByteArray("HARDWARE\\DEVICEMAP\\SERIALCOMM"), new Integer(KEY_READ) });
            
                // If we have a valid handle to the registry key, we try to enumerate
                // the values.
                if (l_result[ERROR_CODE] == ERROR_SUCCESS)
                {
                    // We now have a valid handle to the SERIALCOMM registry key under
                    // HKEY_LOCAL_MACHINE, queue up the values.
                    int l_hKey = l_result[NATIVE_HANDLE];
                    ArrayList<String> l_list = new ArrayList<String>();
                    
                    // Value indexes count up from 0 until the enumeration call returns null.
                    for (int i = 0;; ++i)
                    {
                        // Retrieve value name; null marks the end of the enumeration.
                        byte[] l_bytes = (byte[]) l_enumValueMethod.invoke(null, new Object[] { new Integer(l_hKey), new Integer(i), new Integer(255) });
                        
                        if  (l_bytes == null) { break; }
                        
                        // The value's data, not its name, is what gets added as the port name.
                        l_list.add(byteArrayToString((byte[]) l_queryValueMethod.invoke(null, new Object[] { new Integer(l_hKey), l_bytes })));
                    }
                    
                    // If a call inside the loop throws, this close is skipped and native
                    // enumeration is used instead.
                    l_closeKeyMethod.invoke(null, new Object[] { new Integer(l_hKey) });

                    // Convert list to array of strings and ship.
                    String[] l_ret = new String[l_list.size()];
                    // If opening the key does not report success, the code falls through to native
                    // enumeration without logging.
                    return l_list.toArray(l_ret);
                }
            } catch (Exception e)
            {
                // Any registry failure is logged and not rethrown, so enumeration continues with
                // the native list.
                LOG.log(Level.WARNING, "Failed to enumerate COM ports via registry.", e);
            }
        }
        
        // If enumeration via the registry fails or we are not on Windows, we call the native
        // method to retrieve the list of serial ports.
        ArrayList<String> l_list = new ArrayList<String>(Arrays.asList(SerialPortLocal.getPortList()));

        // Remove all null's from the list.
        for (Iterator<String> l_it = l_list.iterator(); l_it.hasNext(); )
        {
            // Null entries are removed, so the returned array never contains null.
            if (l_it.next() == null) { l_it.remove(); }
        }

        // An empty list gives an empty array, never null.
        String[] l_ret = new String[l_list.size()];
        return l_list.toArray(l_ret);
    }
}

// End of file.
