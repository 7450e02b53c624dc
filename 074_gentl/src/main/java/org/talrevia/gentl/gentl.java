/*
 * Exposes gentlJNI entry points as static methods that take and return typed wrappers instead of
 * raw numbers. Each method unwraps handles with getValue() and enums with swigValue(), then calls
 * the matching gentlJNI function. It wraps the result as a handle, a StringList, a UserData, or a
 * GCError through GCError.swigToEnum. Handles chain by type: TLOpen gives the TransportLayerHandle
 * that TLOpenInterface takes, whose InterfaceHandle feeds IFOpenDevice, whose DeviceHandle feeds
 * DevGetPort and DevOpenDataStream. The resulting DataStreamHandle feeds the buffer, acquisition
 * and event calls. The class keeps no state, and every ByteBuffer argument passes through
 * checkDirect.
 */
package org.talrevia.gentl;

import java.nio.ByteBuffer;

public class gentl {
  public static void StdErrRedirectStart() {
    gentlJNI.StdErrRedirectStart();
  }

  /**
   * Returns the String that gentlJNI produces; nothing is held on the Java side between the Start
   * and Stop calls.
   */
  public static String StdErrRedirectStop() {
    return gentlJNI.StdErrRedirectStop();
  }

  /**
   * Throws a RuntimeException for a heap-backed buffer, so only a direct buffer, whose memory lies
   * outside the Java heap, reaches gentlJNI. A null buffer fails earlier, with a
   * NullPointerException from isDirect(). The buffer is returned unchanged so the check can sit
   * inline in an argument list.
   */
  protected static ByteBuffer checkDirect(ByteBuffer buffer) {
    if (!buffer.isDirect())
      throw new RuntimeException("ByteBuffer must be direct");
    return buffer;
  }

  public static String GCGetInfoString(TLInfoCommand cmd) {
    return gentlJNI.GCGetInfoString(cmd.swigValue());
  }

  public static int GCGetInfoInt32(TLInfoCommand cmd) {
    return gentlJNI.GCGetInfoInt32(cmd.swigValue());
  }

  /**
   * Unlike GCGetInfoInt32, the result is a long, which can hold any value from 0 to 4294967295
   * without turning negative.
   */
  public static long GCGetInfoUInt32(TLInfoCommand cmd) {
    return gentlJNI.GCGetInfoUInt32(cmd.swigValue());
  }

  /**
   * Uses the same int-to-GCError conversion as every method here that returns GCError.
   */
  public static GCError GCGetLastError() {
    return GCError.swigToEnum(gentlJNI.GCGetLastError());
  }

  public static String GCGetLastErrorMessage() {
    return gentlJNI.GCGetLastErrorMessage();
  }

  /**
   * The path is passed unchanged and the outcome comes back as a GCError. GCLibIsInited gives the
   * state as a plain boolean instead.
   */
  public static GCError GCInitLib(String im_path) {
    return GCError.swigToEnum(gentlJNI.GCInitLib(im_path));
  }

  public static GCError GCCloseLib() {
    return GCError.swigToEnum(gentlJNI.GCCloseLib());
  }

  public static boolean GCLibIsInited() {
    return gentlJNI.GCLibIsInited();
  }

  /**
   * Reads into the direct buffer at the given port address. The long result comes straight from
   * gentlJNI, and Java-side code never moves the buffer's position or limit.
   */
  public static long GCReadPort(PortHandle port_handle, long address, ByteBuffer buffer) {
    return gentlJNI.GCReadPort(port_handle.getValue(), address, checkDirect(buffer));
  }

  /**
   * Mirrors GCReadPort with the same direct-buffer rule. The buffer's position and limit are left
   * as the caller set them.
   */
  public static long GCWritePort(PortHandle port_handle, long address, ByteBuffer buffer) {
    return gentlJNI.GCWritePort(port_handle.getValue(), address, checkDirect(buffer));
  }

  public static String GCGetPortURL(PortHandle port_handle) {
    return gentlJNI.GCGetPortURL(port_handle.getValue());
  }

  public static int GCGetNumPortURLs(PortHandle port_handle) {
    return gentlJNI.GCGetNumPortURLs(port_handle.getValue());
  }

  /**
   * The URL is picked by a long index plus a URLInfoCommand converted with swigValue(). The buffer
   * must be direct.
   */
  public static long GCGetPortURLInfoBuffer(PortHandle port_handle, long index, URLInfoCommand info_cmd, ByteBuffer buffer) {
    return gentlJNI.GCGetPortURLInfoBuffer(port_handle.getValue(), index, info_cmd.swigValue(), checkDirect(buffer));
  }

