/*
 * Describes a device that can be queried before it is opened, through an object held by gentlJNI.
 * open passes the chosen access flags and returns a new owning Device, or null when the pointer
 * comes back zero. swigCPtr and delete follow the same rules as in Device, with delete_DeviceInfo
 * as the release call.
 */
package org.talrevia.gentl;

public class DeviceInfo {
    private transient long swigCPtr;
    private transient boolean swigCMemOwn;

    protected DeviceInfo(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(DeviceInfo obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                gentlJNI.delete_DeviceInfo(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Builds an owning wrapper from the TLInterface pointer and the id string.
     */
    public DeviceInfo(TLInterface tl, String id) {
        this(gentlJNI.new_DeviceInfo(TLInterface.getCPtr(tl), tl, id), true);
    }

    public String getID() {
        return gentlJNI.DeviceInfo_getID(swigCPtr, this);
    }

    public String getVendor() {
        return gentlJNI.DeviceInfo_getVendor(swigCPtr, this);
    }

    public String getModel() {
        return gentlJNI.DeviceInfo_getModel(swigCPtr, this);
    }

    public String getTransportLayerType() {
        return gentlJNI.DeviceInfo_getTransportLayerType(swigCPtr, this);
    }

    public String getDisplayName() {
        return gentlJNI.DeviceInfo_getDisplayName(swigCPtr, this);
    }

    public DeviceAccessStatus getAccessStatus() {
        // Throws IllegalArgumentException if the reported status int matches no DeviceAccessStatus
        // constant.
        return DeviceAccessStatus.swigToEnum(gentlJNI.DeviceInfo_getAccessStatus(swigCPtr, this));
    }

    public String getUserDefinedName() {
        return gentlJNI.DeviceInfo_getUserDefinedName(swigCPtr, this);
    }

    public String getSerialNumber() {
        return gentlJNI.DeviceInfo_getSerialNumber(swigCPtr, this);
    }

    public String getVersion() {
        return gentlJNI.DeviceInfo_getVersion(swigCPtr, this);
    }

    /**
     * Sends the command's int value, so any DeviceInfoCommand constant can be queried here,
     * including DEVICE_INFO_TIMESTAMP_FREQUENCY, which has no getter of its own.
     */
    public String getInfoString(DeviceInfoCommand cmd) {
        return gentlJNI.DeviceInfo_getInfoString(swigCPtr, this, cmd.swigValue());
    }

    public Device open(DeviceAccessFlags accessFlags) {
        long cPtr = gentlJNI.DeviceInfo_open(swigCPtr, this, accessFlags.swigValue());
        return (cPtr == 0) ? null : new Device(cPtr, true);
    }
}
