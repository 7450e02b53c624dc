/*
 * Wraps a device object that gentlJNI addresses through swigCPtr, and exposes the device's
 * identity strings, access status, port and data streams. Each query passes swigCPtr and this to a
 * gentlJNI method and then converts the result: ints become enums through swigToEnum, and a zero
 * pointer becomes null. delete releases the object once and zeroes the pointer, and finalize calls
 * delete as a fallback.
 */
package org.talrevia.gentl;

import java.util.ArrayList;
import java.util.List;

public class Device {
    /**
     * Zero means no object is attached, either because none was ever set or because delete has
     * cleared it.
     */
    private transient long swigCPtr;
    /**
     * When true, delete must call delete_Device; wrappers that do not own the object skip that
     * call.
     */
    private transient boolean swigCMemOwn;

    protected Device(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Null maps to 0, so a caller can pass an absent device on to gentlJNI.
     */
    protected static long getCPtr(Device obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Calling this twice is harmless, because the second call finds swigCPtr at 0. Ownership is
     * cleared before delete_Device runs, so the release happens at most once, and synchronized
     * keeps two threads from both passing the check.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                gentlJNI.delete_Device(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Copies each StringList entry into a Java ArrayList, so the result does not depend on the
     * temporary list, and a device with no streams yields an empty list.
     */
    public List<String> getDataStreamIDs() {
        List<String> ids = new ArrayList<String>();
        StringList impl_ids = impl_getDataStreamIDs();
        for (int i = 0; i < impl_ids.size(); ++i) {
            ids.add(impl_ids.get(i));
        }
        return ids;
    }

    public Device(TLInterface tl, DeviceHandle handle) {
        this(gentlJNI.new_Device(TLInterface.getCPtr(tl), tl, handle.getValue()), true);
    }

    public void close() {
        gentlJNI.Device_close(swigCPtr, this);
    }

    public boolean isClosed() {
        return gentlJNI.Device_isClosed(swigCPtr, this);
    }

    public boolean checkValid() {
        return gentlJNI.Device_checkValid(swigCPtr, this);
    }

    public DeviceHandle getHandle() {
        return new DeviceHandle(gentlJNI.Device_getHandle(swigCPtr, this));
    }

    public Port getPort() {
        long cPtr = gentlJNI.Device_getPort(swigCPtr, this);
        // A zero pointer means no port and becomes null; any other pointer is wrapped with
        // ownership set.
        return (cPtr == 0) ? null : new Port(cPtr, true);
    }

    public String getID() {
        return gentlJNI.Device_getID(swigCPtr, this);
    }

    public String getVendor() {
        return gentlJNI.Device_getVendor(swigCPtr, this);
    }

    public String getModel() {
        return gentlJNI.Device_getModel(swigCPtr, this);
    }

    public String getTransportLayerType() {
        return gentlJNI.Device_getTransportLayerType(swigCPtr, this);
    }

    public String getDisplayName() {
        return gentlJNI.Device_getDisplayName(swigCPtr, this);
    }

    public DeviceAccessStatus getAccessStatus() {
        return DeviceAccessStatus.swigToEnum(gentlJNI.Device_getAccessStatus(swigCPtr, this));
    }

    public String getUserDefinedName() {
        return gentlJNI.Device_getUserDefinedName(swigCPtr, this);
    }

    public String getSerialNumber() {
        return gentlJNI.Device_getSerialNumber(swigCPtr, this);
    }

    public String getVersion() {
        return gentlJNI.Device_getVersion(swigCPtr, this);
    }

    public String getInfoString(DeviceInfoCommand cmd) {
        return gentlJNI.Device_getInfoString(swigCPtr, this, cmd.swigValue());
    }

    private StringList impl_getDataStreamIDs() {
        return new StringList(gentlJNI.Device_impl_getDataStreamIDs(swigCPtr, this), true);
    }

    public DataStream openDataStream(String streamId) {
        // As with getPort, a zero pointer gives null instead of a DataStream wrapper.
        long cPtr = gentlJNI.Device_openDataStream(swigCPtr, this, streamId);
        return (cPtr == 0) ? null : new DataStream(cPtr, true);
    }
}