  public static String GCGetPortURLInfoString(PortHandle port_handle, long index, URLInfoCommand info_cmd) {
    return gentlJNI.GCGetPortURLInfoString(port_handle.getValue(), index, info_cmd.swigValue());
  }

  public static int GCGetPortURLInfoInt32(PortHandle port_handle, long index, URLInfoCommand info_cmd) {
    return gentlJNI.GCGetPortURLInfoInt32(port_handle.getValue(), index, info_cmd.swigValue());
  }

  public static long GCGetPortURLInfoUint64(PortHandle port_handle, long index, URLInfoCommand info_cmd) {
    return gentlJNI.GCGetPortURLInfoUint64(port_handle.getValue(), index, info_cmd.swigValue());
  }

  public static String GCGetPortInfoString(PortHandle port_handle, PortInfoCommand info_cmd) {
    return gentlJNI.GCGetPortInfoString(port_handle.getValue(), info_cmd.swigValue());
  }

  public static boolean GCGetPortInfoBool(PortHandle port_handle, PortInfoCommand info_cmd) {
    return gentlJNI.GCGetPortInfoBool(port_handle.getValue(), info_cmd.swigValue());
  }

  /**
   * Every call builds a new EventHandle, so registering twice yields two distinct wrapper objects
   * even when their values match.
   */
  public static EventHandle GCRegisterEvent(DataStreamHandle data_stream_handle, EventType type) {
    return new EventHandle(gentlJNI.GCRegisterEvent(data_stream_handle.getValue(), type.swigValue()));
  }

  /**
   * Unregisters by stream and event type, not by the EventHandle that GCRegisterEvent returned.
   */
  public static GCError GCUnregisterEvent(DataStreamHandle data_stream_handle, EventType type) {
    return GCError.swigToEnum(gentlJNI.GCUnregisterEvent(data_stream_handle.getValue(), type.swigValue()));
  }

  /**
   * The timeout is passed as a long with no unit conversion. The result is wrapped in a new
   * NewBufferEvent built with true as its second argument.
   */
  public static NewBufferEvent EventNewBufferGetData(EventHandle event_handle, long timeout) {
    return new NewBufferEvent(gentlJNI.EventNewBufferGetData(event_handle.getValue(), timeout), true);
  }

  public static GCError EventKill(EventHandle event_handle) {
    return GCError.swigToEnum(gentlJNI.EventKill(event_handle.getValue()));
  }

  public static GCError EventFlush(EventHandle event_handle) {
    return GCError.swigToEnum(gentlJNI.EventFlush(event_handle.getValue()));
  }

  /**
   * The returned handle is the one that every TL method below takes, including TLClose.
   */
  public static TransportLayerHandle TLOpen() {
    return new TransportLayerHandle(gentlJNI.TLOpen());
  }

  public static GCError TLClose(TransportLayerHandle tlh) {
    return GCError.swigToEnum(gentlJNI.TLClose(tlh.getValue()));
  }

  public static int TLGetNumInterfaces(TransportLayerHandle tlh) {
    return gentlJNI.TLGetNumInterfaces(tlh.getValue());
  }

  /**
   * Maps a long index to an ID string; TLGetInterfaceInfoString and TLOpenInterface take that ID,
   * not the index.
   */
  public static String TLGetInterfaceID(TransportLayerHandle tlh, long iIndex) {
    return gentlJNI.TLGetInterfaceID(tlh.getValue(), iIndex);
  }

  public static String TLGetInterfaceInfoString(TransportLayerHandle tlh, InterfaceInfoCommand iInfoCmd, String iID) {
    return gentlJNI.TLGetInterfaceInfoString(tlh.getValue(), iInfoCmd.swigValue(), iID);
  }

  public static InterfaceHandle TLOpenInterface(TransportLayerHandle tlh, String iID) {
    return new InterfaceHandle(gentlJNI.TLOpenInterface(tlh.getValue(), iID));
  }

  public static boolean TLUpdateInterfaceList(TransportLayerHandle tlh, long iTimeout) {
    return gentlJNI.TLUpdateInterfaceList(tlh.getValue(), iTimeout);
  }

