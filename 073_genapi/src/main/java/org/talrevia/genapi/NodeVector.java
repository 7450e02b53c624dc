/*
 * Shows a native node-pointer vector as a read-only java.util.List: size and get query the native
 * side each time, and each element is a fresh non-owning INode sharing nodeMap.
 */
package org.talrevia.genapi;

import java.util.AbstractList;

/**
 * Wrapper over a native vector of node pointers. Its elements are non-owning INode proxies that
 * share the NodeMap given here.
 */
public class NodeVector extends AbstractList<INode> {

  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  private NodeMap nodeMap;

  protected NodeVector(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    this.nodeMap = nodemap;
  }

  protected static long getCPtr(NodeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        genapiJNI.delete_NodeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public NodeVector(NodeMap nodemap) {
    this(genapiJNI.new_NodeVector(), true, nodemap);
  }

  public int size() {
    // The native size is a long; the cast narrows it to the int that List.size requires.
    return (int)genapiJNI.NodeVector_size(swigCPtr, this);
  }

  public INode get(int i) {
    long cPtr = genapiJNI.NodeVector_get(swigCPtr, this, i);
    // A 0 pointer becomes null; a new proxy is made on every call, so two get(0) calls give
    // distinct objects for the same node.
    return (cPtr == 0) ? null : new INode(cPtr, false, nodeMap);
  }

}
