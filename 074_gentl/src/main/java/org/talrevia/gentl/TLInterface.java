/*
 * Wraps a native interface object built from a TransportLayer and an InterfaceHandle, forwarding
 * each query with its pointer to gentlJNI. getDeviceList copies the native DeviceInfoList from
 * impl_getDeviceList into an ArrayList. getPort hands out Port wrappers, and native memory is
 * freed once by delete or finalization when owned.
 */
package org.talrevia.gentl;

import java.util.ArrayList;
import java.util.List;

public class TLInterface {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected TLInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TLInterface obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gentlJNI.delete_TLInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public List<DeviceInfo> getDeviceList() {
    List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    DeviceInfoList deviceList = impl_getDeviceList();
    // Each element from get(i) is added to a fresh ArrayList, so the caller gets a java.util.List
    // rather than the native list wrapper.
    for (int i =0; i < deviceList.size(); i++) {
      devices.add(deviceList.get(i));
    }
    return devices;
  }
  
  public TLInterface(TransportLayer owner, InterfaceHandle handle) {
    // Passes both the owner's native pointer and the owner object, plus the handle's int value;
    // the new wrapper owns the native interface.
    this(gentlJNI.new_TLInterface(TransportLayer.getCPtr(owner), owner, handle.getValue()), true);
  }

  public void close() {
    gentlJNI.TLInterface_close(swigCPtr, this);
  }

  public boolean isClosed() {
    return gentlJNI.TLInterface_isClosed(swigCPtr, this);
  }

  public boolean checkValid() {
    return gentlJNI.TLInterface_checkValid(swigCPtr, this);
  }

  public InterfaceHandle getHandle() {
    return new InterfaceHandle(gentlJNI.TLInterface_getHandle(swigCPtr, this));
  }

  public String getInfoString(InterfaceInfoCommand command) {
    return gentlJNI.TLInterface_getInfoString(swigCPtr, this, command.swigValue());
  }

  public String getID() {
    return gentlJNI.TLInterface_getID(swigCPtr, this);
  }

  public String getDisplayName() {
    return gentlJNI.TLInterface_getDisplayName(swigCPtr, this);
  }

  public String getTransportLayerType() {
    return gentlJNI.TLInterface_getTransportLayerType(swigCPtr, this);
  }

  public Port getPort() {
    long cPtr = gentlJNI.TLInterface_getPort(swigCPtr, this);
    // A zero pointer becomes null; otherwise each call builds a new Port that owns the pointer, so
    // deleting it frees that native port.
    return (cPtr == 0) ? null : new Port(cPtr, true);
  }
  public boolean updateDeviceList(long timeout) {
    return gentlJNI.TLInterface_updateDeviceList(swigCPtr, this, timeout);
  }

  private DeviceInfoList impl_getDeviceList() {
    // Marked as owner, so the temporary list's native memory is freed by delete or at
    // finalization.
    return new DeviceInfoList(gentlJNI.TLInterface_impl_getDeviceList(swigCPtr, this), true);
  }

}