  /**
   * Builds a new StringList around the gentlJNI result with true as the second argument, the same
   * pattern as IFGetDeviceList and DevGetDataStreamList.
   */
  public static StringList TLGetInterfaceList(TransportLayerHandle tlh) {
    return new StringList(gentlJNI.TLGetInterfaceList(tlh.getValue()), true);
  }

  public static GCError IFClose(InterfaceHandle ifh) {
    return GCError.swigToEnum(gentlJNI.IFClose(ifh.getValue()));
  }

  public static String IFGetInfoString(InterfaceHandle ifh, InterfaceInfoCommand iInfoCmd) {
    return gentlJNI.IFGetInfoString(ifh.getValue(), iInfoCmd.swigValue());
  }

  public static int IFGetNumDevices(InterfaceHandle ifh) {
    return gentlJNI.IFGetNumDevices(ifh.getValue());
  }

  public static String IFGetDeviceID(InterfaceHandle ifh, long iIndex) {
    return gentlJNI.IFGetDeviceID(ifh.getValue(), iIndex);
  }

  public static String IFGetDeviceInfoString(InterfaceHandle ifh, DeviceInfoCommand iInfoCmd, String iID) {
    return gentlJNI.IFGetDeviceInfoString(ifh.getValue(), iInfoCmd.swigValue(), iID);
  }

  public static int IFGetDeviceInfoInt32(InterfaceHandle ifh, DeviceInfoCommand iInfoCmd, String iID) {
    return gentlJNI.IFGetDeviceInfoInt32(ifh.getValue(), iInfoCmd.swigValue(), iID);
  }

  /**
   * Java picks between this overload and the next by the type of the second argument. A
   * DeviceInfoCommand routes to IFGetDeviceInfoUint32__SWIG_0.
   */
  public static long IFGetDeviceInfoUint32(InterfaceHandle ifh, DeviceInfoCommand iInfoCmd, String iID) {
    return gentlJNI.IFGetDeviceInfoUint32__SWIG_0(ifh.getValue(), iInfoCmd.swigValue(), iID);
  }

  /**
   * Takes a raw long index, so no swigValue() conversion happens. An int literal such as 3 widens
   * to long and selects this overload.
   */
  public static long IFGetDeviceInfoUint32(InterfaceHandle ifh, long iIndex, String iID) {
    return gentlJNI.IFGetDeviceInfoUint32__SWIG_1(ifh.getValue(), iIndex, iID);
  }

  public static long IFGetDeviceInfoUint64(InterfaceHandle ifh, DeviceInfoCommand iInfoCmd, String iID) {
    return gentlJNI.IFGetDeviceInfoUint64(ifh.getValue(), iInfoCmd.swigValue(), iID);
  }

  /**
   * The access flags go through swigValue(). The returned DeviceHandle is what DevGetPort,
   * DevOpenDataStream, the DevGetInfo methods and DevClose take.
   */
  public static DeviceHandle IFOpenDevice(InterfaceHandle ifh, String iID, DeviceAccessFlags iOpenFlags) {
    return new DeviceHandle(gentlJNI.IFOpenDevice(ifh.getValue(), iID, iOpenFlags.swigValue()));
  }

  public static boolean IFUpdateDeviceList(InterfaceHandle ifh, long  iTimeout) {
    return gentlJNI.IFUpdateDeviceList(ifh.getValue(), iTimeout);
  }

  public static StringList IFGetDeviceList(InterfaceHandle ifh) {
    return new StringList(gentlJNI.IFGetDeviceList(ifh.getValue()), true);
  }

  /**
   * The PortHandle built here is the type that GCReadPort, GCWritePort and the GCGetPort queries
   * accept.
   */
  public static PortHandle DevGetPort(DeviceHandle device_handle) {
    return new PortHandle(gentlJNI.DevGetPort(device_handle.getValue()));
  }

  public static int DevGetNumDataStreams(DeviceHandle device_handle) {
    return gentlJNI.DevGetNumDataStreams(device_handle.getValue());
  }

  public static String DevGetDataStreamID(DeviceHandle device_handle, long index) {
    return gentlJNI.DevGetDataStreamID(device_handle.getValue(), index);
  }

  public static StringList DevGetDataStreamList(DeviceHandle device_handle) {
    return new StringList(gentlJNI.DevGetDataStreamList(device_handle.getValue()), true);
  }

  public static String DevGetInfoString(DeviceHandle device_handle, DeviceInfoCommand cmd) {
    return gentlJNI.DevGetInfoString(device_handle.getValue(), cmd.swigValue());
  }

