package de.galrivio.svs.api.data;

/**
 * A (sub)interface to separate status and quality enums from the DataPackage
 *
 * NOTE: careful, INVALID is not in the enum because we write it to
 * the package when it couldn't be parsed. We need String because the
 * StatusFlag is generic.
 *
 */
public interface IDeviceStatus {
    /** 
     * Status flags interface for flags within IDataCommon
     */
    /** Specific flag, the static component is not initialized or error case.
     */
    public static final String INVALID = "INVALID";
    /** Status was acquired successfully.
     */
    public static final String OK = "OK";
    /** Acquisition successful, device sends internal states as information.
     */
    public static final String INFO = "INFO";
    /** Acquisition successful, device sends well known warnings.
     */
    public static final String WARNING = "WARNING";
    /** Error during aquisition.
     */
    public static final String ERROR = "ERROR";
    /** Fatal error during aquisition.
     */
    public static final String FATAL = "FATAL";

}
