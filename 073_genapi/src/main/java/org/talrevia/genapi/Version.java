/*
 * Holds a native version struct by pointer plus ownership flag; a Version made by the public
 * constructor owns its struct and frees it on delete or finalization.
 */
package org.talrevia.genapi;

/**
 * Wrapper over a native version struct (major, minor, subminor), filled by IDeviceInfo.
 */
public class Version {

  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected Version(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Version obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        genapiJNI.delete_Version(swigCPtr);
      }
      // After delete the pointer is 0, which getCPtr then returns as for null.
      swigCPtr = 0;
    }
  }

  public Version() {
    this(genapiJNI.new_Version(), true);
  }

}
