/*
 * Proxy for a string node: it reads and writes the value as String and returns the native maximum
 * length as long.
 */
package org.talrevia.genapi;

/**
 * Interface of string nodes.
 */
public class IString extends IValue {

  private transient long swigCPtr;

  protected IString(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.IString_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IString obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Ownership makes delete throw before the IValue and INode levels are cleared; without
   * ownership, every level zeroes its pointer.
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

  public String getValue() {

    return genapiJNI.IString_getValue(swigCPtr, this);

  }

  public void setValue(String Value) {

    genapiJNI.IString_setValue(swigCPtr, this, Value);

  }

  public long getMaxLength() {

    return genapiJNI.IString_getMaxLength(swigCPtr, this);

  }

}
