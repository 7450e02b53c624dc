/*
 * Package-private native callback object tied to one node and a callback type; its constructor
 * creates and owns the native object and connects it so native triggers invoke call(), which INode
 * overrides in an anonymous subclass.
 */
package org.talrevia.genapi;

class JavaNodeCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected JavaNodeCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(JavaNodeCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Freed only while Java owns it; after swigReleaseOwnership, as INode does on
        // registration, finalization leaves the native object alone.
        genapiJNI.delete_JavaNodeCallback(swigCPtr);
        }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    genapiJNI.JavaNodeCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    genapiJNI.JavaNodeCallback_change_ownership(this, swigCPtr, true);
  }

  public JavaNodeCallback(INode ParentNode, ECallbackType AlwaysPollForValue) {
    this(genapiJNI.new_JavaNodeCallback(INode.getCPtr(ParentNode), ParentNode, AlwaysPollForValue.swigValue()), true);
    genapiJNI.JavaNodeCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void call() {
    genapiJNI.JavaNodeCallback_call(swigCPtr, this);
  }

}
