/*
 * Proxy for a boolean node; getValue and setValue go straight to the native accessors with this
 * class's pointer.
 */
package org.talrevia.genapi;

/**
 * Interface of boolean nodes.
 */
public class IBoolean extends IValue {

  private transient long swigCPtr;

  protected IBoolean(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    // The base stores the pointer from IBoolean_SWIGUpcast and this field stores the raw cPtr;
    // each level uses its own pointer in native calls.
    super(genapiJNI.IBoolean_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IBoolean obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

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

  public boolean getValue() {

    return genapiJNI.IBoolean_getValue(swigCPtr, this);

  }

  public void setValue(boolean Value) {

    genapiJNI.IBoolean_setValue(swigCPtr, this, Value);

  }

}
