package de.galrivio.sopas.zero.apiimpl.scan.colascan;

/** Constants used for scanning and ip configuration.
 * 
 */
public interface IScanConstants {

    /** Scan command.
     * 
     */
    byte CMD_NETSCAN = 0x10;

    /** Unicast interface configuration command. */
    byte CMD_CONF_UC = 0x13;

    /** SOPAS command for ET. */
    byte CMD_COLA = 0x14;

    /** Scan answer command.
     * 
     */
    byte RPL_NETSCAN_AUTOIP = (byte) (CMD_NETSCAN | (byte) 0x80);

    /** Cola scan answer command. */
    byte RPL_NETSCAN_COLASCAN = (byte) 0x95;

    /** IP configuration command. */
    byte CMD_IPCONFIG = 0x11;

    /** IP configuration answer command. */
    byte RPL_IPCONFIG = (byte) (CMD_IPCONFIG | (byte) 0x80);

    /** Beep command. */
    byte CMD_BEEP = 0x12;

    /** Beep answer command. */
    byte RPL_BEEP = (byte) (CMD_BEEP | (byte) 0x80);

    /** Answer timeout for legacy scan and configuration. */
    int DEFAULT_ANSWERTIMEOUT = 4000;

    /** Default Colaprofil of this client. */
    String COLA2_ET_CLIENT_ID = "SopasET_3.2";

    /** Default answer timeout for Cola B new scan and configuration. */
    int COLA2_DEFAULT_ANSWERTIMEOUT = 2000;

    /** Default port for answers in Colaprofil sopas. */
    int COLA2_DEFAULT_LOCALPORT = 30719;

    /** Additional answer timeout for DIV03 devices after changing the IP config. */
    int DIV03_ADDITIONAL_ANSWERTIMEOUT = 2500;

    /** MAC address key in scan properties. */
    String MACADDRESSKEY = "MACAddr";

    /** IP address key in scan/IPConfig properties. */
    String IPADDRESSKEY = "IPAddress";

    /** IP network mask key in scan/IPConfig properties. */
    String IPMASKKEY = "IPMask";

    /** IP address of the default gateway key in scan/IPConfig properties. */
    String IPGATEWAYKEY = "IPGateway";

    /** LocationName key in scan properties. */
    String LOCATION_NAME_KEY = "LocationName";

    /** Serial number key in scan properties. */
    String SERIAL_NUMBER_KEY = "SerialNumber";

    /** DeviceType key in scan properties. */
    String DEVICETYPEKEY = "DeviceType";

    /** Configerable key in scan properties. */
    String CONFIGERABLEKEY = "Configerable";

    /** IP configuration duration key in scan properties. */
    String IP_CONFIG_DURATION_KEY = "IPConfigDuration";

    /** Success key in scan answer. */
    String SUCCESSKEY = "Success";

    /** Error key in scan answer. */
    String ERRORKEY = "Error";

    /** Scan result key. */
    String NETSCANRESULTKEY = "NetScanResult";

    /** IP configuration result key. */
    String IPCONFIGRESULTKEY = "IPConfigResult";

    /** IP configuration node key. */
    String IPCONFIGKEY = "IPconfig";

    /** Beep node key. */
    String BEEPKEY = "Beep";

    /** Host port number key in scan result. */
    String HOSTPORTKEY = "HostPortNo";

    /** AUX port number key in scan result. */
    String AUXPORTKEY = "AuxPortNo";

    /**
     * Key for possessing a DHCP client.
     */
    String HAS_DHCP_CLIENT_KEY = "HasDHCPClient";

    /**
     * Key for an enabled DHCP client.
     */
    String DHCP_CLIENT_ENABLED_KEY = "DHCPClientEnabled";

    /** Availabilty key in scan answer. */
    String DEVICE_AVAILABLE = "Available";

    /** Is beep supported key in scan answer. */
    String IS_BEEP_SUPPORTED = "IsBeepSupported";

    /** Transport protocol key in scan result. */
    String TRANSPORTPROTOCOLKEY = "TransportProtocol";

    /** IP Scan type key. */
    String ADDRESS_MODE = "AddressMode";

    /** Index address mode value of the scan type key. */
    String ADDRESS_MODE_BY_INDEX = "ByIndex";

    /** Logical address mode value of the scan type key. */
    String ADDRESS_MODE_BY_NAME = "ByName";

    /**
     * Key to determine if device is a SOPAS system.
     */
    String IS_SYSTEM_KEY = "IsSystemCapable";
    
    /**
     * SystemIdent name.
     */
    String SYSTEM_IDENT_NAME = "SystemIdentName";

    /**
     * SystemIdent version.
     */
    String SYSTEM_IDENT_VERSION = "SystemIdentVersion";

    /**
     * Webserver port.
     */
    String WEBSERVER_PORT = "WebserverPort";
    
    /** Transport protocol TCP value of transport protocol key in scan answer. */
    String TRANSPORTPROTOCOL_TCP = "TCP";

    /** Transport protocol UDP value of transport protocol key in scan answer. */
    String TRANSPORTPROTOCOL_UDP = "UDP";

    /** True value in scan answer. */
    String TRUE = Boolean.toString(true).toUpperCase();

    /** False value in scan answer. */
    String FALSE = Boolean.toString(false).toUpperCase();

    /** Start of mac address of the devices which are in the standard.
     *  After this string there is a :*:* to complete the mac address.
     */
    String DIV03_ID = "00:06:77:03";

    /** DIV04 USB device identification starting path for windows. */
    String DIV04_USB_PATH_STARTING_PATTERN = "\\\\?\\usb#vid_403&pid_6001#";

    /** DIV04 USB device identification ending path for windows. */
    String DIV04_USB_PATH_ENDING_PATTERN = "{36fc9e60-c465-11cf-8056-444553540000}#{SICK MAIHAK}#{Schnittstellenadapter}";

    /** DIV08 USB device identification starting path for windows. */
    String DIV08_USB_PATH_STARTING_PATTERN = "\\\\?\\usb#vid_19a2&pid_500#";

    /** DIV08 USB device identification ending path for windows. */
    String DIV08_USB_PATH_ENDING_PATTERN = "{36fc9e60-c465-11cf-8056-444553540000}#{SICK AG}#{LMS500 VCP Device}";
}
