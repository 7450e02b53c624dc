/*
 * Shared base of the value proxies: it keeps the IValue pointer for getNode and fromString and
 * passes the upcast pointer and NodeMap on to INode.
 */
package org.talrevia.genapi;

/**
 * Interface of all value nodes: string conversion and the node behind the value.
 */
public class IValue extends INode {

  private transient long swigCPtr;

  protected IValue(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.IValue_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IValue obj) {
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

  public INode getNode() {

    long cPtr = genapiJNI.IValue_getNode(swigCPtr, this);
    // A 0 result gives null; otherwise the new INode proxy is non-owning (false) and shares this
    // proxy's NodeMap.
    return (cPtr == 0) ? null : new INode(cPtr, false, getNodeMapProxy());

  }

  public void fromString(String ValueStr) {

    genapiJNI.IValue_fromString(swigCPtr, this, ValueStr);

  }

}
