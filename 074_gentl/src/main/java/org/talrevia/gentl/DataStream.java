/*
 * Represents one native acquisition stream opened on a Device, holding its native pointer and an
 * ownership flag the same way Buffer does. Buffers are announced from a ByteBuffer, queued with
 * queueBuffer, and moved or dropped with flushQueue. startAcquisition and stopAcquisition drive
 * the stream, while the getNum counters and getInfo queries report its state. Each method passes
 * swigCPtr to gentlJNI and wraps native results as GCError constants, handle objects or owning
 * wrappers.
 */
package org.talrevia.gentl;

import java.nio.ByteBuffer;

public class DataStream {
	private transient long swigCPtr;
	private transient boolean swigCMemOwn;

	protected DataStream(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(DataStream obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Frees the native stream only if owned, then zeroes the pointer so repeated calls, including
	 * the one from finalize, do nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gentlJNI.delete_DataStream(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Opens a stream for device using the integer inside handle and owns the result; a null handle
	 * throws NullPointerException.
	 */
	public DataStream(Device device, DeviceHandle handle) {
		this(gentlJNI.new_DataStream(Device.getCPtr(device), device, handle.getValue()), true);
	}

	public void close() {
		gentlJNI.DataStream_close(swigCPtr, this);
	}

	public boolean isClosed() {
		return gentlJNI.DataStream_isClosed(swigCPtr, this);
	}

	public boolean checkValid() {
		return gentlJNI.DataStream_checkValid(swigCPtr, this);
	}

	/**
	 * A zero native pointer becomes null; otherwise a new Port wrapper is marked as owning the
	 * native object.
	 */
	public Port getPort() {
		long cPtr = gentlJNI.DataStream_getPort(swigCPtr, this);
		return (cPtr == 0) ? null : new Port(cPtr, true);
	}

	public Buffer announceBuffer(ByteBuffer baseAddress, UserData privateData) {
		// baseAddress goes through gentl.checkDirect before the native call. A zero result yields
		// null, and any other result yields a Buffer that owns its native object, so deleting that
		// Buffer frees the object.
		long cPtr = gentlJNI.DataStream_announceBuffer(swigCPtr, this, gentl.checkDirect(baseAddress), privateData.getValue());
		return (cPtr == 0) ? null : new Buffer(cPtr, true);
	}

	/**
	 * Returns the user data that native code reports for the revoked buffer, wrapped in a new
	 * UserData.
	 */
	public UserData revokeBuffer(Buffer buffer) {
		return new UserData (gentlJNI.DataStream_revokeBuffer(swigCPtr, this, Buffer.getCPtr(buffer), buffer));
	}

	/**
	 * Both overloads return a GCError. This one also forwards the immediate flag, while the
	 * one-argument form calls a separate native entry without it.
	 */
	public GCError queueBuffer(Buffer buffer, boolean immediate) {
		return GCError.swigToEnum(gentlJNI.DataStream_queueBuffer__SWIG_0(swigCPtr, this, Buffer.getCPtr(buffer), buffer, immediate));
	}

	public GCError queueBuffer(Buffer buffer) {
		return GCError.swigToEnum(gentlJNI.DataStream_queueBuffer__SWIG_1(swigCPtr, this, Buffer.getCPtr(buffer), buffer));
	}

	public GCError flushQueue(AcqQueueType operation) {
		return GCError.swigToEnum(gentlJNI.DataStream_flushQueue(swigCPtr, this, operation.swigValue()));
	}

	/**
	 * numToAcquire is forwarded unchanged alongside the flag's native integer, and the native
	 * status comes back as a GCError constant.
	 */
	public GCError startAcquisition(AcqStartFlags flags, long numToAcquire) {
		return GCError.swigToEnum(gentlJNI.DataStream_startAcquisition(swigCPtr, this, flags.swigValue(), numToAcquire));
	}

	public GCError stopAcquisition(AcqStopFlags flags) {
		return GCError.swigToEnum(gentlJNI.DataStream_stopAcquisition(swigCPtr, this, flags.swigValue()));
	}

	public String getID() {
		return gentlJNI.DataStream_getID(swigCPtr, this);
	}

	public long getNumDelivered() {
		return gentlJNI.DataStream_getNumDelivered(swigCPtr, this);
	}

	public long getNumUnderrun() {
		return gentlJNI.DataStream_getNumUnderrun(swigCPtr, this);
	}

	public long getNumAnnounced() {
		return gentlJNI.DataStream_getNumAnnounced(swigCPtr, this);
	}

	public long getNumQueued() {
		return gentlJNI.DataStream_getNumQueued(swigCPtr, this);
	}

	public long getNumAwaitingDelivery() {
		return gentlJNI.DataStream_getNumAwaitingDelivery(swigCPtr, this);
	}

	public long getNumStarted() {
		return gentlJNI.DataStream_getNumStarted(swigCPtr, this);
	}

	public long getPayloadSize() {
		return gentlJNI.DataStream_getPayloadSize(swigCPtr, this);
	}

	public boolean isGrabbing() {
		return gentlJNI.DataStream_isGrabbing(swigCPtr, this);
	}

	public boolean definesPayloadSize() {
		return gentlJNI.DataStream_definesPayloadSize(swigCPtr, this);
	}

	public String getTransportLayerType() {
		return gentlJNI.DataStream_getTransportLayerType(swigCPtr, this);
	}

	public long getNumChunksMax() {
		return gentlJNI.DataStream_getNumChunksMax(swigCPtr, this);
	}

	public long getBufferAnnounceMin() {
		return gentlJNI.DataStream_getBufferAnnounceMin(swigCPtr, this);
	}

	public long getBufferAlignment() {
		return gentlJNI.DataStream_getBufferAlignment(swigCPtr, this);
	}

	public String getInfoString(StreamInfoCommand streamInfoCmd) {
		return gentlJNI.DataStream_getInfoString(swigCPtr, this, streamInfoCmd.swigValue());
	}

	public long getInfoUint64(StreamInfoCommand streamInfoCmd) {
		return gentlJNI.DataStream_getInfoUint64(swigCPtr, this, streamInfoCmd.swigValue());
	}

	public long getInfoSize(StreamInfoCommand streamInfoCmd) {
		return gentlJNI.DataStream_getInfoSize(swigCPtr, this, streamInfoCmd.swigValue());
	}

	public boolean getInfoBool(StreamInfoCommand streamInfoCmd) {
		return gentlJNI.DataStream_getInfoBool(swigCPtr, this, streamInfoCmd.swigValue());
	}

	public DataStreamHandle getHandle() {
		return new DataStreamHandle (gentlJNI.DataStream_getHandle(swigCPtr, this));
	}

}
