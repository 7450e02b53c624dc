/*
 * Decides whether two connection settings address the same connection, returning 0 for a match and
 * -1 otherwise, so callers get an equality test through the Comparator interface rather than an
 * ordering. Both methods share one shape: a null check, then a check that both objects have
 * exactly the same runtime class, then a branch on the variant kind that converts both objects
 * through their to...Variant accessors and compares only the fields that identify the endpoint.
 * compare matches on the full address, while compareSystemController matches only on the physical
 * device and throws IllegalArgumentException for variant kinds that cannot act as a system
 * controller.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.scl.sopasair.HttpSettings;

import java.util.Comparator;

/**
 * A default SettingsComparator which compares the relevant settings of the passed {@link Settings} objects.
 * <br/>
 * For TCP Variants, the settings to compare are:
 * <br/>
 * ColaVariants: IP address, Port, ColaAdressingMode, ColaDialect<br/>
 * Cola2Variants: IP address, Port, RemotePath<br/>
 * SerialLink: PortName<br/>
 * Hiperface: BaudRate<br/>
 * IOLink: Connection ID<br/>
 * ODSeries: PortName<br/>
 * Http: WebserverPort, WebserverAdress<br/>
 *<br/>
 * For Serial Variants:<br/>
 * ColaVariants: PortName, ColaAdressingMode, ColaDialect<br/>
 * Cola2Variants: PortName<br/>
 * SerialLink: PortName<br/>
 * Hiperface: BaudRate<br/>
 * IOLink: ID<br/>
 * ODSeries: PortName<br/>
 * <br/>
 * For USB Variants<br/>
 * ColaVariants: DevicePath, ColaAdressingMode, ColaDialect<br/>
 * Cola2Variants: DevicePath<br/>
 */
