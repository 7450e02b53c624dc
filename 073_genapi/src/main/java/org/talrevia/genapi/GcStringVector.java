/*
 * Holds a native string vector by pointer plus an ownership flag; the public constructor allocates
 * an owned one, which delete, also run by finalize, frees.
 */
package org.talrevia.genapi;

/**
 * Wrapper over a native vector of strings, filled by IEnumeration.getSymbolics and returned by
 * INode.getPropertyNames.
 */
public class GcStringVector {

  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected GcStringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GcStringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        genapiJNI.delete_GcStringVector(swigCPtr);
      }
      // Zeroing the pointer makes a second delete, such as the finalizer after an explicit call,
      // do nothing.
      swigCPtr = 0;
    }
  }

  public GcStringVector() {
    this(genapiJNI.new_GcStringVector(), true);
  }

}
