/*
 * Wraps a native port that reads and writes byte buffers at addresses; the public constructor
 * creates a native object owned by Java and connects it so native code can call back into Java,
 * letting subclasses supply read and write. Ownership can be handed over or taken back, and
 * finalization frees the native object only while Java owns it.
 */
package org.talrevia.genapi;

public class IPort extends IBase {
  private transient long swigCPtr;
  protected IPort(long cPtr, boolean cMemoryOwn)
  {
    super(genapiJNI.IPort_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  protected static long getCPtr(IPort obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  protected void finalize() {
    delete();
  }
  public synchronized void delete()
  {
    if (swigCPtr != 0)      
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        genapiJNI.delete_IPort(swigCPtr);
        }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  // Called when the director gets freed
  protected void swigDirectorDisconnect()
  {
    // Clearing ownership first makes the following delete forget the pointer without freeing
    // native memory.
    swigCMemOwn = false;
    delete();
  }
  // For disabling finalizers
  public void swigReleaseOwnership()
  {
    swigCMemOwn = false;
    genapiJNI.IPort_change_ownership(this, swigCPtr, false);
  }
  // For re-enabling finalizers
  public void swigTakeOwnership()
  {
    swigCMemOwn = true;
    genapiJNI.IPort_change_ownership(this, swigCPtr, true);
  }
  public  void read(long Address, byte[] Buffer)
  {
    genapiJNI.IPort_read(swigCPtr, this, Address, Buffer);
  }
  public  void write(long Address, byte[] Buffer)
  {
    genapiJNI.IPort_write(swigCPtr, this, Address, Buffer);
  }
  public IPort()
  {
    this(genapiJNI.new_IPort(), true);
    genapiJNI.IPort_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
