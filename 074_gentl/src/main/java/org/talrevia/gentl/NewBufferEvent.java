/*
 * Wraps a native new-buffer event record. It exposes the record's buffer handle and user data as
 * fresh Java wrappers around the values read from it.
 */
package org.talrevia.gentl;

public class NewBufferEvent {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NewBufferEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NewBufferEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gentlJNI.delete_NewBufferEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public BufferHandle getBufferHandle() {
    // Each call builds a new BufferHandle from the value read at call time, so two calls give
    // distinct objects.
    return new BufferHandle(gentlJNI.NewBufferEvent_BufferHandle_get(swigCPtr, this));
  }

  public UserData getUserData() {
    return new UserData(gentlJNI.NewBufferEvent_userData_get(swigCPtr, this));
  }

  public NewBufferEvent() {
    this(gentlJNI.new_NewBufferEvent(), true);
  }

}
