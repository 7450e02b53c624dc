package org.talrevia.genapi;

/** \brief Root class of the hierarchy
\anchor IBase

Defines a basic class for all GenApi classes.

<p>\b SeeAlso \ref baseclass </p>*/
public class IBase {

  /**
   * Address of the native object; 0 once delete() has run or when the proxy was built around
   * nothing.
   */
  private transient long swigCPtr;
  
  protected transient boolean swigCMemOwn;
  
  protected IBase(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IBase obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        // Ownership is cleared before throwing, so a second delete() call gets through and zeroes
        // the pointer.
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public EAccessMode getAccessMode() {

    return EAccessMode.swigToEnum(
      genapiJNI.IBase_getAccessMode(swigCPtr, this));
    
  }

  
}
