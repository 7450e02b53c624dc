/*
 * Wraps one native port object through a stored pointer, and every accessor passes that pointer
 * and this wrapper to a gentlJNI call. Fixed getters such as getVendor or getUrl sit beside
 * generic ones that take a PortInfoCommand or URLInfoCommand and pass its swigValue. Per-URL
 * queries take an index, and register reads and writes use direct ByteBuffers at an address.
 * Native memory is freed at most once, by delete or finalization, and only when owned.
 */
package org.talrevia.gentl;

import java.nio.ByteBuffer;

public class Port {
  /**
   * Native address of the port, set to 0 once delete has run; transient, so it is never
   * serialized.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native port; getPort in TLInterface and TransportLayer
   * always passes true.
   */
  private transient boolean swigCMemOwn;

  protected Port(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Port obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Frees owned native memory when the collector reclaims a wrapper that was never deleted; an
    // earlier delete makes this a no-op.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so a repeated call, serialized by
        // synchronized, never frees the port twice.
        swigCMemOwn = false;
        gentlJNI.delete_Port(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ByteBuffer getFileSha1Hash(long index) {
    // A SHA-1 digest is 160 bits, so exactly 20 bytes; a direct buffer lets native code write into
    // it.
    ByteBuffer buffer = ByteBuffer.allocateDirect(20);
    long size = getFileSha1Hash(index, buffer);
    // Any other reported size, for example 0 or 32, raises a RuntimeException instead of returning
    // the buffer.
    if (size != 20) {
      throw new RuntimeException("SHA1 hash buffer size not 160-bit");
    }
    return buffer;
  }

  public boolean checkValid() {
    // Passing this with the pointer keeps the wrapper reachable during the native call, so
    // finalization cannot free the port mid-call.
    return gentlJNI.Port_checkValid(swigCPtr, this);
  }

  public PortHandle getHandle() {
    return new PortHandle(gentlJNI.Port_getHandle(swigCPtr, this));
  }

  public long read(long address, ByteBuffer buffer) {
    return gentlJNI.Port_read(swigCPtr, this, address, gentl.checkDirect(buffer));
  }

  public long write(long address, ByteBuffer buffer) {
    return gentlJNI.Port_write(swigCPtr, this, address, gentl.checkDirect(buffer));
  }

  public int getNumPortURLs() {
    return gentlJNI.Port_getNumPortURLs(swigCPtr, this);
  }

  public String getID() {
    return gentlJNI.Port_getID(swigCPtr, this);
  }

  public String getVendor() {
    return gentlJNI.Port_getVendor(swigCPtr, this);
  }

  public String getModel() {
    return gentlJNI.Port_getModel(swigCPtr, this);
  }

  public String getTLType() {
    return gentlJNI.Port_getTLType(swigCPtr, this);
  }

  public String getModule() {
    return gentlJNI.Port_getModule(swigCPtr, this);
  }

  public boolean isLittleEndian() {
    return gentlJNI.Port_isLittleEndian(swigCPtr, this);
  }

  public boolean isBigEndian() {
    return gentlJNI.Port_isBigEndian(swigCPtr, this);
  }

  public boolean hasReadAccess() {
    return gentlJNI.Port_hasReadAccess(swigCPtr, this);
  }

  public boolean hasWriteAccess() {
    return gentlJNI.Port_hasWriteAccess(swigCPtr, this);
  }

  public boolean isAccessNA() {
    return gentlJNI.Port_isAccessNA(swigCPtr, this);
  }

  public boolean isAccessNI() {
    return gentlJNI.Port_isAccessNI(swigCPtr, this);
  }

  public String getVersion() {
    return gentlJNI.Port_getVersion(swigCPtr, this);
  }

  public String getName() {
    return gentlJNI.Port_getName(swigCPtr, this);
  }

  public boolean getPortInfoBool(PortInfoCommand command) {
    return gentlJNI.Port_getPortInfoBool(swigCPtr, this, command.swigValue());
  }

  public String getPortInfoString(PortInfoCommand command) {
    return gentlJNI.Port_getPortInfoString(swigCPtr, this, command.swigValue());
  }

  public String getUrl(long index) {
    return gentlJNI.Port_getUrl(swigCPtr, this, index);
  }

  public int getSchemaVerMajor(long index) {
    return gentlJNI.Port_getSchemaVerMajor(swigCPtr, this, index);
  }

  public int getSchemaVerMinor(long index) {
    return gentlJNI.Port_getSchemaVerMinor(swigCPtr, this, index);
  }

  public int getFileVerMajor(long index) {
    return gentlJNI.Port_getFileVerMajor(swigCPtr, this, index);
  }

  public int getFileVerMinor(long index) {
    return gentlJNI.Port_getFileVerMinor(swigCPtr, this, index);
  }

  public int getFileVerSubminor(long index) {
    return gentlJNI.Port_getFileVerSubminor(swigCPtr, this, index);
  }

  /**
   * Private, so callers go through the public overload, which sizes the buffer and checks the
   * result.
   */
  private long getFileSha1Hash(long index, java.nio.ByteBuffer buffer) {
    return gentlJNI.Port_getFileSha1Hash(swigCPtr, this, index, gentl.checkDirect(buffer));
  }

  public long getFileRegisterAddress(long index) {
    return gentlJNI.Port_getFileRegisterAddress(swigCPtr, this, index);
  }

  public long getFileSize(long index) {
    return gentlJNI.Port_getFileSize(swigCPtr, this, index);
  }

  public int getScheme(long index) {
    return gentlJNI.Port_getScheme(swigCPtr, this, index);
  }

  public String getFilename(long index) {
    return gentlJNI.Port_getFilename(swigCPtr, this, index);
  }

  public long getURLInfoBuffer(long index, ByteBuffer buffer, URLInfoCommand command) {
    // Here the caller sizes the direct buffer, and the returned long is passed back unchecked.
    return gentlJNI.Port_getURLInfoBuffer(swigCPtr, this, index, gentl.checkDirect(buffer), command.swigValue());
  }

  public int getURLInfoInt32(long index, URLInfoCommand command) {
    return gentlJNI.Port_getURLInfoInt32(swigCPtr, this, index, command.swigValue());
  }

  public long getURLInfoUInt64(long index, URLInfoCommand command) {
    return gentlJNI.Port_getURLInfoUInt64(swigCPtr, this, index, command.swigValue());
  }

  public String getURLInfoString(long index, URLInfoCommand command) {
    return gentlJNI.Port_getURLInfoString(swigCPtr, this, index, command.swigValue());
  }

}
