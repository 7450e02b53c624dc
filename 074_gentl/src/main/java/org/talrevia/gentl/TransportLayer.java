/*
 * Wraps a native transport layer built from a GenTLProducer and a TransportLayerHandle, forwarding
 * calls with the stored pointer to gentlJNI. getInterfaces copies the native InterfaceInfoList
 * from impl_getInterfaces into an ArrayList. updateInterfacesList takes a timeout, and getPort
 * returns an owning Port or null.
 */
package org.talrevia.gentl;

import java.util.ArrayList;
import java.util.List;

public class TransportLayer {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected TransportLayer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TransportLayer obj) {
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
        gentlJNI.delete_TransportLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public List<InterfaceInfo> getInterfaces() {
    List<InterfaceInfo> interfaces= new ArrayList<InterfaceInfo>();
    InterfaceInfoList infoList = impl_getInterfaces();
    // size() is re-read on every pass, and elements are copied in index order.
    for (int i =0; i < infoList.size(); i++) {
      interfaces.add(infoList.get(i));
    }
    return interfaces;
  }
  
  public TransportLayer(GenTLProducer owner, TransportLayerHandle handle) {
    // The new wrapper owns the native transport layer, so delete or finalization frees it.
    this(gentlJNI.new_TransportLayer(GenTLProducer.getCPtr(owner), owner, handle.getValue()), true);
  }

  public void close() {
    gentlJNI.TransportLayer_close(swigCPtr, this);
  }

  public boolean isClosed() {
    return gentlJNI.TransportLayer_isClosed(swigCPtr, this);
  }

  public boolean checkValid() {
    return gentlJNI.TransportLayer_checkValid(swigCPtr, this);
  }

  public boolean updateInterfacesList(long timeout) {
    return gentlJNI.TransportLayer_updateInterfacesList(swigCPtr, this, timeout);
  }

  public Port getPort() {
    long cPtr = gentlJNI.TransportLayer_getPort(swigCPtr, this);
    // Maps a zero native pointer to null; a non-zero one gets a fresh owning Port on every call.
    return (cPtr == 0) ? null : new Port(cPtr, true);
  }

  private InterfaceInfoList impl_getInterfaces() {
    return new InterfaceInfoList(gentlJNI.TransportLayer_impl_getInterfaces(swigCPtr, this), true);
  }

  public TransportLayerHandle getHandle() {
    return new TransportLayerHandle(gentlJNI.TransportLayer_getHandle(swigCPtr, this));
  }

}