public class SettingsComparator implements Comparator<Settings> 
{
    /**
     * Never returns a positive value: 0 means the identifying fields are equal, and every other
     * outcome gives -1, including a single null argument in either position. Because the
     * exact-class check runs first, the second object always has the same runtime class as the
     * first when the variant accessors below are applied to it.
     */
    @Override
    public int compare(Settings settings1, Settings settings2) 
    {
        // compare via null check
        if(null == settings1 && null == settings2)
        {
            // Two nulls count as the same settings.
            return 0;
        }else if(null != settings1 && null == settings2)
        {
            // Exactly one null gives -1 whichever side it is on, so compare(a, null) and
            // compare(null, a) agree.
            return -1;
        }else if(null == settings1 && null != settings2)
        {
            return -1;
        }
        
        // compare types
        if (!settings1.getClass().equals(settings2.getClass())) 
        {
            // getClass equality rather than instanceof, so a subclass and its parent class never
            // match, even when their fields are identical.
            return -1;
        }
        else
        {
            // Types are the same
            if (settings1.isColaVariant()) 
            {
                // The variant kind is read from settings1 alone and applied to settings2 because
                // their classes are identical. Each nested if must pass in turn; any mismatch
                // leaves the branch without returning and falls through to the final -1.
                if (settings1.toColaVariant().isColaTCPVariant()) 
                {
                    ColaTCPSettings l_colaTCPSettings1 = settings1.toColaVariant().toColaTCPVariant();
                    ColaTCPSettings l_colaTCPSettings2 = settings2.toColaVariant().toColaTCPVariant();
                    // equals is called on the IP address of settings1, so that value must be
                    // non-null. Example: two settings with the same IP address, port and
                    // addressing mode but different dialects pass three checks, fail the innermost
                    // one and yield -1.
                    if (l_colaTCPSettings1.getIpAddress().equals(l_colaTCPSettings2.getIpAddress()))
                    {
                        if (l_colaTCPSettings1.getPort() == l_colaTCPSettings2.getPort()) 
                        {
                            if (l_colaTCPSettings1.getColaAddressingMode() == l_colaTCPSettings2.getColaAddressingMode()) 
                            {
                                if (l_colaTCPSettings1.getColaDialect() == l_colaTCPSettings2.getColaDialect()) 
                                {
                                    return 0;
                                }
                            }
                        }
                    }
                } 
                else if (settings1.toColaVariant().isColaSerialVariant()) 
                {
                    // Serial Cola settings match on port name, addressing mode and dialect; no
                    // other field of the serial settings is compared.
                    ColaSerialSettings l_colaSerialSettings1 = settings1.toColaVariant().toColaSerialVariant();
                    ColaSerialSettings l_colaSerialSettings2 = settings2.toColaVariant().toColaSerialVariant();
                    if (l_colaSerialSettings1.getPortName().equals(l_colaSerialSettings2.getPortName())) 
                    {
                        if (l_colaSerialSettings1.getColaAddressingMode() == l_colaSerialSettings2.getColaAddressingMode()) 
                        {
                            if (l_colaSerialSettings1.getColaDialect() == l_colaSerialSettings2.getColaDialect()) 
                            {
                                return 0;
                            }
                        }
                    }
                }
                else if (settings1.toColaVariant().isColaUSBVariant()) 
                {
                    // USB Cola settings match on device path, addressing mode and dialect.
                    ColaUSBSettings l_colaUsbSettings1 = settings1.toColaVariant().toColaUSBVariant();
                    ColaUSBSettings l_colaUsbSettings2 = settings2.toColaVariant().toColaUSBVariant();
                    if (l_colaUsbSettings1.getUSBDevicePath().equals(l_colaUsbSettings2.getUSBDevicePath())) 
                    {
                        if(l_colaUsbSettings1.getColaAddressingMode() == l_colaUsbSettings2.getColaAddressingMode()) 
                        {
                            if (l_colaUsbSettings1.getColaDialect() == l_colaUsbSettings2.getColaDialect()) 
                            {
                                return 0;
                            }
                        }
                    }
                }
                else if(settings1.isSerialLinkVariant())
                {
                    // Reached only for a Cola variant that is none of TCP, serial or USB; such a
                    // serial-link setting is matched on port name alone.
                    SerialLinkSettings l_serialLinkSettings1 = settings1.toSerialLinkVariant();
                    SerialLinkSettings l_serialLinkSettings2 = settings2.toSerialLinkVariant();
                    if(l_serialLinkSettings1.getPortName().equals(l_serialLinkSettings2.getPortName()))
                        return 0;
                }
            }
            
            // This check is not joined to the Cola branch with else, so a Cola setting whose
            // fields differ is also tested against the Cola2 and other kinds before reaching the
            // final -1.
            if (settings1.isCola2Variant()) 
            {
                if(settings1.toCola2Variant().isCola2TCPVariant())
                {
                    Cola2TCPSettings l_colaTCPSettings1 = settings1.toCola2Variant().toCola2TCPVariant();
                    Cola2TCPSettings l_colaTCPSettings2 = settings2.toCola2Variant().toCola2TCPVariant();
                    // Unlike Cola TCP, Cola2 TCP includes the remote path and ignores addressing
                    // mode and dialect; all three fields must match, and && stops at the first
                    // mismatch.
                    if(l_colaTCPSettings1.getIpAddress().equals(l_colaTCPSettings2.getIpAddress()) && (l_colaTCPSettings1.getPort() == l_colaTCPSettings2.getPort()) && l_colaTCPSettings1.getRemotePath().equals(l_colaTCPSettings2.getRemotePath()))
                        return 0;
                }else if(settings1.toCola2Variant().isCola2SerialVariant())
                {
                    Cola2SerialSettings l_colaSerialSettings1 = settings1.toCola2Variant().toCola2SerialVariant();
                    Cola2SerialSettings l_colaSerialSettings2 = settings2.toCola2Variant().toCola2SerialVariant();
                    // Cola2 serial and USB settings each match on a single field: the port name or
                    // the device path.
                    if(l_colaSerialSettings1.getPortName().equals(l_colaSerialSettings2.getPortName()))
                        return 0;
                }else if(settings1.toCola2Variant().isCola2USBVariant())
                {
                    Cola2USBSettings l_colaUsbSettings1 = settings1.toCola2Variant().toCola2USBVariant();
                    Cola2USBSettings l_colaUsbSettings2 = settings2.toCola2Variant().toCola2USBVariant();
                    if (l_colaUsbSettings1.getUSBDevicePath().equals(l_colaUsbSettings2.getUSBDevicePath())) 
                        return 0;
                }
                
            }else if(settings1.isHiperfaceVariant())
            {
                // Hiperface settings match on baud rate only, compared with equals.
                HiperfaceSettings l_hiperfaceSettings1 = settings1.toHiperfaceVariant();
                HiperfaceSettings l_hiperfaceSettings2 = settings2.toHiperfaceVariant();
                if(l_hiperfaceSettings1.getBaudRate().equals(l_hiperfaceSettings2.getBaudRate()))
                    return 0;
                
            }else if(settings1.isIOLinkVariant())
            {
                // IOLink settings match on connection ID only.
                IOLinkSettings l_ioLinkSettings1 = settings1.toIOLinkVariant();
                IOLinkSettings l_ioLinkSettings2 = settings2.toIOLinkVariant();
                if(l_ioLinkSettings1.getConnectionID().equals(l_ioLinkSettings2.getConnectionID()))
                    return 0;
                
            }else if(settings1.isODSeriesVariant())
            {
                // ODSeries settings match on port name only.
                ODSeriesSettings l_odSeriesSettings1 = settings1.toODSeriesVariant();
                ODSeriesSettings l_odSeriesSettings2 = settings2.toODSeriesVariant();
                if(l_odSeriesSettings1.getPortName().equals(l_odSeriesSettings2.getPortName()))
                    return 0;   
                
            }else if(settings1.isHttpVariant())
            {
                // Http settings need both the webserver port, compared with ==, and the webserver
                // address to be equal. A variant kind not tested anywhere above never returns 0
                // once past the null checks, so it ends at -1.
                HttpSettings l_httpSettings1 = settings1.toHttpVariant();
                HttpSettings l_httpSettings2 = settings2.toHttpVariant();
                if(l_httpSettings1.getWebserverPort() == l_httpSettings2.getWebserverPort())
                    if(l_httpSettings1.getWebserverAddress().equals(l_httpSettings2.getWebserverAddress()))
                        return 0; 
            }
        }
        // equal types, but not equal settings
        return -1;
    }
    
    
    /**
     * Method for comparing system controllers for logic connections.
     * <br/>
     * Returns 0, if you try to add a logic connection through a system controller to the same physical device,
     * -1 if conditions for system controllers are fulfilled, and throws an IllegalArgumentException otherwise.
     * 
     * @param settings1
     *            the first {@link Settings} to compare
     * @param settings2
     *            the second {@link Settings} to compare
     * 
     * @throws IllegalArgumentException
     *            is thrown, if a {@link Settings} object is passed which cannot be a system controller
     * 
     * @return -1, if settings are valid for creating the connection,
     *          0, if the group specification are wrong, so no connection is created. This is e.g., the case
     *          when the system controller and the connected device are the same physical device.
     */
    public int compareSystemController(Settings settings1, Settings settings2)
    {
        // compare via null check
        if(null == settings1 && null == settings2)
        {
            // The null and class handling is the same as in compare. These checks run before any
            // variant check, so a null or class-mismatched pair returns 0 or -1 without throwing,
            // even for kinds that are rejected further down.
            return 0;
        }else if(null != settings1 && null == settings2)
        {
            return -1;
        }else if(null == settings1 && null != settings2)
        {
            return -1;
        }
        
        // compare types
        if (!settings1.getClass().equals(settings2.getClass())) 
        {
            return -1;
        }
        else
        {
            // Types are the same
            if (settings1.isColaVariant()) 
            {
                // Only the field that names the physical device is compared, so connection-level
                // options are ignored. Example: two Cola TCP settings with the same IP address but
                // different ports return 0 here, whereas compare returns -1 for them. A Cola
                // variant that is none of TCP, serial or USB but is a serial-link setting throws
                // IllegalArgumentException.
                if (settings1.toColaVariant().isColaTCPVariant()) 
                {
                    ColaTCPSettings l_colaTCPSettings1 = settings1.toColaVariant().toColaTCPVariant();
                    ColaTCPSettings l_colaTCPSettings2 = settings2.toColaVariant().toColaTCPVariant();
                    if (l_colaTCPSettings1.getIpAddress().equals(l_colaTCPSettings2.getIpAddress()))
                    {
                        return 0;
                    }
                } 
                else if (settings1.toColaVariant().isColaSerialVariant()) 
                {
                    // Serial and USB Cola settings match on port name or device path as in
                    // compare, but without addressing mode or dialect.
                    ColaSerialSettings l_colaSerialSettings1 = settings1.toColaVariant().toColaSerialVariant();
                    ColaSerialSettings l_colaSerialSettings2 = settings2.toColaVariant().toColaSerialVariant();
                    if (l_colaSerialSettings1.getPortName().equals(l_colaSerialSettings2.getPortName())) 
                    {
                        return 0;
                    }
                }
                else if (settings1.toColaVariant().isColaUSBVariant()) 
                {
                    ColaUSBSettings l_colaUsbSettings1 = settings1.toColaVariant().toColaUSBVariant();
                    ColaUSBSettings l_colaUsbSettings2 = settings2.toColaVariant().toColaUSBVariant();
                    if (l_colaUsbSettings1.getUSBDevicePath().equals(l_colaUsbSettings2.getUSBDevicePath())) 
                    {
                        return 0;
                    }
                }
                else if(settings1.isSerialLinkVariant())
                    throw new IllegalArgumentException("SerialLink devices cannot be system controller");
            }
            
            // Cola2 settings match on IP address, port name or device path alone. For settings
            // that are not Cola2, Hiperface, IOLink and ODSeries kinds throw, while Http settings
            // are not tested here and fall through to -1.
            if (settings1.isCola2Variant()) 
            {
                if(settings1.toCola2Variant().isCola2TCPVariant())
                {
                    Cola2TCPSettings l_colaTCPSettings1 = settings1.toCola2Variant().toCola2TCPVariant();
                    Cola2TCPSettings l_colaTCPSettings2 = settings2.toCola2Variant().toCola2TCPVariant();
                    // Port and remote path are ignored here, unlike in compare.
                    if(l_colaTCPSettings1.getIpAddress().equals(l_colaTCPSettings2.getIpAddress()))
                        return 0;
                }else if(settings1.toCola2Variant().isCola2SerialVariant())
                {
                    Cola2SerialSettings l_colaSerialSettings1 = settings1.toCola2Variant().toCola2SerialVariant();
                    Cola2SerialSettings l_colaSerialSettings2 = settings2.toCola2Variant().toCola2SerialVariant();
                    if(l_colaSerialSettings1.getPortName().equals(l_colaSerialSettings2.getPortName()))
                        return 0;
                }else if(settings1.toCola2Variant().isCola2USBVariant())
                {
                    Cola2USBSettings l_colaUsbSettings1 = settings1.toCola2Variant().toCola2USBVariant();
                    Cola2USBSettings l_colaUsbSettings2 = settings2.toCola2Variant().toCola2USBVariant();
                    if (l_colaUsbSettings1.getUSBDevicePath().equals(l_colaUsbSettings2.getUSBDevicePath())) 
                        return 0;
                }
                
            }else if(settings1.isHiperfaceVariant() || settings1.isIOLinkVariant() || settings1.isODSeriesVariant())
                throw new IllegalArgumentException("Hiperface, IOLink and ODSeries devices cannot be a system controller");
            
            
        }
        // equal types, but not equal settings
        return -1;
    }

}
