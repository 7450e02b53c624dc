/*
 * Declares the Java half of a JNI binding to a GenTL transport-layer API; every member is a static
 * native method, so the class has no fields and no Java logic. Three kinds of entry point sit side
 * by side: getters that return native constant values, flat functions that pass GenTL handles as
 * ints, and object methods that take a native address as a long together with its Java wrapper.
 * The object constructors form a parent chain, since each takes the address and wrapper of the
 * object above it: GenTLProducer, TransportLayer, TLInterface, Device, DataStream, then Buffer.
 * Calling any method before a library exporting the matching symbols is loaded throws
 * UnsatisfiedLinkError.
 */
package org.talrevia.gentl;

import java.nio.ByteBuffer;

/**
 * No constructor is declared, so Java supplies a default one, but an instance is never needed
 * because every member is static and is called through the class name.
 */
public class gentlJNI {
  /**
   * The symbol name JNI looks up is Java_, then the package and class path, then the method name,
   * with each underscore in the Java name escaped as _1. For example, StringList_size binds to
   * Java_org_talrevia_gentl_gentlJNI_StringList_1size. Any rename here must be matched on the
   * native side.
   */
  public final static native long new_StringList__SWIG_0();
  /**
   * The __SWIG_0 and __SWIG_1 suffixes give two native overloads distinct Java names. Under the
   * escaping rule above, each underscore in the suffix also becomes _1, so new_StringList__SWIG_1
   * binds to Java_org_talrevia_gentl_gentlJNI_new_1StringList_1_1SWIG_11. This overload takes one
   * long and the other takes nothing.
   */
  public final static native long new_StringList__SWIG_1(long jarg1);
  /**
   * Most methods named Type_member act on one native object: jarg1 is that object's address held
   * in a Java long, and jarg1_ is its Java wrapper. Passing the wrapper as an argument keeps it
   * reachable for the whole native call, so the garbage collector cannot reclaim it while native
   * code still works on the address. Counts such as size and capacity come back as long, which
   * holds unsigned 32-bit values that an int would turn negative.
   */
  public final static native long StringList_size(long jarg1, StringList jarg1_);
  public final static native long StringList_capacity(long jarg1, StringList jarg1_);
  /**
   * The requested capacity is a long, matching the type that size and capacity return.
   */
  public final static native void StringList_reserve(long jarg1, StringList jarg1_, long jarg2);
  public final static native boolean StringList_isEmpty(long jarg1, StringList jarg1_);
  public final static native void StringList_clear(long jarg1, StringList jarg1_);
  public final static native void StringList_add(long jarg1, StringList jarg1_, String jarg2);
  /**
   * get and set take the index as an int while size returns a long, so a loop bound read from size
   * must be narrowed to int before it is used as an index; for a list of 5 entries the valid
   * indexes run 0 to 4.
   */
  public final static native String StringList_get(long jarg1, StringList jarg1_, int jarg2);
  public final static native void StringList_set(long jarg1, StringList jarg1_, int jarg2, String jarg3);
  /**
   * delete_StringList takes only the address and no wrapper, unlike the member methods above;
   * every delete_ method in this class has that same single-long shape.
   */
  public final static native void delete_StringList(long jarg1);
  /**
   * StdErrRedirectStart and StdErrRedirectStop form a pair: Start takes and returns nothing and
   * only Stop returns a String, so whatever the pair produces reaches Java only through Stop,
   * which therefore has to run after Start.
   */
  public final static native void StdErrRedirectStart();
  public final static native String StdErrRedirectStop();
  /**
   * NewBufferEvent has only getters here, both returning int; Java can create and delete it
   * through new_NewBufferEvent and delete_NewBufferEvent but cannot set its fields through this
   * class.
   */
  public final static native int NewBufferEvent_BufferHandle_get(long jarg1, NewBufferEvent jarg1_);
  public final static native int NewBufferEvent_userData_get(long jarg1, NewBufferEvent jarg1_);
  public final static native long new_NewBufferEvent();
  public final static native void delete_NewBufferEvent(long jarg1);
  /**
   * Each _get method takes no arguments and returns an int read from native code, so no numeric
   * value is written on the Java side and each one follows whatever the native definition holds.
   * The flat functions further down also return int, so results such as those from GCInitLib can
   * be compared directly with GC_ERR_SUCCESS_get() and the other GC_ERR_ values.
   */
  public final static native int GC_ERR_SUCCESS_get();
  public final static native int GC_ERR_ERROR_get();
  public final static native int GC_ERR_NOT_INITIALIZED_get();
  public final static native int GC_ERR_NOT_IMPLEMENTED_get();
  public final static native int GC_ERR_RESOURCE_IN_USE_get();
  public final static native int GC_ERR_ACCESS_DENIED_get();
  public final static native int GC_ERR_INVALID_HANDLE_get();
  public final static native int GC_ERR_INVALID_ID_get();
  public final static native int GC_ERR_NO_DATA_get();
  public final static native int GC_ERR_INVALID_PARAMETER_get();
  public final static native int GC_ERR_IO_get();
  public final static native int GC_ERR_TIMEOUT_get();
  public final static native int GC_ERR_ABORT_get();
  public final static native int GC_ERR_INVALID_BUFFER_get();
  public final static native int GC_ERR_NOT_AVAILABLE_get();
  public final static native int GC_ERR_INVALID_ADDRESS_get();
  public final static native int GC_ERR_BUFFER_TOO_SMALL_get();
  public final static native int GC_ERR_INVALID_INDEX_get();
  public final static native int GC_ERR_PARSING_CHUNK_DATA_get();
  public final static native int GC_ERR_INVALID_VALUE_get();
  public final static native int GC_ERR_RESOURCE_EXHAUSTED_get();
  public final static native int GC_ERR_OUT_OF_MEMORY_get();
  public final static native int GC_ERR_BUSY_get();
  public final static native int GC_ERR_CUSTOM_ID_get();
  /**
   * TL_INFO_ values are ints of the kind the flat library-level getters GCGetInfoString,
   * GCGetInfoInt32 and GCGetInfoUInt32 take as their only argument.
   */
  public final static native int TL_INFO_ID_get();
  public final static native int TL_INFO_VENDOR_get();
  public final static native int TL_INFO_MODEL_get();
  public final static native int TL_INFO_VERSION_get();
  public final static native int TL_INFO_TLTYPE_get();
  public final static native int TL_INFO_NAME_get();
  public final static native int TL_INFO_PATHNAME_get();
  public final static native int TL_INFO_DISPLAYNAME_get();
  public final static native int TL_INFO_CHAR_ENCODING_get();
  public final static native int TL_INFO_GENTL_VER_MAJOR_get();
  public final static native int TL_INFO_GENTL_VER_MINOR_get();
  public final static native int TL_INFO_CUSTOM_ID_get();
  /**
   * INTERFACE_INFO_ values fit the int id argument of IFGetInfoString, TLGetInterfaceInfoString
   * and TLInterface_getInfoString.
   */
  public final static native int INTERFACE_INFO_ID_get();
  public final static native int INTERFACE_INFO_DISPLAYNAME_get();
  public final static native int INTERFACE_INFO_TLTYPE_get();
  public final static native int INTERFACE_INFO_CUSTOM_ID_get();
  /**
   * DEVICE_ACCESS_ values are ints of the kind passed as the third argument of IFOpenDevice and of
   * DeviceInfo_open. They are a separate set from the DEVICE_ACCESS_STATUS_ values below; each
   * value comes from its own getter, so a shared word such as READONLY in two names says nothing
   * about whether the two numbers are equal.
   */
  public final static native int DEVICE_ACCESS_UNKNOWN_get();
  public final static native int DEVICE_ACCESS_NONE_get();
  public final static native int DEVICE_ACCESS_READONLY_get();
  public final static native int DEVICE_ACCESS_CONTROL_get();
  public final static native int DEVICE_ACCESS_EXCLUSIVE_get();
  public final static native int DEVICE_ACCESS_CUSTOM_ID_get();
  /**
   * DEVICE_ACCESS_STATUS_ values are of the kind returned as int by Device_getAccessStatus and
   * DeviceInfo_getAccessStatus, and are what those results should be compared against.
   */
  public final static native int DEVICE_ACCESS_STATUS_UNKNOWN_get();
  public final static native int DEVICE_ACCESS_STATUS_READWRITE_get();
  public final static native int DEVICE_ACCESS_STATUS_READONLY_get();
  public final static native int DEVICE_ACCESS_STATUS_NOACCESS_get();
  public final static native int DEVICE_ACCESS_STATUS_BUSY_get();
  public final static native int DEVICE_ACCESS_STATUS_OPEN_READWRITE_get();
  public final static native int DEVICE_ACCESS_STATUS_OPEN_READ_get();
  public final static native int DEVICE_ACCESS_STATUS_CUSTOM_ID_get();
  /**
   * DEVICE_INFO_ ids fit the int id argument of the device info getters, both the flat DevGetInfo
   * and IFGetDeviceInfo functions and the Device and DeviceInfo getInfoString methods.
   */
  public final static native int DEVICE_INFO_ID_get();
  public final static native int DEVICE_INFO_VENDOR_get();
  public final static native int DEVICE_INFO_MODEL_get();
  public final static native int DEVICE_INFO_TLTYPE_get();
  public final static native int DEVICE_INFO_DISPLAYNAME_get();
  public final static native int DEVICE_INFO_ACCESS_STATUS_get();
  public final static native int DEVICE_INFO_USER_DEFINED_NAME_get();
  public final static native int DEVICE_INFO_SERIAL_NUMBER_get();
  public final static native int DEVICE_INFO_VERSION_get();
  public final static native int DEVICE_INFO_TIMESTAMP_FREQUENCY_get();
  public final static native int DEVICE_INFO_CUSTOM_ID_get();
  /**
   * ACQ_STOP_FLAGS_ and ACQ_START_FLAGS_ values are ints of the kind taken as the flag argument of
   * DSStopAcquisition, DSStartAcquisition and their DataStream counterparts.
   */
  public final static native int ACQ_STOP_FLAGS_DEFAULT_get();
  public final static native int ACQ_STOP_FLAGS_KILL_get();
  public final static native int ACQ_STOP_FLAGS_CUSTOM_ID_get();
  public final static native int ACQ_START_FLAGS_DEFAULT_get();
  public final static native int ACQ_START_FLAGS_CUSTOM_ID_get();
  /**
   * ACQ_QUEUE_ values fit the int second argument of DSFlushQueue and DataStream_flushQueue.
   */
  public final static native int ACQ_QUEUE_INPUT_TO_OUTPUT_get();
  public final static native int ACQ_QUEUE_OUTPUT_DISCARD_get();
  public final static native int ACQ_QUEUE_ALL_TO_INPUT_get();
  public final static native int ACQ_QUEUE_UNQUEUED_TO_INPUT_get();
  public final static native int ACQ_QUEUE_ALL_DISCARD_get();
  public final static native int ACQ_QUEUE_CUSTOM_ID_get();
  /**
   * STREAM_INFO_ ids fit the int id argument of the DSGetInfo functions and the DataStream getInfo
   * methods; the named DataStream getters such as getNumDelivered cover several of them without an
   * id.
   */
  public final static native int STREAM_INFO_ID_get();
  public final static native int STREAM_INFO_NUM_DELIVERED_get();
  public final static native int STREAM_INFO_NUM_UNDERRUN_get();
  public final static native int STREAM_INFO_NUM_ANNOUNCED_get();
  public final static native int STREAM_INFO_NUM_QUEUED_get();
  public final static native int STREAM_INFO_NUM_AWAIT_DELIVERY_get();
  public final static native int STREAM_INFO_NUM_STARTED_get();
  public final static native int STREAM_INFO_PAYLOAD_SIZE_get();
  public final static native int STREAM_INFO_IS_GRABBING_get();
  public final static native int STREAM_INFO_DEFINES_PAYLOADSIZE_get();
  public final static native int STREAM_INFO_TLTYPE_get();
  public final static native int STREAM_INFO_NUM_CHUNKS_MAX_get();
  public final static native int STREAM_INFO_BUF_ANNOUNCE_MIN_get();
  public final static native int STREAM_INFO_BUF_ALIGNMENT_get();
  public final static native int STREAM_INFO_CUSTOM_ID_get();
  /**
   * BUFFER_INFO_ ids fit the last int argument of the DSGetBufferInfo functions and of the Buffer
   * getInfo methods. One id space is read through several typed getters, so the caller picks the
   * getter whose Java return type fits the item being read.
   */
  public final static native int BUFFER_INFO_BASE_get();
  public final static native int BUFFER_INFO_SIZE_get();
  public final static native int BUFFER_INFO_USER_PTR_get();
  public final static native int BUFFER_INFO_TIMESTAMP_get();
  public final static native int BUFFER_INFO_NEW_DATA_get();
  public final static native int BUFFER_INFO_IS_QUEUED_get();
  public final static native int BUFFER_INFO_IS_ACQUIRING_get();
  public final static native int BUFFER_INFO_IS_INCOMPLETE_get();
  public final static native int BUFFER_INFO_TLTYPE_get();
  public final static native int BUFFER_INFO_SIZE_FILLED_get();
  public final static native int BUFFER_INFO_WIDTH_get();
  public final static native int BUFFER_INFO_HEIGHT_get();
  public final static native int BUFFER_INFO_XOFFSET_get();
  public final static native int BUFFER_INFO_YOFFSET_get();
  public final static native int BUFFER_INFO_XPADDING_get();
  public final static native int BUFFER_INFO_YPADDING_get();
  public final static native int BUFFER_INFO_FRAMEID_get();
  public final static native int BUFFER_INFO_IMAGEPRESENT_get();
  public final static native int BUFFER_INFO_IMAGEOFFSET_get();
  public final static native int BUFFER_INFO_PAYLOADTYPE_get();
  public final static native int BUFFER_INFO_PIXELFORMAT_get();
  public final static native int BUFFER_INFO_PIXELFORMAT_NAMESPACE_get();
  public final static native int BUFFER_INFO_DELIVERED_IMAGEHEIGHT_get();
  public final static native int BUFFER_INFO_DELIVERED_CHUNKPAYLOADSIZE_get();
  public final static native int BUFFER_INFO_CHUNKLAYOUTID_get();
  public final static native int BUFFER_INFO_FILENAME_get();
  public final static native int BUFFER_INFO_PIXEL_ENDIANNESS_get();
  public final static native int BUFFER_INFO_DATA_SIZE_get();
  public final static native int BUFFER_INFO_TIMESTAMP_NS_get();
  public final static native int BUFFER_INFO_DATA_LARGER_THAN_BUFFER_get();
  public final static native int BUFFER_INFO_CONTAINS_CHUNKDATA_get();
  public final static native int BUFFER_INFO_CUSTOM_ID_get();
  /**
   * BUFFER_PART_INFO_ ids fit the trailing int of DSGetBufferPartInfoSize,
   * DSGetBufferPartInfoUint64 and the matching Buffer methods, which also take the part index as a
   * long.
   */
  public final static native int BUFFER_PART_INFO_BASE_get();
  public final static native int BUFFER_PART_INFO_DATA_SIZE_get();
  public final static native int BUFFER_PART_INFO_DATA_TYPE_get();
  public final static native int BUFFER_PART_INFO_DATA_FORMAT_get();
  public final static native int BUFFER_PART_INFO_DATA_FORMAT_NAMESPACE_get();
  public final static native int BUFFER_PART_INFO_WIDTH_get();
  public final static native int BUFFER_PART_INFO_HEIGHT_get();
  public final static native int BUFFER_PART_INFO_XOFFSET_get();
  public final static native int BUFFER_PART_INFO_YOFFSET_get();
  public final static native int BUFFER_PART_INFO_XPADDING_get();
  public final static native int BUFFER_PART_INFO_SOURCE_ID_get();
  public final static native int BUFFER_PART_INFO_DELIVERED_IMAGEHEIGHT_get();
  public final static native int BUFFER_PART_INFO_CUSTOM_ID_get();
  /**
   * PAYLOAD_TYPE_ values are ints of the kind Buffer_getPayloadType returns.
   */
  public final static native int PAYLOAD_TYPE_UNKNOWN_get();
  public final static native int PAYLOAD_TYPE_IMAGE_get();
  public final static native int PAYLOAD_TYPE_RAW_DATA_get();
  public final static native int PAYLOAD_TYPE_FILE_get();
  public final static native int PAYLOAD_TYPE_CHUNK_DATA_get();
  public final static native int PAYLOAD_TYPE_JPEG_get();
  public final static native int PAYLOAD_TYPE_JPEG2000_get();
  public final static native int PAYLOAD_TYPE_H264_get();
  public final static native int PAYLOAD_TYPE_CHUNK_ONLY_get();
  public final static native int PAYLOAD_TYPE_DEVICE_SPECIFIC_get();
  public final static native int PAYLOAD_TYPE_MULTI_PART_get();
  public final static native int PAYLOAD_TYPE_CUSTOM_ID_get();
  /**
   * PIXELFORMAT_NAMESPACE_ values are of the kind Buffer_getPartDataFormatNamespace returns as
   * int.
   */
  public final static native int PIXELFORMAT_NAMESPACE_UNKNOWN_get();
  public final static native int PIXELFORMAT_NAMESPACE_GEV_get();
  public final static native int PIXELFORMAT_NAMESPACE_IIDC_get();
  public final static native int PIXELFORMAT_NAMESPACE_PFNC_16BIT_get();
  public final static native int PIXELFORMAT_NAMESPACE_PFNC_32BIT_get();
  public final static native int PIXELFORMAT_NAMESPACE_CUSTOM_ID_get();
  public final static native int PIXELENDIANNESS_UNKNOWN_get();
  public final static native int PIXELENDIANNESS_LITTLE_get();
  public final static native int PIXELENDIANNESS_BIG_get();
  /**
   * PART_DATATYPE_ values are of the kind Buffer_getPartDataType returns as int.
   */
  public final static native int PART_DATATYPE_UNKNOWN_get();
  public final static native int PART_DATATYPE_2D_IMAGE_get();
  public final static native int PART_DATATYPE_2D_PLANE_BIPLANAR_get();
  public final static native int PART_DATATYPE_2D_PLANE_TRIPLANAR_get();
  public final static native int PART_DATATYPE_2D_PLANE_QUADPLANAR_get();
  public final static native int PART_DATATYPE_3D_IMAGE_get();
  public final static native int PART_DATATYPE_3D_PLANE_BIPLANAR_get();
  public final static native int PART_DATATYPE_3D_PLANE_TRIPLANAR_get();
  public final static native int PART_DATATYPE_3D_PLANE_QUADPLANAR_get();
  public final static native int PART_DATATYPE_CONFIDENCE_MAP_get();
  public final static native int PART_DATATYPE_CUSTOM_ID_get();
  /**
   * PORT_INFO_ ids fit the int id argument of GCGetPortInfoString, GCGetPortInfoBool and the Port
   * getPortInfo methods; the named Port getters such as isLittleEndian read several of them
   * without an id.
   */
  public final static native int PORT_INFO_ID_get();
  public final static native int PORT_INFO_VENDOR_get();
  public final static native int PORT_INFO_MODEL_get();
  public final static native int PORT_INFO_TLTYPE_get();
  public final static native int PORT_INFO_MODULE_get();
  public final static native int PORT_INFO_LITTLE_ENDIAN_get();
  public final static native int PORT_INFO_BIG_ENDIAN_get();
  public final static native int PORT_INFO_ACCESS_READ_get();
  public final static native int PORT_INFO_ACCESS_WRITE_get();
  public final static native int PORT_INFO_ACCESS_NA_get();
  public final static native int PORT_INFO_ACCESS_NI_get();
  public final static native int PORT_INFO_VERSION_get();
  public final static native int PORT_INFO_PORTNAME_get();
  public final static native int PORT_INFO_CUSTOM_ID_get();
  /**
   * URL_SCHEME_ values are of the kind Port_getScheme returns as int.
   */
  public final static native int URL_SCHEME_LOCAL_get();
  public final static native int URL_SCHEME_HTTP_get();
  public final static native int URL_SCHEME_FILE_get();
  public final static native int URL_SCHEME_CUSTOM_ID_get();
  /**
   * URL_INFO_ ids fit the int id argument of the GCGetPortURLInfo functions and the Port
   * getURLInfo methods, which also take the URL index as a long.
   */
  public final static native int URL_INFO_URL_get();
  public final static native int URL_INFO_SCHEMA_VER_MAJOR_get();
  public final static native int URL_INFO_SCHEMA_VER_MINOR_get();
  public final static native int URL_INFO_FILE_VER_MAJOR_get();
  public final static native int URL_INFO_FILE_VER_MINOR_get();
  public final static native int URL_INFO_FILE_VER_SUBMINOR_get();
  public final static native int URL_INFO_FILE_SHA1_HASH_get();
  public final static native int URL_INFO_FILE_REGISTER_ADDRESS_get();
  public final static native int URL_INFO_FILE_SIZE_get();
  public final static native int URL_INFO_SCHEME_get();
  public final static native int URL_INFO_FILENAME_get();
  public final static native int URL_INFO_CUSTOM_ID_get();
  /**
   * EVENT_ values of the first kind fit the second int argument of GCRegisterEvent and
   * GCUnregisterEvent.
   */
  public final static native int EVENT_ERROR_get();
  public final static native int EVENT_NEW_BUFFER_get();
  public final static native int EVENT_FEATURE_INVALIDATE_get();
  public final static native int EVENT_FEATURE_CHANGE_get();
  public final static native int EVENT_REMOTE_DEVICE_get();
  public final static native int EVENT_MODULE_get();
  public final static native int EVENT_CUSTOM_ID_get();
  public final static native int EVENT_EVENT_TYPE_get();
  public final static native int EVENT_NUM_IN_QUEUE_get();
  public final static native int EVENT_NUM_FIRED_get();
  public final static native int EVENT_SIZE_MAX_get();
  public final static native int EVENT_INFO_DATA_SIZE_MAX_get();
  public final static native int EVENT_INFO_CUSTOM_ID_get();
  public final static native int EVENT_DATA_ID_get();
  public final static native int EVENT_DATA_VALUE_get();
  public final static native int EVENT_DATA_NUMID_get();
  public final static native int EVENT_DATA_CUSTOM_ID_get();
  /**
   * From here to DSGetBufferInfoPtr the functions pass GenTL handles as Java ints and return plain
   * Java values; none takes a wrapper object, so this flat layer can be used without building any
   * of the wrapper objects. GCGetInfoString, GCGetInfoInt32 and GCGetInfoUInt32 read one
   * library-level item chosen by the int id, each in a different Java shape.
   */
  public final static native String GCGetInfoString(int jarg1);
  public final static native int GCGetInfoInt32(int jarg1);
  /**
   * A 32-bit unsigned result arrives as a long because a Java int would show values above
   * 2147483647 as negative; for example 3000000000 stays 3000000000 in the long instead of reading
   * as -1294967296.
   */
  public final static native long GCGetInfoUInt32(int jarg1);
  /**
   * Both take no arguments, so what they report comes from state held on the native side rather
   * than from anything passed in.
   */
  public final static native int GCGetLastError();
  public final static native String GCGetLastErrorMessage();
  /**
   * GCInitLib takes a String and returns an int status; GCLibIsInited reports the state as a
   * boolean without calling GCInitLib again, and GCCloseLib also returns an int status.
   */
  public final static native int GCInitLib(String jarg1);
  public final static native int GCCloseLib();
  public final static native boolean GCLibIsInited();
  /**
   * Port data moves through a java.nio.ByteBuffer rather than a byte array, and the port address
   * is a 64-bit long; each call also returns a long.
   */
  public final static native long GCReadPort(int jarg1, long jarg2, ByteBuffer jarg3);
  public final static native long GCWritePort(int jarg1, long jarg2, ByteBuffer jarg3);
  public final static native String GCGetPortURL(int jarg1);
  public final static native int GCGetNumPortURLs(int jarg1);
  /**
   * Argument order differs between the layers: here the int id comes before the ByteBuffer, while
   * Port_getURLInfoBuffer takes the ByteBuffer before the int id, so a call moved from one to the
   * other must swap them.
   */
  public final static native long GCGetPortURLInfoBuffer(int jarg1, long jarg2, int jarg3, ByteBuffer jarg4);
  public final static native String GCGetPortURLInfoString(int jarg1, long jarg2, int jarg3);
  public final static native int GCGetPortURLInfoInt32(int jarg1, long jarg2, int jarg3);
  /**
   * 64-bit unsigned results arrive in a signed long, so any value at or above 2 to the 63rd reads
   * as negative; for example 2 to the 64th minus 1 reads as -1. Use Long.toUnsignedString or
   * Long.compareUnsigned wherever such values can occur.
   */
  public final static native long GCGetPortURLInfoUint64(int jarg1, long jarg2, int jarg3);
  public final static native String GCGetPortInfoString(int jarg1, int jarg2);
  public final static native boolean GCGetPortInfoBool(int jarg1, int jarg2);
  /**
   * Both take a handle and an EVENT_ type value and return an int status.
   */
  public final static native int GCRegisterEvent(int jarg1, int jarg2);
  public final static native int GCUnregisterEvent(int jarg1, int jarg2);
  public final static native long EventNewBufferGetData(int jarg1, long jarg2);
  public final static native int EventKill(int jarg1);
  public final static native int EventFlush(int jarg1);
  /**
   * The handle chain runs through these signatures: TLOpen returns an int, TLOpenInterface takes
   * it with a String id and returns another int, IFOpenDevice takes that with an id and an access
   * value, and DevOpenDataStream takes the device int with an id. The ids come from
   * TLGetInterfaceID, IFGetDeviceID and DevGetDataStreamID, which take the parent handle and a
   * long index, so index 0 names the first entry.
   */
  public final static native int TLOpen();
  public final static native int TLClose(int jarg1);
  public final static native int TLGetNumInterfaces(int jarg1);
  public final static native String TLGetInterfaceID(int jarg1, long jarg2);
  public final static native String TLGetInterfaceInfoString(int jarg1, int jarg2, String jarg3);
  public final static native int TLOpenInterface(int jarg1, String jarg2);
  /**
   * The update call takes the handle and a long and answers with a boolean, while
   * TLGetInterfaceList returns a bare long; the flat layer has no Java list type of its own.
   */
  public final static native boolean TLUpdateInterfaceList(int jarg1, long jarg2);
  public final static native long TLGetInterfaceList(int jarg1);
  public final static native int IFClose(int jarg1);
  public final static native String IFGetInfoString(int jarg1, int jarg2);
  public final static native int IFGetNumDevices(int jarg1);
  public final static native String IFGetDeviceID(int jarg1, long jarg2);
  public final static native String IFGetDeviceInfoString(int jarg1, int jarg2, String jarg3);
  public final static native int IFGetDeviceInfoInt32(int jarg1, int jarg2, String jarg3);
  /**
   * The two overloads differ only in the type of their second argument, int in __SWIG_0 and long
   * in __SWIG_1; both return the unsigned 32-bit value in a long.
   */
  public final static native long IFGetDeviceInfoUint32__SWIG_0(int jarg1, int jarg2, String jarg3);
  public final static native long IFGetDeviceInfoUint32__SWIG_1(int jarg1, long jarg2, String jarg3);
  public final static native long IFGetDeviceInfoUint64(int jarg1, int jarg2, String jarg3);
  /**
   * The third int is an access value of the DEVICE_ACCESS_ kind.
   */
  public final static native int IFOpenDevice(int jarg1, String jarg2, int jarg3);
  public final static native boolean IFUpdateDeviceList(int jarg1, long jarg2);
  public final static native long IFGetDeviceList(int jarg1);
  /**
   * DevGetPort returns an int handle, of the same type the GCReadPort, GCWritePort and other GC
   * port functions take first.
   */
  public final static native int DevGetPort(int jarg1);
  public final static native int DevGetNumDataStreams(int jarg1);
  public final static native String DevGetDataStreamID(int jarg1, long jarg2);
  public final static native long DevGetDataStreamList(int jarg1);
  public final static native String DevGetInfoString(int jarg1, int jarg2);
  public final static native int DevGetInfoInt32(int jarg1, int jarg2);
  public final static native long DevGetInfoUint64(int jarg1, int jarg2);
  public final static native int DevOpenDataStream(int jarg1, String jarg2);
  public final static native int DevClose(int jarg1);
  /**
   * Two ways to add a buffer to a stream: DSAnnounceBuffer hands memory over as a ByteBuffer,
   * while DSAllocAndAnnounceBuffer passes only a long size. Both take a trailing int and return an
   * int.
   */
  public final static native int DSAnnounceBuffer(int jarg1, ByteBuffer jarg2, int jarg3);
  public final static native int DSAllocAndAnnounceBuffer(int jarg1, long jarg2, int jarg3);
  public final static native int DSFlushQueue(int jarg1, int jarg2);
  /**
   * Start takes a flag int of the ACQ_START_FLAGS_ kind and a long count, while stop takes only a
   * flag of the ACQ_STOP_FLAGS_ kind.
   */
  public final static native int DSStartAcquisition(int jarg1, int jarg2, long jarg3);
  public final static native int DSStopAcquisition(int jarg1, int jarg2);
  public final static native String DSGetInfoString(int jarg1, int jarg2);
  public final static native long DSGetInfoUint64(int jarg1, int jarg2);
  /**
   * Size-typed results come back as long, as do the Uint64 ones, so both follow the unsigned
   * reading rules given above.
   */
  public final static native long DSGetInfoSize(int jarg1, int jarg2);
  public final static native boolean DSGetInfoBool(int jarg1, int jarg2);
  /**
   * DSGetBufferID takes the stream handle and a long index and returns an int buffer handle for
   * use as the second argument of the DSGetBuffer and DSQueueBuffer functions.
   */
  public final static native int DSGetBufferID(int jarg1, long jarg2);
  public final static native int DSClose(int jarg1);
  /**
   * Part counts come back as long and part indexes are passed as long, so a loop over parts can
   * use the count as its bound without narrowing.
   */
  public final static native long DSGetNumBufferParts(int jarg1, int jarg2);
  public final static native long DSGetBufferPartInfoSize(int jarg1, int jarg2, long jarg3, int jarg4);
  public final static native long DSGetBufferPartInfoUint64(int jarg1, int jarg2, long jarg3, int jarg4);
  public final static native long DSGetBufferPartDataOffset(int jarg1, int jarg2, long jarg3);
  public final static native int DSRevokeBuffer(int jarg1, int jarg2);
  public final static native int DSRevokeProducerAllocatedBuffer(int jarg1, int jarg2);
  /**
   * The two queue overloads differ only in the trailing boolean, which __SWIG_1 leaves out.
   */
  public final static native int DSQueueBuffer__SWIG_0(int jarg1, int jarg2, boolean jarg3);
  public final static native int DSQueueBuffer__SWIG_1(int jarg1, int jarg2);
  public final static native boolean DSGetBufferInfoBool(int jarg1, int jarg2, int jarg3);
  public final static native String DSGetBufferInfoString(int jarg1, int jarg2, int jarg3);
  public final static native int DSGetBufferInfoInt32(int jarg1, int jarg2, int jarg3);
  public final static native long DSGetBufferInfoUint64(int jarg1, int jarg2, int jarg3);
  public final static native long DSGetBufferInfoSize(int jarg1, int jarg2, int jarg3);
  public final static native int DSGetBufferInfoPtr(int jarg1, int jarg2, int jarg3);
  /**
   * InterfaceInfoList mirrors StringList, except that add and set take each element as a long
   * address followed by its InterfaceInfo wrapper, keeping that wrapper reachable during the call.
   */
  public final static native long new_InterfaceInfoList__SWIG_0();
  public final static native long new_InterfaceInfoList__SWIG_1(long jarg1);
  public final static native long InterfaceInfoList_size(long jarg1, InterfaceInfoList jarg1_);
  public final static native long InterfaceInfoList_capacity(long jarg1, InterfaceInfoList jarg1_);
  public final static native void InterfaceInfoList_reserve(long jarg1, InterfaceInfoList jarg1_, long jarg2);
  public final static native boolean InterfaceInfoList_isEmpty(long jarg1, InterfaceInfoList jarg1_);
  public final static native void InterfaceInfoList_clear(long jarg1, InterfaceInfoList jarg1_);
  public final static native void InterfaceInfoList_add(long jarg1, InterfaceInfoList jarg1_, long jarg2, InterfaceInfo jarg2_);
  /**
   * get returns only a bare long address and not an InterfaceInfo, so the caller has to build the
   * wrapper for an entry itself.
   */
  public final static native long InterfaceInfoList_get(long jarg1, InterfaceInfoList jarg1_, int jarg2);
  public final static native void InterfaceInfoList_set(long jarg1, InterfaceInfoList jarg1_, int jarg2, long jarg3, InterfaceInfo jarg3_);
  public final static native void delete_InterfaceInfoList(long jarg1);
  /**
   * DeviceInfoList follows the same pattern as InterfaceInfoList, with DeviceInfo elements.
   */
  public final static native long new_DeviceInfoList__SWIG_0();
  public final static native long new_DeviceInfoList__SWIG_1(long jarg1);
  public final static native long DeviceInfoList_size(long jarg1, DeviceInfoList jarg1_);
  public final static native long DeviceInfoList_capacity(long jarg1, DeviceInfoList jarg1_);
  public final static native void DeviceInfoList_reserve(long jarg1, DeviceInfoList jarg1_, long jarg2);
  public final static native boolean DeviceInfoList_isEmpty(long jarg1, DeviceInfoList jarg1_);
  public final static native void DeviceInfoList_clear(long jarg1, DeviceInfoList jarg1_);
  public final static native void DeviceInfoList_add(long jarg1, DeviceInfoList jarg1_, long jarg2, DeviceInfo jarg2_);
  public final static native long DeviceInfoList_get(long jarg1, DeviceInfoList jarg1_, int jarg2);
  public final static native void DeviceInfoList_set(long jarg1, DeviceInfoList jarg1_, int jarg2, long jarg3, DeviceInfo jarg3_);
  public final static native void delete_DeviceInfoList(long jarg1);
  /**
   * A Buffer is built from its DataStream's address and wrapper plus two ints; its getters read
   * the same BUFFER_INFO_ and BUFFER_PART_INFO_ items as the flat DSGetBuffer functions without
   * needing the stream and buffer handles to be passed.
   */
  public final static native long new_Buffer(long jarg1, DataStream jarg1_, int jarg2, int jarg3);
  public final static native void delete_Buffer(long jarg1);
  public final static native int Buffer_getHandle(long jarg1, Buffer jarg1_);
  public final static native int Buffer_getUserData(long jarg1, Buffer jarg1_);
  public final static native int Buffer_getPayloadType(long jarg1, Buffer jarg1_);
  public final static native boolean Buffer_getInfoBool(long jarg1, Buffer jarg1_, int jarg2);
  public final static native int Buffer_getInfoInt32(long jarg1, Buffer jarg1_, int jarg2);
  public final static native String Buffer_getInfoString(long jarg1, Buffer jarg1_, int jarg2);
  public final static native long Buffer_getInfoUint64(long jarg1, Buffer jarg1_, int jarg2);
  public final static native int Buffer_getInfoPtr(long jarg1, Buffer jarg1_, int jarg2);
  public final static native long Buffer_getInfoSize(long jarg1, Buffer jarg1_, int jarg2);
  /**
   * Every part getter takes the part index as a long, and most return long; the data type and
   * format namespace come back as int.
   */
  public final static native long Buffer_getNumBufferParts(long jarg1, Buffer jarg1_);
  public final static native long Buffer_getPartDataOffset(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartDataSize(long jarg1, Buffer jarg1_, long jarg2);
  public final static native int Buffer_getPartDataType(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartDataFormat(long jarg1, Buffer jarg1_, long jarg2);
  public final static native int Buffer_getPartDataFormatNamespace(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartWidth(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartHeight(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartXOffset(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartYOffset(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartXPadding(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartSourceID(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getPartDeliveredImageHeight(long jarg1, Buffer jarg1_, long jarg2);
  public final static native long Buffer_getBufferPartInfoSize(long jarg1, Buffer jarg1_, long jarg2, int jarg3);
  public final static native long Buffer_getBufferPartInfoUint64(long jarg1, Buffer jarg1_, long jarg2, int jarg3);
  public final static native void Buffer_clear(long jarg1, Buffer jarg1_);
  /**
   * DataStream, Device, GenTLProducer, TLInterface and TransportLayer each have close, isClosed
   * and checkValid methods, so a wrapper can test its native object before use. Each constructor
   * takes its parent's address and wrapper plus an int.
   */
  public final static native long new_DataStream(long jarg1, Device jarg1_, int jarg2);
  public final static native void delete_DataStream(long jarg1);
  public final static native void DataStream_close(long jarg1, DataStream jarg1_);
  public final static native boolean DataStream_isClosed(long jarg1, DataStream jarg1_);
  public final static native boolean DataStream_checkValid(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getPort(long jarg1, DataStream jarg1_);
  /**
   * Unlike DSAnnounceBuffer, which returns an int, announceBuffer returns a long address that
   * revokeBuffer and queueBuffer later take back together with a Buffer wrapper.
   */
  public final static native long DataStream_announceBuffer(long jarg1, DataStream jarg1_, ByteBuffer jarg2, int jarg3);
  public final static native int DataStream_revokeBuffer(long jarg1, DataStream jarg1_, long jarg2, Buffer jarg2_);
  public final static native int DataStream_queueBuffer__SWIG_0(long jarg1, DataStream jarg1_, long jarg2, Buffer jarg2_, boolean jarg3);
  public final static native int DataStream_queueBuffer__SWIG_1(long jarg1, DataStream jarg1_, long jarg2, Buffer jarg2_);
  public final static native int DataStream_flushQueue(long jarg1, DataStream jarg1_, int jarg2);
  public final static native int DataStream_startAcquisition(long jarg1, DataStream jarg1_, int jarg2, long jarg3);
  public final static native int DataStream_stopAcquisition(long jarg1, DataStream jarg1_, int jarg2);
  public final static native String DataStream_getID(long jarg1, DataStream jarg1_);
  /**
   * The stream counters come back as long, so they follow the unsigned reading rule above.
   */
  public final static native long DataStream_getNumDelivered(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getNumUnderrun(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getNumAnnounced(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getNumQueued(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getNumAwaitingDelivery(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getNumStarted(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getPayloadSize(long jarg1, DataStream jarg1_);
  public final static native boolean DataStream_isGrabbing(long jarg1, DataStream jarg1_);
  public final static native boolean DataStream_definesPayloadSize(long jarg1, DataStream jarg1_);
  public final static native String DataStream_getTransportLayerType(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getNumChunksMax(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getBufferAnnounceMin(long jarg1, DataStream jarg1_);
  public final static native long DataStream_getBufferAlignment(long jarg1, DataStream jarg1_);
  public final static native String DataStream_getInfoString(long jarg1, DataStream jarg1_, int jarg2);
  public final static native long DataStream_getInfoUint64(long jarg1, DataStream jarg1_, int jarg2);
  public final static native long DataStream_getInfoSize(long jarg1, DataStream jarg1_, int jarg2);
  public final static native boolean DataStream_getInfoBool(long jarg1, DataStream jarg1_, int jarg2);
  /**
   * getHandle returns an int of the same type the flat DS functions take first, so a stream opened
   * through the object layer can be passed to those functions.
   */
  public final static native int DataStream_getHandle(long jarg1, DataStream jarg1_);
  /**
   * A Device is built from its TLInterface's address and wrapper plus an int; its named getters
   * cover DEVICE_INFO_ items that getInfoString reads by id.
   */
  public final static native long new_Device(long jarg1, TLInterface jarg1_, int jarg2);
  public final static native void delete_Device(long jarg1);
  public final static native void Device_close(long jarg1, Device jarg1_);
  public final static native boolean Device_isClosed(long jarg1, Device jarg1_);
  public final static native boolean Device_checkValid(long jarg1, Device jarg1_);
  public final static native int Device_getHandle(long jarg1, Device jarg1_);
  public final static native long Device_getPort(long jarg1, Device jarg1_);
  public final static native String Device_getID(long jarg1, Device jarg1_);
  public final static native String Device_getVendor(long jarg1, Device jarg1_);
  public final static native String Device_getModel(long jarg1, Device jarg1_);
  public final static native String Device_getTransportLayerType(long jarg1, Device jarg1_);
  public final static native String Device_getDisplayName(long jarg1, Device jarg1_);
  public final static native int Device_getAccessStatus(long jarg1, Device jarg1_);
  public final static native String Device_getUserDefinedName(long jarg1, Device jarg1_);
  public final static native String Device_getSerialNumber(long jarg1, Device jarg1_);
  public final static native String Device_getVersion(long jarg1, Device jarg1_);
  public final static native String Device_getInfoString(long jarg1, Device jarg1_, int jarg2);
  /**
   * The impl_ getters return bare long addresses instead of wrapper objects, so the Java type to
   * wrap each result in is chosen by the caller.
   */
  public final static native long Device_impl_getDataStreamIDs(long jarg1, Device jarg1_);
  public final static native long Device_openDataStream(long jarg1, Device jarg1_, String jarg2);
  /**
   * A DeviceInfo is built from a TLInterface and a String id, and open takes an int access value
   * and returns the long address of a new native object.
   */
  public final static native long new_DeviceInfo(long jarg1, TLInterface jarg1_, String jarg2);
  public final static native void delete_DeviceInfo(long jarg1);
  public final static native String DeviceInfo_getID(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getVendor(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getModel(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getTransportLayerType(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getDisplayName(long jarg1, DeviceInfo jarg1_);
  public final static native int DeviceInfo_getAccessStatus(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getUserDefinedName(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getSerialNumber(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getVersion(long jarg1, DeviceInfo jarg1_);
  public final static native String DeviceInfo_getInfoString(long jarg1, DeviceInfo jarg1_, int jarg2);
  public final static native long DeviceInfo_open(long jarg1, DeviceInfo jarg1_, int jarg2);
  /**
   * GenTLProducer_load is the only entry into the object chain that needs no parent: it takes a
   * String and returns the first long address. openTransportLayer then returns the address passed
   * to new_TransportLayer.
   */
  public final static native long GenTLProducer_load(String jarg1);
  public final static native void delete_GenTLProducer(long jarg1);
  public final static native void GenTLProducer_close(long jarg1, GenTLProducer jarg1_);
  public final static native boolean GenTLProducer_isClosed(long jarg1, GenTLProducer jarg1_);
  public final static native boolean GenTLProducer_checkValid(long jarg1, GenTLProducer jarg1_);
  public final static native long GenTLProducer_openTransportLayer(long jarg1, GenTLProducer jarg1_);
  /**
   * Port has no new_ method here; its addresses come from the four getPort methods on
   * TransportLayer, TLInterface, Device and DataStream, each of which returns a long.
   */
  public final static native void delete_Port(long jarg1);
  public final static native boolean Port_checkValid(long jarg1, Port jarg1_);
  public final static native int Port_getHandle(long jarg1, Port jarg1_);
  /**
   * Read and write take the port address as a long and carry data in a ByteBuffer, the same as
   * GCReadPort and GCWritePort but without a handle.
   */
  public final static native long Port_read(long jarg1, Port jarg1_, long jarg2, ByteBuffer jarg3);
  public final static native long Port_write(long jarg1, Port jarg1_, long jarg2, ByteBuffer jarg3);
  public final static native int Port_getNumPortURLs(long jarg1, Port jarg1_);
  public final static native String Port_getID(long jarg1, Port jarg1_);
  public final static native String Port_getVendor(long jarg1, Port jarg1_);
  public final static native String Port_getModel(long jarg1, Port jarg1_);
  public final static native String Port_getTLType(long jarg1, Port jarg1_);
  public final static native String Port_getModule(long jarg1, Port jarg1_);
  public final static native boolean Port_isLittleEndian(long jarg1, Port jarg1_);
  public final static native boolean Port_isBigEndian(long jarg1, Port jarg1_);
  public final static native boolean Port_hasReadAccess(long jarg1, Port jarg1_);
  public final static native boolean Port_hasWriteAccess(long jarg1, Port jarg1_);
  public final static native boolean Port_isAccessNA(long jarg1, Port jarg1_);
  public final static native boolean Port_isAccessNI(long jarg1, Port jarg1_);
  public final static native String Port_getVersion(long jarg1, Port jarg1_);
  public final static native String Port_getName(long jarg1, Port jarg1_);
  public final static native boolean Port_getPortInfoBool(long jarg1, Port jarg1_, int jarg2);
  public final static native String Port_getPortInfoString(long jarg1, Port jarg1_, int jarg2);
  /**
   * Every URL getter takes the URL index as a long; getNumPortURLs returns the count as an int.
   */
  public final static native String Port_getUrl(long jarg1, Port jarg1_, long jarg2);
  public final static native int Port_getSchemaVerMajor(long jarg1, Port jarg1_, long jarg2);
  public final static native int Port_getSchemaVerMinor(long jarg1, Port jarg1_, long jarg2);
  public final static native int Port_getFileVerMajor(long jarg1, Port jarg1_, long jarg2);
  public final static native int Port_getFileVerMinor(long jarg1, Port jarg1_, long jarg2);
  public final static native int Port_getFileVerSubminor(long jarg1, Port jarg1_, long jarg2);
  /**
   * The SHA-1 hash is written into the given ByteBuffer and a long is returned.
   */
  public final static native long Port_getFileSha1Hash(long jarg1, Port jarg1_, long jarg2, ByteBuffer jarg3);
  public final static native long Port_getFileRegisterAddress(long jarg1, Port jarg1_, long jarg2);
  public final static native long Port_getFileSize(long jarg1, Port jarg1_, long jarg2);
  public final static native int Port_getScheme(long jarg1, Port jarg1_, long jarg2);
  public final static native String Port_getFilename(long jarg1, Port jarg1_, long jarg2);
  public final static native long Port_getURLInfoBuffer(long jarg1, Port jarg1_, long jarg2, ByteBuffer jarg3, int jarg4);
  public final static native int Port_getURLInfoInt32(long jarg1, Port jarg1_, long jarg2, int jarg3);
  public final static native long Port_getURLInfoUInt64(long jarg1, Port jarg1_, long jarg2, int jarg3);
  public final static native String Port_getURLInfoString(long jarg1, Port jarg1_, long jarg2, int jarg3);
  /**
   * A TLInterface is built from a TransportLayer's address and wrapper plus an int, and reads
   * INTERFACE_INFO_ items through its named getters or getInfoString.
   */
  public final static native long new_TLInterface(long jarg1, TransportLayer jarg1_, int jarg2);
  public final static native void delete_TLInterface(long jarg1);
  public final static native void TLInterface_close(long jarg1, TLInterface jarg1_);
  public final static native boolean TLInterface_isClosed(long jarg1, TLInterface jarg1_);
  public final static native boolean TLInterface_checkValid(long jarg1, TLInterface jarg1_);
  public final static native int TLInterface_getHandle(long jarg1, TLInterface jarg1_);
  public final static native String TLInterface_getInfoString(long jarg1, TLInterface jarg1_, int jarg2);
  public final static native String TLInterface_getID(long jarg1, TLInterface jarg1_);
  public final static native String TLInterface_getDisplayName(long jarg1, TLInterface jarg1_);
  public final static native String TLInterface_getTransportLayerType(long jarg1, TLInterface jarg1_);
  public final static native long TLInterface_getPort(long jarg1, TLInterface jarg1_);
  public final static native boolean TLInterface_updateDeviceList(long jarg1, TLInterface jarg1_, long jarg2);
  public final static native long TLInterface_impl_getDeviceList(long jarg1, TLInterface jarg1_);
  /**
   * An InterfaceInfo is built from a TransportLayer and a String id, and open returns the long
   * address of a new native object.
   */
  public final static native long new_InterfaceInfo(long jarg1, TransportLayer jarg1_, String jarg2);
  public final static native void delete_InterfaceInfo(long jarg1);
  public final static native String InterfaceInfo_getID(long jarg1, InterfaceInfo jarg1_);
  public final static native String InterfaceInfo_getDisplayName(long jarg1, InterfaceInfo jarg1_);
  public final static native String InterfaceInfo_getTransportLayerType(long jarg1, InterfaceInfo jarg1_);
  public final static native String InterfaceInfo_getInfoString(long jarg1, InterfaceInfo jarg1_, int jarg2);
  public final static native long InterfaceInfo_open(long jarg1, InterfaceInfo jarg1_);
  /**
   * A TransportLayer is built from its GenTLProducer's address and wrapper plus an int, and sits
   * one level above TLInterface in the chain.
   */
  public final static native long new_TransportLayer(long jarg1, GenTLProducer jarg1_, int jarg2);
  public final static native void delete_TransportLayer(long jarg1);
  public final static native void TransportLayer_close(long jarg1, TransportLayer jarg1_);
  public final static native boolean TransportLayer_isClosed(long jarg1, TransportLayer jarg1_);
  public final static native boolean TransportLayer_checkValid(long jarg1, TransportLayer jarg1_);
  public final static native boolean TransportLayer_updateInterfacesList(long jarg1, TransportLayer jarg1_, long jarg2);
  public final static native long TransportLayer_getPort(long jarg1, TransportLayer jarg1_);
  public final static native long TransportLayer_impl_getInterfaces(long jarg1, TransportLayer jarg1_);
  public final static native int TransportLayer_getHandle(long jarg1, TransportLayer jarg1_);
  /**
   * enableTracing takes only a boolean and no handle or address, so it acts on state held on the
   * native side rather than on any one object.
   */
  public final static native void enableTracing(boolean jarg1);
  /**
   * Each _SWIGUpcast method takes the address of one exception type and returns the address to use
   * when the same native object is treated as its base class. Under C++ multiple inheritance those
   * two addresses can differ, so the returned value must be used rather than the input.
   */
  public final static native long ErrorException_SWIGUpcast(long jarg1);
  public final static native long NotInitializedException_SWIGUpcast(long jarg1);
  public final static native long NotImplementedException_SWIGUpcast(long jarg1);
  public final static native long ResourceInUseException_SWIGUpcast(long jarg1);
  public final static native long AccessDeniedException_SWIGUpcast(long jarg1);
  public final static native long InvalidHandleException_SWIGUpcast(long jarg1);
  public final static native long InvalidIdException_SWIGUpcast(long jarg1);
  public final static native long NoDataException_SWIGUpcast(long jarg1);
  public final static native long InvalidParameterException_SWIGUpcast(long jarg1);
  public final static native long IoException_SWIGUpcast(long jarg1);
  public final static native long TimeoutException_SWIGUpcast(long jarg1);
  public final static native long AbortException_SWIGUpcast(long jarg1);
  public final static native long InvalidBufferException_SWIGUpcast(long jarg1);
  public final static native long NotAvailableException_SWIGUpcast(long jarg1);
  public final static native long InvalidAddressException_SWIGUpcast(long jarg1);
  public final static native long BufferTooSmallException_SWIGUpcast(long jarg1);
  public final static native long InvalidIndexException_SWIGUpcast(long jarg1);
  public final static native long ParsingChunkDataException_SWIGUpcast(long jarg1);
  public final static native long InvalidValueException_SWIGUpcast(long jarg1);
  public final static native long ResourceExhaustedException_SWIGUpcast(long jarg1);
  public final static native long OutOfMemoryException_SWIGUpcast(long jarg1);
  public final static native long BusyException_SWIGUpcast(long jarg1);
  /**
   * LoadLibraryException and ClosedException are the only upcast types with no matching GC_ERR_
   * name; each of the other 22 matches one GC_ERR_ value other than SUCCESS and CUSTOM_ID, such as
   * TimeoutException for GC_ERR_TIMEOUT.
   */
  public final static native long LoadLibraryException_SWIGUpcast(long jarg1);
  public final static native long ClosedException_SWIGUpcast(long jarg1);
}
