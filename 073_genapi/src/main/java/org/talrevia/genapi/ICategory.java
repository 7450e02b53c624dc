/*
 * Proxy for a category node, with no members beyond pointer handling.
 */
package org.talrevia.genapi;

/**
 * Interface of category nodes.
 */
public class ICategory extends IValue {

  private transient long swigCPtr;

  protected ICategory(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.ICategory_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ICategory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * An owning proxy drops ownership and throws before super.delete() runs; a borrowed one zeroes
   * its pointer and lets each base zero its own.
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

}
