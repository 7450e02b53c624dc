package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.internal.communication.CidVersion;
import de.galrivio.sopas.scl.internal.communication.Endpoint;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Transport is given by isEthernet, isUSB and isSerial. Check the matching flag before calling a
 * to...ScanResult method, since the Ethernet result throws UnsupportedOperationException for the
 * USB, serial and hub conversions. toSerialScanResult returns the Ethernet type. getFraming and
 * getPortNumber take an empty interface name to mean the default interface.
 */
public interface IColaDiscoveryResult extends IDiscoveryResult {

    /**
     *
     * @return the Cid Name.
     */
    String getCidName();

    /**
     *
     * @return the device status or <code>null</code> if unknown.
     */
    ICola2DeviceInfo.DeviceStatus getDeviceStatus();

    /**
     * Confirm configuration requested flag
     *
     * @return <code>true</code> if confirm configuration is requested,
     *         <code>false</code> otherwise
     */
    boolean isConfirmConfiguration();

    /**
     * Check configuration requested flag
     *
     * @return <code>true</code> if check configuration is requested,
     *         <code>false</code> otherwise
     */
    boolean isCheckConfiguration();

    /**
     * Check environment requested flag
     *
     * @return <code>true</code> if check environment is requested,
     *         <code>false</code> otherwise
     */
    boolean isCheckEnvironment();

    /**
     * Check application interfaces requested flag
     *
     * @return <code>true</code> if check application interfaces are requested,
     *         <code>false</code> otherwise
     */
    boolean isCheckApplicationInterfaces();

    /**
     * Check device requested flag
     *
     * @return <code>true</code> if check device is requested, <code>false</code>
     *         otherwise
     */
    boolean isCheckDevice();

    /**
     * Run setup procedure requested flag
     *
     * @return <code>true</code> if run setup procedeure is requested,
     *         <code>false</code> otherwise
     */
    boolean isRunSetupProcedure();

    /**
     * Check firmware requested flag
     *
     * @return <code>true</code> if check firmware is requested,
     *         <code>false</code> otherwise
     */
    boolean isCheckFirmware();

    /**
     * Wait discovery result flag
     *
     * @return <code>true</code> if this is a sensor in waiting state,
     *         <code>false</code> otherwise
     */
    boolean isWait();

    /**
     * Return version of CID of sensor interface that responded to discovery
     * request
     *
     * @return CID version of sensor configuration interface
     */
    CidVersion getVersion();

    /**
     *
     * @return the application specified name
     */
    String getApplicationSpecificName();

    /**
     *
     * @return the serial number
     */
    String getSerialNumber();

    /**
     *
     * @return the order number
     */
    String getOrderNumber();

    /**
     *
     * @return the Project name
     */
    String getProjectName();

    /**
     *
     * @return the device name
     */
    String getDeviceName();

    /**
     *
     * @return the firmware version
     */
    String getFirmwareVersion(); 

    /**
     * @return Firmware version from legacy version string nSolidVersion
     */
	String getLegacyVersion();

    /**
     *
     * @return the type code
     */
    String getTypeCode();

    /**
     * signature driven data available
     *
     * @return {@code true} or {@code false}
     */
    boolean isSDDAvailable();

    /**
     * is challenge response available.
     *
     * @return {@code true} or {@code false}
     */
    boolean isChallengeResponseAvailable();

    /**
     * Gets endianess configured for device
     *
     * @return the endianess
     */
    ByteOrder getEndianess();

    /**
     * Gets configured addressing mode
     *
     * @return the addressing mode
     */
    AddressingMode getAddressingMode();

    /**
     * Gets a generic entry for this device name
     *
     * @param entryName
     *            {@code never null}
     * @return the entry if found, {@code can be null}
     */
    IDANode getAuxEntry(String entryName);

    /**
     * Gets all unique generic entry names
     *
     * @return the entries
     */
    Set<String> getAuxEntries();

    /**
     * Get web server port number
     *
     * @return port number {@code cannot be <code>null</code>}
     */
    Integer getWebServerPortNumber();
    
    /**
     * get supported scan interfaces
     * @return scan interfaces
     */
    Map<Integer, String> getScanInterfaces();

    /**
     *
     * @return <code>true</code> if result is from a ethernet host
     */
    boolean isEthernet();

    /**
     *
     * @return <code>true</code> if result is from a usb host
     */
    boolean isUSB();

    /**
     *
     * @return <code>true</code> if result is from a serial host
     */
    boolean isSerial();

    /**
     * @return the result as an ethernet scan result
     */
    IEthernetColaDiscoveryResult toEthernetScanResult();

    /**
     * @return the result as a usb scan result
     */
    IUSBColaDiscoveryResult toUSBScanResult();

    /**
     * @return the result as a serial scan result
     */
    IEthernetColaDiscoveryResult toSerialScanResult();

    /**
     * @param interfaceName of framing or on empty for default framing
     * @return framing
     */
    ByteOrder getFraming(String interfaceName);

    /**
     * @param interfaceName of expected port number or on empty for default port
     * @return port number
     */
    long getPortNumber(String interfaceName);

    /**
     * get version of device info
     * @return device info version
     */
    short getDeviceInfoVersion();
    
    /**
     * @return the endpoints of this device.
     */
    List<Endpoint> getEndpoints();
}
