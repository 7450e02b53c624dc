/*
 * Wraps a native enumeration node, exposing its current value as an integer, a symbolic string or
 * an entry node, and listing its entries and symbols. It keeps its own native pointer alongside
 * the upcast one held by the base classes. Each entry it hands out is a non-owning IEnumEntry tied
 * to the same node map proxy. dynamicCast turns a general INode into this type.
 */
package org.talrevia.genapi;

import java.util.ArrayList;
import java.util.List;

public class IEnumeration extends IValue {

  private transient long swigCPtr;
  
  protected IEnumeration(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    // The base class receives the pointer converted by the native upcast, while this class keeps
    // the original for enumeration-specific calls.
    super(genapiJNI.IEnumeration_SWIGUpcast(cPtr), cMemoryOwn, nodemap);
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IEnumeration obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears this class's pointer before base cleanup runs; an owning instance throws instead and
   * skips the base call.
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

  public List<INode> getEntries() {
      // The temporary vector shares this node's map proxy so the nodes it yields belong to the
      // same map; its contents are copied into an ArrayList returned to the caller.
      NodeVector v = new NodeVector(getNodeMapProxy());
      getEntries(v);
      List<INode> list = new ArrayList<INode>();
      list.addAll(v);
      return list;
  }


  public void getSymbolics(GcStringVector Symbolics) {

    genapiJNI.IEnumeration_getSymbolics(swigCPtr, this, GcStringVector.getCPtr(Symbolics), Symbolics);

  }


  private void getEntries(NodeVector Entries) {

    genapiJNI.IEnumeration_getEntries(swigCPtr, this, NodeVector.getCPtr(Entries), Entries);

  }

  public void setIntValue(long NewValue, boolean Verify) {

    genapiJNI.IEnumeration_setIntValue__SWIG_0(swigCPtr, this, NewValue, Verify);

  }

  /**
   * Shorter overloads reach separate native entry points that take fewer flags, rather than
   * forwarding to the full form in Java.
   */
  public void setIntValue(long NewValue) {

    genapiJNI.IEnumeration_setIntValue__SWIG_1(swigCPtr, this, NewValue);

  }
  public long getIntValue(boolean Verify, boolean IgnoreCache) {

    return genapiJNI.IEnumeration_getIntValue__SWIG_0(swigCPtr, this, Verify, IgnoreCache);

  }


  public long getIntValue(boolean Verify) {

    return genapiJNI.IEnumeration_getIntValue__SWIG_1(swigCPtr, this, Verify);

  }


  public long getIntValue() {

    return genapiJNI.IEnumeration_getIntValue__SWIG_2(swigCPtr, this);

  }


  public IEnumEntry getEntryByName(String Symbolic) {

    long cPtr = genapiJNI.IEnumeration_getEntryByName(swigCPtr, this, Symbolic);
    // A zero pointer, when no entry has that symbol, maps to null; otherwise the entry is wrapped
    // without ownership.
    return cPtr == 0 ? null : new IEnumEntry(cPtr, false, getNodeMapProxy());

  }


  public IEnumEntry getEntry(long Value) {

    long cPtr = genapiJNI.IEnumeration_getEntry(swigCPtr, this, Value);
    return cPtr == 0 ? null : new IEnumEntry(cPtr, false, getNodeMapProxy());

  }


  public IEnumEntry getCurrentEntry(boolean Verify, boolean IgnoreCache) {

    long cPtr = genapiJNI.IEnumeration_getCurrentEntry__SWIG_0(swigCPtr, this, Verify, IgnoreCache);
    return cPtr == 0 ? null : new IEnumEntry(cPtr, false, getNodeMapProxy());

  }


  public IEnumEntry getCurrentEntry(boolean Verify) {

    long cPtr = genapiJNI.IEnumeration_getCurrentEntry__SWIG_1(swigCPtr, this, Verify);
    return cPtr == 0 ? null : new IEnumEntry(cPtr, false, getNodeMapProxy());

  }


  public IEnumEntry getCurrentEntry() {

    long cPtr = genapiJNI.IEnumeration_getCurrentEntry__SWIG_2(swigCPtr, this);
    return cPtr == 0 ? null : new IEnumEntry(cPtr, false, getNodeMapProxy());

  }


  public String call() {

    return genapiJNI.IEnumeration_call(swigCPtr, this);

  }


  public String getValue() {

    return genapiJNI.IEnumeration_getValue(swigCPtr, this);

  }


  public void setValue(String newValue) {

    genapiJNI.IEnumeration_setValue(swigCPtr, this, newValue);

  }


  public static IEnumeration dynamicCast(INode node) {
    // Checked before any native call so a null node never reaches the cast.
    if(node == null) {
      throw new NullPointerException("Node cannot be null");
    }
    // As with the entry getters, a zero native result, meaning the node is not an enumeration,
    // yields null.
    long cPtr = genapiJNI.IEnumeration_dynamicCast(INode.getCPtr(node), node);
    return cPtr == 0 ? null : new IEnumeration(cPtr, false, node.getNodeMapProxy());

  }


}
