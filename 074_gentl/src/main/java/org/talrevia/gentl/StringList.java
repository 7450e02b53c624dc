/*
 * Wraps a native list of strings by pointer. The list is freed once by delete or finalization, and
 * only when owned.
 */
package org.talrevia.gentl;

public class StringList {
  private transient long swigCPtr;
  /**
   * Protected, unlike the other wrappers here, so package code and subclasses can read or change
   * ownership.
   */
  protected transient boolean swigCMemOwn;

  protected StringList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringList obj) {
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
        gentlJNI.delete_StringList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringList() {
    // Both public constructors pass true, so a list created from Java owns its native storage.
    this(gentlJNI.new_StringList__SWIG_0(), true);
  }

  public StringList(long reserveLen) {
    this(gentlJNI.new_StringList__SWIG_1(reserveLen), true);
  }

  public long size() {
    return gentlJNI.StringList_size(swigCPtr, this);
  }

  public long capacity() {
    return gentlJNI.StringList_capacity(swigCPtr, this);
  }

  public void reserve(long num) {
    gentlJNI.StringList_reserve(swigCPtr, this, num);
  }

  public boolean isEmpty() {
    return gentlJNI.StringList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    gentlJNI.StringList_clear(swigCPtr, this);
  }

  public void add(String x) {
    gentlJNI.StringList_add(swigCPtr, this, x);
  }

  /**
   * The index is an int even though size() returns a long.
   */
  public String get(int i) {
    return gentlJNI.StringList_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    gentlJNI.StringList_set(swigCPtr, this, i, val);
  }

}
