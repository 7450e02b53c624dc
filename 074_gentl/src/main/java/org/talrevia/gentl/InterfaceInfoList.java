/*
 * Wraps a native growable list of InterfaceInfo objects. Every size, capacity and element
 * operation is forwarded with this wrapper's native address, so the list contents live only on the
 * native side.
 */
package org.talrevia.gentl;

public class InterfaceInfoList {
  private transient long swigCPtr;
  /**
   * Protected here, so subclasses can change whether delete frees the native list.
   */
  protected transient boolean swigCMemOwn;

  protected InterfaceInfoList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(InterfaceInfoList obj) {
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
        gentlJNI.delete_InterfaceInfoList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public InterfaceInfoList() {
    this(gentlJNI.new_InterfaceInfoList__SWIG_0(), true);
  }

  public InterfaceInfoList(long capacity) {
    this(gentlJNI.new_InterfaceInfoList__SWIG_1(capacity), true);
  }

  public long size() {
    return gentlJNI.InterfaceInfoList_size(swigCPtr, this);
  }

  public long capacity() {
    return gentlJNI.InterfaceInfoList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    gentlJNI.InterfaceInfoList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return gentlJNI.InterfaceInfoList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    gentlJNI.InterfaceInfoList_clear(swigCPtr, this);
  }

  public void add(InterfaceInfo x) {
    // The element goes across both as its native address and as the Java object.
    gentlJNI.InterfaceInfoList_add(swigCPtr, this, InterfaceInfo.getCPtr(x), x);
  }

  public InterfaceInfo get(int i) {
    long cPtr = gentlJNI.InterfaceInfoList_get(swigCPtr, this, i);
    // Each get builds a new wrapper marked as owning the native object it receives, and a zero
    // address gives null.
    return (cPtr == 0) ? null : new InterfaceInfo(cPtr, true);
  }

  public void set(int i, InterfaceInfo val) {
    // As with add, the value is sent as its native address together with the Java object.
    gentlJNI.InterfaceInfoList_set(swigCPtr, this, i, InterfaceInfo.getCPtr(val), val);
  }

}