  public static int DevGetInfoInt32(DeviceHandle device_handle, DeviceInfoCommand cmd) {
    return gentlJNI.DevGetInfoInt32(device_handle.getValue(), cmd.swigValue());
  }

  public static long DevGetInfoUint64(DeviceHandle device_handle, DeviceInfoCommand cmd) {
    return gentlJNI.DevGetInfoUint64(device_handle.getValue(), cmd.swigValue());
  }

  /**
   * Takes a stream ID string, such as one from DevGetDataStreamID or DevGetDataStreamList, not a
   * numeric index.
   */
  public static DataStreamHandle DevOpenDataStream(DeviceHandle device_handle, String data_stream_id) {
    return new DataStreamHandle(gentlJNI.DevOpenDataStream(device_handle.getValue(), data_stream_id));
  }

  public static GCError DevClose(DeviceHandle device_handle) {
    return GCError.swigToEnum(gentlJNI.DevClose(device_handle.getValue()));
  }

  /**
   * Arguments are evaluated left to right, so a non-direct buffer throws before a null user_data
   * can. With a direct buffer, a null user_data throws NullPointerException before gentlJNI is
   * reached. The UserData is passed as its int value.
   */
  public static BufferHandle DSAnnounceBuffer(DataStreamHandle data_stream_handle, ByteBuffer buffer, UserData user_data) {
    return new BufferHandle(gentlJNI.DSAnnounceBuffer(data_stream_handle.getValue(), checkDirect(buffer), user_data.getValue()));
  }

  /**
   * A size is passed here instead of a caller buffer, so no direct-buffer check applies.
   */
  public static BufferHandle DSAllocAndAnnounceBuffer(DataStreamHandle data_stream_handle, long size, UserData user_data) {
    return new BufferHandle(gentlJNI.DSAllocAndAnnounceBuffer(data_stream_handle.getValue(), size, user_data.getValue()));
  }

  public static GCError DSFlushQueue(DataStreamHandle data_stream_handle, AcqQueueType operation) {
    return GCError.swigToEnum(gentlJNI.DSFlushQueue(data_stream_handle.getValue(), operation.swigValue()));
  }

  /**
   * Start flags are converted with swigValue(), and num_to_acquire passes through as a long; the
   * outcome is a GCError.
   */
  public static GCError DSStartAcquisition(DataStreamHandle data_stream_handle, AcqStartFlags start_flags, long num_to_acquire) {
    return GCError.swigToEnum(gentlJNI.DSStartAcquisition(data_stream_handle.getValue(), start_flags.swigValue(), num_to_acquire));
  }

  public static GCError DSStopAcquisition(DataStreamHandle data_stream_handle, AcqStopFlags stop_flags) {
    return GCError.swigToEnum(gentlJNI.DSStopAcquisition(data_stream_handle.getValue(), stop_flags.swigValue()));
  }

  public static String DSGetInfoString(DataStreamHandle data_stream_handle, StreamInfoCommand cmd) {
    return gentlJNI.DSGetInfoString(data_stream_handle.getValue(), cmd.swigValue());
  }

  public static long DSGetInfoUint64(DataStreamHandle data_stream_handle, StreamInfoCommand cmd) {
    return gentlJNI.DSGetInfoUint64(data_stream_handle.getValue(), cmd.swigValue());
  }

  public static long DSGetInfoSize(DataStreamHandle data_stream_handle, StreamInfoCommand cmd) {
    return gentlJNI.DSGetInfoSize(data_stream_handle.getValue(), cmd.swigValue());
  }

  public static boolean DSGetInfoBool(DataStreamHandle data_stream_handle, StreamInfoCommand cmd) {
    return gentlJNI.DSGetInfoBool(data_stream_handle.getValue(), cmd.swigValue());
  }

  /**
   * Wraps the long looked up by index in a new BufferHandle, which fits the DSGetBuffer and
   * DSQueueBuffer calls.
   */
  public static BufferHandle DSGetBufferID(DataStreamHandle data_stream_handle, long index) {
    return new BufferHandle(gentlJNI.DSGetBufferID(data_stream_handle.getValue(), index));
  }

  public static GCError DSClose(DataStreamHandle data_stream_handle) {
    return GCError.swigToEnum(gentlJNI.DSClose(data_stream_handle.getValue()));
  }

  public static long DSGetNumBufferParts(DataStreamHandle data_stream_handle, BufferHandle buffer_handle) {
    return gentlJNI.DSGetNumBufferParts(data_stream_handle.getValue(), buffer_handle.getValue());
  }

