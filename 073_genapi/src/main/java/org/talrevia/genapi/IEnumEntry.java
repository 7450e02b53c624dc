/*
 * Proxy for an enumeration entry; getSymbolic reads the entry's symbolic name from the native side
 * with this class's pointer.
 */
package org.talrevia.genapi;

/**
 * Interface of the entries of an enumeration node.
 */
public class IEnumEntry extends IValue {

  private transient long swigCPtr;

  protected IEnumEntry(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.IEnumEntry_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IEnumEntry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * For a borrowed proxy a second delete is harmless: the first call zeroes the pointer, and the
   * second goes straight to super.delete().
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

  public String getSymbolic() {

    return genapiJNI.IEnumEntry_getSymbolic(swigCPtr, this);

  }

}
