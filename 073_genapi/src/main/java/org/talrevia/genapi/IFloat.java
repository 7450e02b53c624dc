/*
 * Proxy for a float node; values cross to and from the native side as double.
 */
package org.talrevia.genapi;

/**
 * Interface of float nodes.
 */
public class IFloat extends IValue {

  private transient long swigCPtr;

  protected IFloat(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.IFloat_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IFloat obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * An owned proxy cannot be deleted from Java: ownership is cleared and
   * UnsupportedOperationException is thrown before the base classes are reached.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public double getValue() {

    return genapiJNI.IFloat_getValue(swigCPtr, this);

  }

  public void setValue(double Value) {

    genapiJNI.IFloat_setValue(swigCPtr, this, Value);

  }

}
