/*
 * Wraps a native producer object by its address. load creates it from a path, openTransportLayer
 * hands back a TransportLayer, and the status and close calls forward to the native object.
 */
package org.talrevia.gentl;

public class GenTLProducer {
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native object; it is cleared before freeing so the free
   * happens once.
   */
  private transient boolean swigCMemOwn;

  protected GenTLProducer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GenTLProducer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only if owned, then zeroes the address so a second delete, including
   * the one from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gentlJNI.delete_GenTLProducer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static GenTLProducer load(String path) {
    long cPtr = gentlJNI.GenTLProducer_load(path);
    // A zero address from the native load yields null instead of an object.
    return (cPtr == 0) ? null : new GenTLProducer(cPtr, true);
  }

  public void close() {
    gentlJNI.GenTLProducer_close(swigCPtr, this);
  }

  public boolean isClosed() {
    return gentlJNI.GenTLProducer_isClosed(swigCPtr, this);
  }

  public boolean checkValid() {
    return gentlJNI.GenTLProducer_checkValid(swigCPtr, this);
  }

  public TransportLayer openTransportLayer() {
    long cPtr = gentlJNI.GenTLProducer_openTransportLayer(swigCPtr, this);
    return (cPtr == 0) ? null : new TransportLayer(cPtr, true);
  }

}
