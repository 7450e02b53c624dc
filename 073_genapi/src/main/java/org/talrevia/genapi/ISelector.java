/*
 * Proxy for a selector node; unlike the value proxies it extends INode directly, so it has no
 * getNode or fromString.
 */
package org.talrevia.genapi;

/**
 * Interface of selector nodes.
 */
public class ISelector extends INode {

  private transient long swigCPtr;

  protected ISelector(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.ISelector_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ISelector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Same pattern as the other proxies: throw when owning, otherwise zero and defer.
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
