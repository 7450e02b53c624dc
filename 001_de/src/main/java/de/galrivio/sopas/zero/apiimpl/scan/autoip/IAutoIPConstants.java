/*
 * Holds the protocol command codes, answer timeouts, and the property keys and values that
 * describe a sensor.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

public interface IAutoIPConstants {

    byte CMD_NETSCAN = 0x10;
    /**
     * Each reply code is its command code with the high bit set; for example, net scan command
     * 0x10 is answered by 0x90.
     */
    byte RPL_NETSCAN = (byte)0x90;

    byte CMD_IPCONFIG = 0x11;
    byte RPL_IPCONFIG = (byte)0x91;

    byte CMD_BEEP = 0x12;
    byte RPL_BEEP = (byte)0x92;

    // answer timeout in ms
    int DEFAULT_ANSWERTIMEOUT = 5000;

    // additional answer timeout in ms for DIV03 devices
    int DIV03_ADDITIONAL_ANSWERTIMEOUT = 2500;

    /**
     * Keys into a sensor's Properties. Host reads IPAddress and IPMask for its reachability check
     * and IsBeepSupported for beep support, and ICR8Filter reads DeviceType.
     */
    String MACADDRESSKEY = "MACAddr";
    String IPADDRESSKEY = "IPAddress";
    String IPMASKKEY = "IPMask";
    String IPGATEWAYKEY = "IPGateway";
    String LOCATION_NAME_KEY = "LocationName";
    String SERIAL_NUMBER_KEY = "SerialNumber";
    String DEVICETYPEKEY = "DeviceType";
    String FIRMWARE_VERSION = "FirmwareVersion";

    String CONFIGERABLEKEY = "Configerable";
    String IP_CONFIG_DURATION_KEY = "IPConfigDuration";
    String ERRORKEY = "Error";
    String SUCCESSKEY = "Success";
    String NETSCANRESULTKEY = "NetScanResult";
    String IPCONFIGRESULTKEY = "IPConfigResult";
    String IPCONFIGKEY = "IPconfig";
    String BEEPKEY = "Beep";
    String HOSTPORTKEY = "HostPortNo";
    String AUXPORTKEY = "AuxPortNo";

    String HAS_DHCP_CLIENT_KEY = "HasDHCPClient";
    String DHCP_CLIENT_ENABLED_KEY = "DHCPClientEnabled";

    String DEVICE_AVAILABLE = "Available";
    String IS_BEEP_SUPPORTED = "IsBeepSupported";

    String TRANSPORTPROTOCOLKEY = "TransportProtocol";
    String ADDRESS_MODE = "AddressMode";
    String ADDRESS_MODE_BY_INDEX = "ByIndex";
    String ADDRESS_MODE_BY_NAME = "ByName";
    String TRANSPORTPROTOCOL_TCP = "TCP";
    String TRANSPORTPROTOCOL_UDP = "UDP";

    /**
     * These evaluate to "TRUE" and "FALSE". Host.isBeepSupported compares against TRUE exactly, so
     * a lowercase "true" does not count.
     */
    String TRUE = Boolean.toString(true).toUpperCase();
    String FALSE = Boolean.toString(false).toUpperCase();

    String DIV03_ID = "00:06:77:03";
}
