/*
 * Wraps a native description of one interface, built from a transport layer and an interface ID.
 * Its getters read the ID, display name, type or any InterfaceInfoCommand string, and open yields
 * a TLInterface.
 */
package org.talrevia.gentl;

public class InterfaceInfo {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected InterfaceInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(InterfaceInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gentlJNI.delete_InterfaceInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public InterfaceInfo(TransportLayer tl, String id) {
    // Passes the layer both as its native address and as the Java object, and the new wrapper owns
    // the native object it receives.
    this(gentlJNI.new_InterfaceInfo(TransportLayer.getCPtr(tl), tl, id), true);
  }

  public String getID() {
    return gentlJNI.InterfaceInfo_getID(swigCPtr, this);
  }

  public String getDisplayName() {
    return gentlJNI.InterfaceInfo_getDisplayName(swigCPtr, this);
  }

  public String getTransportLayerType() {
    return gentlJNI.InterfaceInfo_getTransportLayerType(swigCPtr, this);
  }

  public String getInfoString(InterfaceInfoCommand cmd) {
    // The command's native integer is passed on, so a null cmd throws NullPointerException here.
    return gentlJNI.InterfaceInfo_getInfoString(swigCPtr, this, cmd.swigValue());
  }

  public TLInterface open() {
    long cPtr = gentlJNI.InterfaceInfo_open(swigCPtr, this);
    return (cPtr == 0) ? null : new TLInterface(cPtr, true);
  }

}
