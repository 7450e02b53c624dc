/*
 * Proxy for an integer node; values cross as 64-bit long in both getValue and setValue.
 */
package org.talrevia.genapi;

/**
 * Interface of integer nodes.
 */
public class IInteger extends IValue {

  private transient long swigCPtr;

  protected IInteger(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.IInteger_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IInteger obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears only this level's pointer; super.delete() then clears IValue's pointer and passes on to
   * INode.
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

  public long getValue() {

    return genapiJNI.IInteger_getValue(swigCPtr, this);

  }

  public void setValue(long Value) {

    genapiJNI.IInteger_setValue(swigCPtr, this, Value);

  }

}
