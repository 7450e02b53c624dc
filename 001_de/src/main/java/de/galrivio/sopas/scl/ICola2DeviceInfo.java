package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;
import java.util.Map;

/**
 * Each to...() conversion is only meaningful after the matching is...() check returned true. The
 * out-of-configuration flags are separate booleans, so several of them can be true at the same
 * time.
 */
public interface ICola2DeviceInfo extends IDeviceInfo {

    /**
     * Returns the framing decoder for the used framing type.
     * 
     * @param framingType The framing type which is used on device.
     * @return {@link ByteOrder} to be used on application laer, {@link ByteOrder#LITTLE_ENDIAN} or {@link ByteOrder#BIG_ENDIAN}
     */
    public ByteOrder getFraming(final String framingType);

    /**
     * @return Device order number
     */
    public String getOrderNumber();

    /**
     * @return Device type code
     */
    public String getTypeCode();

    /**
     * @return Device project name
     */
    public String getProjectName();

    /**
     * @return DeviceStatus. If not supported, DS_UnknownState is returned.
     */
    public DeviceStatus getDeviceStatus();

    /** Whether the device is "out of configuration" or not
     * @see OutOfConfiguration
     * @return Flag depending on out of config
     */
    public boolean isConfirmConfiguration();

    /** Whether the device application is checking the configuration
     * @see OutOfConfiguration
     * @return Flag depending on check config
     */
    public boolean isCheckConfiguration();

    /**
     * The device is out of configuration, because the application environment is not stable (not of reason for the device itself).
     * This means the flag is continuously set, environmental problems are eliminated.
     * @see OutOfConfiguration
     * @return Flag depending on environment
     */
    public boolean isCheckEnvironment();

    /**
     * The device is out of configuration, because the referenced application interfaces are not 
     * fully operational (not of reason for the device itself).
     * Therefore, the local configuration loaded on the device is not fully functional. 
     * If the peripheral dependencies change, the local configuration can become functional and the clear flag can be set. 
     * @see OutOfConfiguration
     * @return Flag depending on app interfaces
     */
    public boolean isCheckApplicationInterfaces();

    /**
     * The device is out of configuration, because device parameters, device interfaces or device inputs are not fully operational.
     * @see OutOfConfiguration
     * @return Flag depending on device
     */
    public boolean isCheckDevice();

    /**
     * The device is out of configuration, because device parameters are not transferred completely or not set to a valid setting during the initial device parameterization.
     * @see OutOfConfiguration
     * @return Flag depending on setup
     */
    public boolean isRunSetupProcedure();

    /**
     * The device is out of configuration, because the firmware of the device or its internal parts do not match the firmware that is required by the device configuration.
     * @see OutOfConfiguration
     * @return Flag depending on check
     */
    public boolean isCheckFirmware();

    /**
     * The Wait flag is an indication for the application to keep the commanding device e.g. the PC or PLC going
     * @return Waiting flag
     */
    public boolean isWait();

    /**
     * @return true if this DeviceInfo is of "Cola2EthernetDeviceInfo" type/
     */
    boolean isCola2EthernetDeviceInfo();

    /**
     * @return true if this device has support for COLA2 administrative challenge response (only for non-secure dataport)
     */
    boolean hasChallengeResponseSupport();

    /**
     * @return the instance of "this" in case of type-check set to "true"
     */
    ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo();

    /**
     * @return true if this DeviceInfo is kind of "CSB" (e.g. Cola2USB)
     */
    boolean isCola2USBDeviceInfo();

    /**
     * @return the instance of "this" in case of type-check set to "true"
     */
    public ICola2USBDeviceInfo toCola2USBDeviceInfo();

    public String getDeviceName();
    
    /**
     * ICola2EthernetDeviceInfo re-declares this. Its getPortNumber() and isSSLCapable() are
     * evaluated per remote path.
     */
    public List<RemotePath> getRemotePath();

    public Map<Integer, String> getScanInterfaces();
    
    public ChallengeResponseVersion getChallengeResponseVersion();

    /**
     * The constants run from startup through normal operation to the error states. Code that uses
     * ordinal() or compareTo() depends on this order, so add new constants without reordering the
     * existing ones.
     */
    public static enum DeviceStatus {

        /**
         * getDeviceStatus() returns this value when the device does not support a status.
         */
        DS_UnknownState,

        DS_Startup,

        DS_ServiceMode,

        DS_NormalOperation,

        DS_SuspendedOperation,

        DS_ServiceRecommended,

        DS_ServiceRequired,

        DS_RecoverableError,

        DS_FatalError;

    }

}
