/*
 * Wraps one native acquisition buffer behind a raw pointer. Every query goes to gentlJNI with that
 * pointer, and returned codes are turned into enums or handle objects. A buffer comes from a
 * DataStream, either through this constructor or through DataStream.announceBuffer. Its native
 * memory is freed by delete or finalization only when this wrapper owns it. Per-part queries take
 * a part index, and getNumBufferParts gives how many parts the native buffer reports.
 */
package org.talrevia.gentl;

public class Buffer {
	/**
	 * Native address of the buffer; it becomes zero once the buffer is deleted.
	 */
	private transient long swigCPtr;
	/**
	 * True only when this wrapper must free the native object; delete clears it so the memory is
	 * released at most once.
	 */
	private transient boolean swigCMemOwn;

	protected Buffer(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Returns 0 for a null wrapper, so a missing buffer reaches native calls as a zero pointer.
	 */
	protected static long getCPtr(Buffer obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so a finalizer and an explicit call cannot both release the object. Clearing
	 * the flag before the native delete and zeroing the pointer afterward make later delete calls
	 * do nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gentlJNI.delete_Buffer(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Creates and owns a new native buffer from the stream's pointer plus the raw integers inside
	 * handle and privateData; a null handle or privateData throws NullPointerException here.
	 */
	public Buffer(DataStream dataStream, BufferHandle handle, UserData privateData) {
		this(gentlJNI.new_Buffer(DataStream.getCPtr(dataStream), dataStream, handle.getValue(), privateData.getValue()), true);
	}

	public BufferHandle getHandle() {
		return new BufferHandle (gentlJNI.Buffer_getHandle(swigCPtr, this));
	}

	public UserData getUserData() {
		return new UserData (gentlJNI.Buffer_getUserData(swigCPtr, this));
	}

	/**
	 * Maps the native payload code to a PayloadTypeInfo constant through its swigToEnum.
	 */
	public PayloadTypeInfo getPayloadType() {
		return PayloadTypeInfo.swigToEnum(gentlJNI.Buffer_getPayloadType(swigCPtr, this));
	}

	public boolean getInfoBool(BufferInfoCommand bufferInfoCmd) {
		return gentlJNI.Buffer_getInfoBool(swigCPtr, this, bufferInfoCmd.swigValue());
	}

	public int getInfoInt32(BufferInfoCommand bufferInfoCmd) {
		return gentlJNI.Buffer_getInfoInt32(swigCPtr, this, bufferInfoCmd.swigValue());
	}

	public String getInfoString(BufferInfoCommand bufferInfoCmd) {
		return gentlJNI.Buffer_getInfoString(swigCPtr, this, bufferInfoCmd.swigValue());
	}

	public long getInfoUint64(BufferInfoCommand bufferInfoCmd) {
		return gentlJNI.Buffer_getInfoUint64(swigCPtr, this, bufferInfoCmd.swigValue());
	}

	public int getInfoPtr(BufferInfoCommand bufferInfoCmd) {
		return gentlJNI.Buffer_getInfoPtr(swigCPtr, this, bufferInfoCmd.swigValue());
	}

	public long getInfoSize(BufferInfoCommand bufferInfoCmd) {
		return gentlJNI.Buffer_getInfoSize(swigCPtr, this, bufferInfoCmd.swigValue());
	}

	public long getNumBufferParts() {
		return gentlJNI.Buffer_getNumBufferParts(swigCPtr, this);
	}

	public long getPartDataOffset(long index) {
		return gentlJNI.Buffer_getPartDataOffset(swigCPtr, this, index);
	}

	public long getPartDataSize(long index) {
		return gentlJNI.Buffer_getPartDataSize(swigCPtr, this, index);
	}

	public PartDataType getPartDataType(long index) {
		return PartDataType.swigToEnum(gentlJNI.Buffer_getPartDataType(swigCPtr, this, index));
	}

	public long getPartDataFormat(long index) {
		return gentlJNI.Buffer_getPartDataFormat(swigCPtr, this, index);
	}

	public PixelFormatNamespace getPartDataFormatNamespace(long index) {
		return PixelFormatNamespace.swigToEnum(gentlJNI.Buffer_getPartDataFormatNamespace(swigCPtr, this, index));
	}

	public long getPartWidth(long index) {
		return gentlJNI.Buffer_getPartWidth(swigCPtr, this, index);
	}

	public long getPartHeight(long index) {
		return gentlJNI.Buffer_getPartHeight(swigCPtr, this, index);
	}

	public long getPartXOffset(long index) {
		return gentlJNI.Buffer_getPartXOffset(swigCPtr, this, index);
	}

	public long getPartYOffset(long index) {
		return gentlJNI.Buffer_getPartYOffset(swigCPtr, this, index);
	}

	public long getPartXPadding(long index) {
		return gentlJNI.Buffer_getPartXPadding(swigCPtr, this, index);
	}

	public long getPartSourceID(long index) {
		return gentlJNI.Buffer_getPartSourceID(swigCPtr, this, index);
	}

	public long getPartDeliveredImageHeight(long index) {
		return gentlJNI.Buffer_getPartDeliveredImageHeight(swigCPtr, this, index);
	}

	public long getBufferPartInfoSize(long index, BufferPartInfoCommand bufferPartInfoCmd) {
		return gentlJNI.Buffer_getBufferPartInfoSize(swigCPtr, this, index, bufferPartInfoCmd.swigValue());
	}

	public long getBufferPartInfoUint64(long index, BufferPartInfoCommand bufferPartInfoCmd) {
		return gentlJNI.Buffer_getBufferPartInfoUint64(swigCPtr, this, index, bufferPartInfoCmd.swigValue());
	}

	public void clear() {
		gentlJNI.Buffer_clear(swigCPtr, this);
	}

}
