/*
 * Declares every native call the proxy classes make and the static up-calls the native side makes
 * back into Java. Proxies pass native objects as long pointers, with 0 standing for null
 * (getCPtr), and native objects come back as long pointers that the caller wraps in a proxy.
 * Enum-valued results and arguments cross as the int swigValue of the matching enum, which
 * swigToEnum turns back into a constant. The static initializer at the end must finish before any
 * member here can run.
 */
package org.talrevia.genapi;

/**
 * The native entry points of the GenApi wrapper, one static native per wrapped member, bound by
 * name to the symbols of the GenApiJava library (Java_org_talrevia_genapi_genapiJNI_..., an
 * underscore in a Java name escaped as _1). The library must be loaded before the first call
 * (BasicGenApi loads it), else the call throws UnsatisfiedLinkError. Methods on a native object
 * take the raw pointer and the proxy that holds it, which keeps the proxy reachable during the
 * call.
 */
public class genapiJNI {
  /**
   * Returns the access mode as an int code, the same kind of code the IPort up-call below produces
   * with swigValue.
   */
  public final static native int IBase_getAccessMode(long jarg1, IBase jarg1_);
  /**
   * Each _SWIGUpcast converts a pointer of the named type into the pointer its base proxy stores;
   * the subclass constructors call it before passing the result to super.
   */
  public final static native long INode_SWIGUpcast(long jarg1);
  /**
   * Overloads carry suffixes __SWIG_0, __SWIG_1 and so on, one per native signature; the proxy
   * picks the variant that matches the arguments it was given.
   */
  public final static native String INode_getName__SWIG_0(long jarg1, INode jarg1_, boolean jarg2);
  public final static native String INode_getName__SWIG_1(long jarg1, INode jarg1_);
  /**
   * getNameSpace, getVisibility and getCachingMode return int codes that ENameSpace, EVisibility
   * and ECachingMode map back with swigToEnum.
   */
  public final static native int INode_getNameSpace(long jarg1, INode jarg1_);
  public final static native int INode_getVisibility(long jarg1, INode jarg1_);
  public final static native void INode_invalidateNode(long jarg1, INode jarg1_);
  public final static native boolean INode_isCachable(long jarg1, INode jarg1_);
  public final static native int INode_isAccessModeCacheable(long jarg1, INode jarg1_);
  public final static native int INode_getCachingMode(long jarg1, INode jarg1_);
  public final static native long INode_getPollingTime(long jarg1, INode jarg1_);
  public final static native String INode_getToolTip(long jarg1, INode jarg1_);
  public final static native String INode_getDescription(long jarg1, INode jarg1_);
  public final static native String INode_getDisplayName(long jarg1, INode jarg1_);
  public final static native String INode_getDeviceName(long jarg1, INode jarg1_);
  /**
   * Fills the caller's NodeVector in place (pointer jarg2 plus proxy jarg2_); jarg3 is the
   * swigValue of an ELinkType, and the __SWIG_1 overload leaves it out.
   */
  public final static native void INode_getChildren__SWIG_0(long jarg1, INode jarg1_, long jarg2, NodeVector jarg2_, int jarg3);
  public final static native void INode_getChildren__SWIG_1(long jarg1, INode jarg1_, long jarg2, NodeVector jarg2_);
  public final static native void INode_getParents(long jarg1, INode jarg1_, long jarg2, NodeVector jarg2_);
  public final static native boolean INode_deregisterCallback(long jarg1, INode jarg1_, int jarg2);
  public final static native long INode_getNodeMap(long jarg1, INode jarg1_);
  public final static native String INode_getEventID(long jarg1, INode jarg1_);
  public final static native boolean INode_isStreamable(long jarg1, INode jarg1_);
  /**
   * jarg3 and jarg4 are String arrays that the native side writes into, since Java has no
   * out-parameters; the caller reads them after the call for a NodeProperty's value and attribute.
   */
  public final static native void INode_getProperty(long jarg1, INode jarg1_, String jarg2, String[] jarg3, String[] jarg4);
  public final static native void INode_imposeAccessMode(long jarg1, INode jarg1_, int jarg2);
  public final static native void INode_imposeVisibility(long jarg1, INode jarg1_, int jarg2);
  public final static native long INode_getAlias(long jarg1, INode jarg1_);
  public final static native long INode_getCastAlias(long jarg1, INode jarg1_);
  public final static native String INode_getDocuURL(long jarg1, INode jarg1_);
  public final static native boolean INode_isDeprecated(long jarg1, INode jarg1_);
  /**
   * The int result is the swigValue of an EInterfaceType, from which the caller can tell which
   * proxy class fits the node.
   */
  public final static native int INode_getPrincipalInterfaceType(long jarg1, INode jarg1_);
  public final static native boolean INode_isFeature(long jarg1, INode jarg1_);
  public final static native boolean INode_isSelector(long jarg1, INode jarg1_);
  /**
   * Both calls fill a caller-allocated ValueVector instead of returning a new one, as the
   * getChildren and getParents calls do with NodeVector.
   */
  public final static native void INode_getSelectedFeatures(long jarg1, INode jarg1_, long jarg2, ValueVector jarg2_);
  public final static native void INode_getSelectingFeatures(long jarg1, INode jarg1_, long jarg2, ValueVector jarg2_);
  public final static native long INode_getPropertyNames(long jarg1, INode jarg1_);
  /**
   * The callback is passed as pointer plus proxy, like the node, so both stay reachable during the
   * call; new_JavaNodeCallback below creates the native side of such a callback.
   */
  public final static native int INode_registerCallback(long jarg1, INode jarg1_, long jarg2, JavaNodeCallback jarg2_);
  public final static native String IDeviceInfo_getModelName(long jarg1, IDeviceInfo jarg1_);
  public final static native String IDeviceInfo_getVendorName(long jarg1, IDeviceInfo jarg1_);
  public final static native String IDeviceInfo_getToolTip(long jarg1, IDeviceInfo jarg1_);
  public final static native String IDeviceInfo_getStandardNameSpace(long jarg1, IDeviceInfo jarg1_);
  /**
   * Fill a Version that the caller allocated, passed as pointer plus proxy, instead of returning a
   * new struct.
   */
  public final static native void IDeviceInfo_getSchemaVersion(long jarg1, IDeviceInfo jarg1_, long jarg2, Version jarg2_);
  public final static native void IDeviceInfo_getDeviceVersion(long jarg1, IDeviceInfo jarg1_, long jarg2, Version jarg2_);
  public final static native String IDeviceInfo_getProductGuid(long jarg1, IDeviceInfo jarg1_);
  public final static native String IDeviceInfo_getVersionGuid(long jarg1, IDeviceInfo jarg1_);
  public final static native long IDeviceInfo_getGenApiVersion(long jarg1, IDeviceInfo jarg1_);
  public final static native long IValue_SWIGUpcast(long jarg1);
  public final static native long IValue_getNode(long jarg1, IValue jarg1_);
  public final static native void IValue_fromString(long jarg1, IValue jarg1_, String jarg2);
  public final static native long IEnumeration_SWIGUpcast(long jarg1);
  /**
   * An enumeration reaches its entries two ways: getSymbolics fills a GcStringVector with names,
   * and getEntries fills a NodeVector with entry nodes.
   */
  public final static native void IEnumeration_getSymbolics(long jarg1, IEnumeration jarg1_, long jarg2, GcStringVector jarg2_);
  public final static native void IEnumeration_getEntries(long jarg1, IEnumeration jarg1_, long jarg2, NodeVector jarg2_);
  /**
   * The longer overloads of setIntValue, getIntValue and getCurrentEntry add one or two booleans;
   * the shortest form takes only the pointer and proxy (plus the value for setIntValue).
   */
  public final static native void IEnumeration_setIntValue__SWIG_0(long jarg1, IEnumeration jarg1_, long jarg2, boolean jarg3);
  public final static native void IEnumeration_setIntValue__SWIG_1(long jarg1, IEnumeration jarg1_, long jarg2);
  public final static native long IEnumeration_getIntValue__SWIG_0(long jarg1, IEnumeration jarg1_, boolean jarg2, boolean jarg3);
  public final static native long IEnumeration_getIntValue__SWIG_1(long jarg1, IEnumeration jarg1_, boolean jarg2);
  public final static native long IEnumeration_getIntValue__SWIG_2(long jarg1, IEnumeration jarg1_);
  /**
   * getEntryByName looks an entry up by String and getEntry by long value; both return an entry
   * pointer for the caller to wrap.
   */
  public final static native long IEnumeration_getEntryByName(long jarg1, IEnumeration jarg1_, String jarg2);
  public final static native long IEnumeration_getEntry(long jarg1, IEnumeration jarg1_, long jarg2);
  public final static native long IEnumeration_getCurrentEntry__SWIG_0(long jarg1, IEnumeration jarg1_, boolean jarg2, boolean jarg3);
  public final static native long IEnumeration_getCurrentEntry__SWIG_1(long jarg1, IEnumeration jarg1_, boolean jarg2);
  public final static native long IEnumeration_getCurrentEntry__SWIG_2(long jarg1, IEnumeration jarg1_);
  public final static native String IEnumeration_call(long jarg1, IEnumeration jarg1_);
  public final static native String IEnumeration_getValue(long jarg1, IEnumeration jarg1_);
  public final static native void IEnumeration_setValue(long jarg1, IEnumeration jarg1_, String jarg2);
  /**
   * Unlike the other IEnumeration calls this takes an INode pointer and proxy and returns a
   * pointer, the way to get an enumeration from a plain node.
   */
  public final static native long IEnumeration_dynamicCast(long jarg1, INode jarg1_);
  public final static native long IString_SWIGUpcast(long jarg1);
  public final static native String IString_getValue(long jarg1, IString jarg1_);
  public final static native void IString_setValue(long jarg1, IString jarg1_, String jarg2);
  public final static native long IString_getMaxLength(long jarg1, IString jarg1_);
  public final static native long IInteger_SWIGUpcast(long jarg1);
  /**
   * Integer values cross as long and float values as double, the same types the IInteger and
   * IFloat proxies use in getValue and setValue.
   */
  public final static native long IInteger_getValue(long jarg1, IInteger jarg1_);
  public final static native void IInteger_setValue(long jarg1, IInteger jarg1_, long jarg2);
  public final static native long IFloat_SWIGUpcast(long jarg1);
  public final static native double IFloat_getValue(long jarg1, IFloat jarg1_);
  public final static native void IFloat_setValue(long jarg1, IFloat jarg1_, double jarg2);
  public final static native long IBoolean_SWIGUpcast(long jarg1);
  public final static native boolean IBoolean_getValue(long jarg1, IBoolean jarg1_);
  public final static native void IBoolean_setValue(long jarg1, IBoolean jarg1_, boolean jarg2);
  public final static native long ICommand_SWIGUpcast(long jarg1);
  public final static native void ICommand_execute(long jarg1, ICommand jarg1_);
  public final static native long ICategory_SWIGUpcast(long jarg1);
  public final static native long IEnumEntry_SWIGUpcast(long jarg1);
  public final static native String IEnumEntry_getSymbolic(long jarg1, IEnumEntry jarg1_);
  public final static native long ISelector_SWIGUpcast(long jarg1);
  public final static native long IRegister_SWIGUpcast(long jarg1);
  public final static native long IPort_SWIGUpcast(long jarg1);
  /**
   * new_IPort and delete_IPort create and free the native side of a port implemented in Java;
   * IPort_director_connect links that native object to the Java instance with the flags mem_own
   * and weak_global.
   */
  public final static native long new_IPort();
  public final static native void delete_IPort(long jarg1);
  /**
   * Calls from Java into a port's native side, taking an address as long and the data as a byte
   * array; the up-calls at the end run the other way.
   */
  public final static native void IPort_read(long jarg1, IPort jarg1_, long jarg2, byte[] jarg3);
  public final static native void IPort_write(long jarg1, IPort jarg1_, long jarg2, byte[] jarg3);
  public final static native void IPort_director_connect(IPort obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Takes or releases ownership of the native port according to take_or_release.
   */
  public final static native void IPort_change_ownership(IPort obj, long cptr, boolean take_or_release);
  /**
   * Creates a native callback from a node pointer and an int; JavaNodeCallback_director_connect
   * then links it to the Java object whose call() SwigDirector_JavaNodeCallback_call invokes.
   */
  public final static native long new_JavaNodeCallback(long jarg1, INode jarg1_, int jarg2);
  public final static native void delete_JavaNodeCallback(long jarg1);
  public final static native void JavaNodeCallback_call(long jarg1, JavaNodeCallback jarg1_);
  public final static native void JavaNodeCallback_director_connect(JavaNodeCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void JavaNodeCallback_change_ownership(JavaNodeCallback obj, long cptr, boolean take_or_release);
  /**
   * A NodeMap is built with a String argument or with none; the load calls that follow read XML
   * from a file path, a string or a ZIP file.
   */
  public final static native long new_NodeMap__SWIG_0(String jarg1);
  public final static native long new_NodeMap__SWIG_1();
  public final static native void delete_NodeMap(long jarg1);
  public final static native void NodeMap_loadXMLFromFile(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native void NodeMap_loadXMLFromString(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native void NodeMap_loadXMLFromZIPFile(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native String NodeMap_getDeviceName(long jarg1, NodeMap jarg1_);
  public final static native void NodeMap_poll(long jarg1, NodeMap jarg1_, long jarg2);
  public final static native void NodeMap_destroy(long jarg1, NodeMap jarg1_);
  /**
   * The only NodeMap call without a NodeMap pointer: it needs no instance.
   */
  public final static native boolean NodeMap_clearXMLCache();
  /**
   * getNode returns a plain node pointer; the typed lookups further down return a pointer of one
   * interface.
   */
  public final static native long NodeMap_getNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native void NodeMap_invalidateNodes(long jarg1, NodeMap jarg1_);
  /**
   * connect attaches an IPort to the map, with or without a String, and reports the outcome as a
   * boolean.
   */
  public final static native boolean NodeMap_connect__SWIG_0(long jarg1, NodeMap jarg1_, long jarg2, IPort jarg2_, String jarg3);
  public final static native boolean NodeMap_connect__SWIG_1(long jarg1, NodeMap jarg1_, long jarg2, IPort jarg2_);
  /**
   * Read and write the native NodeMap's _Ptr field directly as a long pointer.
   */
  public final static native void NodeMap__Ptr_set(long jarg1, NodeMap jarg1_, long jarg2);
  public final static native long NodeMap__Ptr_get(long jarg1, NodeMap jarg1_);
  public final static native long NodeMap_getDeviceInfo(long jarg1, NodeMap jarg1_);
  public final static native long NodeMap_getNodes(long jarg1, NodeMap jarg1_);
  /**
   * Typed lookups: each takes a node name and returns a pointer of that interface, ready for the
   * constructor of the matching proxy, such as IBoolean or ICategory.
   */
  public final static native long NodeMap_getBooleanNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getCategoryNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getEnumEntryNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getEnumerationNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getFloatNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getIntegerNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getStringNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getCommandNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getSelectorNode(long jarg1, NodeMap jarg1_, String jarg2);
  public final static native long NodeMap_getRegisterNode(long jarg1, NodeMap jarg1_, String jarg2);
  /**
   * new_ allocates a vector and returns its pointer, and delete_ frees it; the delete_ calls take
   * only the pointer, which is all they need when delete() or finalize calls them.
   */
  public final static native long new_NodeVector();
  public final static native void delete_NodeVector(long jarg1);
  /**
   * The size arrives as long and NodeVector.size narrows it to int; NodeVector_get takes an int
   * index and returns an element pointer.
   */
  public final static native long NodeVector_size(long jarg1, NodeVector jarg1_);
  public final static native long NodeVector_get(long jarg1, NodeVector jarg1_, int jarg2);
  public final static native long new_ValueVector();
  public final static native void delete_ValueVector(long jarg1);
  public final static native long new_GcStringVector();
  public final static native void delete_GcStringVector(long jarg1);
  public final static native long new_Version();
  public final static native void delete_Version(long jarg1);

  /**
   * Up-calls of the director classes: the native side calls these when GenApi reads or writes a
   * port implemented in Java (IPort subclasses) or fires a node callback (JavaNodeCallback).
   */
  public static int SwigDirector_IPort_getAccessMode(IPort self) {
    // The Java port answers with an enum constant; its swigValue is the int the native side
    // expects.
    return self.getAccessMode().swigValue();
  }
  /**
   * Native reads and writes land on the Java subclass's read and write with the same address and
   * buffer array that the native side passed.
   */
  public static void SwigDirector_IPort_read(IPort self, long Address, byte[] Buffer) {
    self.read(Address, Buffer);
  }
  public static void SwigDirector_IPort_write(IPort self, long Address, byte[] Buffer) {
    self.write(Address, Buffer);
  }
  /**
   * A fired node callback ends here and runs the Java subclass's call().
   */
  public static void SwigDirector_JavaNodeCallback_call(JavaNodeCallback self) {
    self.call();
  }

  /**
   * Lets the native side look up the director up-calls above; runs when this class is first
   * used, so a missing library shows as UnsatisfiedLinkError at that point.
   */
  private final static native void swig_module_init();
  static {
    // If this throws, class initialization fails: the error propagates to the first caller, and
    // every later use of genapiJNI throws NoClassDefFoundError.
    swig_module_init();
  }
}