  /**
   * The part command is a raw int, not an enum, so the caller supplies the number and nothing here
   * checks it. The same holds for DSGetBufferPartInfoUint64.
   */
  public static long DSGetBufferPartInfoSize(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, long part_index, int cmd) {
    return gentlJNI.DSGetBufferPartInfoSize(data_stream_handle.getValue(), buffer_handle.getValue(), part_index, cmd);
  }

  public static long DSGetBufferPartInfoUint64(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, long part_index, int cmd) {
    return gentlJNI.DSGetBufferPartInfoUint64(data_stream_handle.getValue(), buffer_handle.getValue(), part_index, cmd);
  }

  /**
   * Both the buffer handle and the stream handle are unwrapped for each call. The part index
   * passes through as a long.
   */
  public static long DSGetBufferPartDataOffset(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, long part_index) {
    return gentlJNI.DSGetBufferPartDataOffset(data_stream_handle.getValue(), buffer_handle.getValue(), part_index);
  }

  /**
   * Wraps the returned int in UserData, the type given to DSAnnounceBuffer. isValid() on the
   * result is false exactly when that int is 0.
   */
  public static UserData DSRevokeBuffer(DataStreamHandle data_stream_handle, BufferHandle buffer_handle) {
    return new UserData(gentlJNI.DSRevokeBuffer(data_stream_handle.getValue(), buffer_handle.getValue()));
  }

  /**
   * Same unwrapping and UserData wrapping as DSRevokeBuffer, routed to a separate gentlJNI entry
   * point.
   */
  public static UserData DSRevokeProducerAllocatedBuffer(DataStreamHandle data_stream_handle, BufferHandle buffer_handle) {
    return new UserData(gentlJNI.DSRevokeProducerAllocatedBuffer(data_stream_handle.getValue(), buffer_handle.getValue()));
  }

  /**
   * The two overloads map to separate gentlJNI entry points. This one forwards the in_queue flag.
   */
  public static GCError DSQueueBuffer(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, boolean in_queue) {
    return GCError.swigToEnum(gentlJNI.DSQueueBuffer__SWIG_0(data_stream_handle.getValue(), buffer_handle.getValue(), in_queue));
  }

  /**
   * Passes no in_queue flag, so any default for it is decided inside
   * gentlJNI.DSQueueBuffer__SWIG_1.
   */
  public static GCError DSQueueBuffer(DataStreamHandle data_stream_handle, BufferHandle buffer_handle) {
    return GCError.swigToEnum(gentlJNI.DSQueueBuffer__SWIG_1(data_stream_handle.getValue(), buffer_handle.getValue()));
  }

  public static boolean DSGetBufferInfoBool(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, BufferInfoCommand cmd) {
    return gentlJNI.DSGetBufferInfoBool(data_stream_handle.getValue(), buffer_handle.getValue(), cmd.swigValue());
  }

  public static String DSGetBufferInfoString(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, BufferInfoCommand cmd) {
    return gentlJNI.DSGetBufferInfoString(data_stream_handle.getValue(), buffer_handle.getValue(), cmd.swigValue());
  }

  public static int DSGetBufferInfoInt32(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, BufferInfoCommand cmd) {
    return gentlJNI.DSGetBufferInfoInt32(data_stream_handle.getValue(), buffer_handle.getValue(), cmd.swigValue());
  }

  public static long DSGetBufferInfoUint64(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, BufferInfoCommand cmd) {
    return gentlJNI.DSGetBufferInfoUint64(data_stream_handle.getValue(), buffer_handle.getValue(), cmd.swigValue());
  }

  public static long DSGetBufferInfoSize(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, BufferInfoCommand cmd) {
    return gentlJNI.DSGetBufferInfoSize(data_stream_handle.getValue(), buffer_handle.getValue(), cmd.swigValue());
  }

  /**
   * Returns an int, unlike the long returned by the size and Uint64 variants.
   */
  public static int DSGetBufferInfoPtr(DataStreamHandle data_stream_handle, BufferHandle buffer_handle, BufferInfoCommand cmd) {
    return gentlJNI.DSGetBufferInfoPtr(data_stream_handle.getValue(), buffer_handle.getValue(), cmd.swigValue());
  }

  /**
   * Passes the flag straight to gentlJNI; nothing in this class reads it back.
   */
  public static void enableTracing(boolean value) {
    gentlJNI.enableTracing(value);
  }

}
