/*
 * Holds a native value-node vector by pointer plus ownership flag; the public constructor
 * allocates an owned vector, which delete or the finalizer frees.
 */
package org.talrevia.genapi;

/**
 * Wrapper over a native vector of value node pointers, filled by INode.getSelectedFeatures and
 * getSelectingFeatures.
 */
public class ValueVector {

  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected ValueVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ValueVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        // Ownership is cleared before the native free, so a later delete cannot free the same
        // vector twice.
        genapiJNI.delete_ValueVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ValueVector() {
    this(genapiJNI.new_ValueVector(), true);
  }

}
