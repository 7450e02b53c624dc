package org.talrevia.genapi;

public class NodeMap {

  private transient long swigCPtr;
  /**
   * Keeps the Java proxy of the last connected port reachable while the map may use it. Only one
   * port is held, so a later connect replaces it.
   */
  private IPort portReference;

  protected transient boolean swigCMemOwn;

  protected NodeMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NodeMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the native map once no node proxy refers to this object, since each INode holds a strong
   * reference to its map.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        genapiJNI.delete_NodeMap(swigCPtr);
        }
      swigCPtr = 0;
    }
  }

  private long getCPtrAndAddReference(IPort obj) {
    // Stored before the native connect runs and kept even if connect returns false.
    portReference = obj;
    return IPort.getCPtr(obj);
  }

  public NodeMap(String DeviceName) {
    // Constructed proxies own their native map, so delete() or finalization frees it.
    this(genapiJNI.new_NodeMap__SWIG_0(DeviceName), true);
  }

  public NodeMap() {
    this(genapiJNI.new_NodeMap__SWIG_1(), true);
  }

  public void loadXMLFromFile(String Filename) {

    genapiJNI.NodeMap_loadXMLFromFile(swigCPtr, this, Filename);

  }

  public void loadXMLFromString(String XMLData) {

    genapiJNI.NodeMap_loadXMLFromString(swigCPtr, this, XMLData);

  }

  public void loadXMLFromZIPFile(String ZIPFilename) {

    genapiJNI.NodeMap_loadXMLFromZIPFile(swigCPtr, this, ZIPFilename);

  }

  public String getDeviceName() {

    return genapiJNI.NodeMap_getDeviceName(swigCPtr, this);

  }

  public void poll(long ElapsedTime) {

    genapiJNI.NodeMap_poll(swigCPtr, this, ElapsedTime);

  }

  /**
   * Separate from delete(): this leaves swigCPtr and ownership untouched.
   */
  public void destroy() {

    genapiJNI.NodeMap_destroy(swigCPtr, this);

  }

  /**
   * Static; it does not touch any particular map.
   */
  public static boolean clearXMLCache() {

    return genapiJNI.NodeMap_clearXMLCache();

  }

  public INode getNode(String Name) {

    long cPtr = genapiJNI.NodeMap_getNode(swigCPtr, this, Name);
    // Nodes are non-owning and hold this map. A zero pointer, meaning no such node, gives null.
    return (cPtr == 0) ? null : new INode(cPtr, false, this);

  }

  public void invalidateNodes() {

    genapiJNI.NodeMap_invalidateNodes(swigCPtr, this);

  }

  public boolean connect(IPort port, String Name) {

    return genapiJNI.NodeMap_connect__SWIG_0(swigCPtr, this, getCPtrAndAddReference(port), port, Name);

  }

  public boolean connect(IPort port) {

    return genapiJNI.NodeMap_connect__SWIG_1(swigCPtr, this, getCPtrAndAddReference(port), port);

  }

  public void set_Ptr(SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap value) {

    genapiJNI.NodeMap__Ptr_set(swigCPtr, this, SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap.getCPtr(value));

  }

  public SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap get_Ptr() {

    long cPtr = genapiJNI.NodeMap__Ptr_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap(cPtr, false);

  }

  public IDeviceInfo getDeviceInfo() {
    long cPtr = genapiJNI.NodeMap_getDeviceInfo(swigCPtr, this);
    // Non-owning, and unlike nodes it keeps no reference to this map.
    return cPtr == 0 ? null : new IDeviceInfo(cPtr, false);
  }

  public NodeVector getNodes() {

    // The vector owns its native storage and is given this map.
    return new NodeVector(genapiJNI.NodeMap_getNodes(swigCPtr, this), true, this);

  }

  /**
   * Returns the IBoolean<> node interface for the given name.
   *
   * \param name The name of the node to obtain.
   * \return The node.
   */
  public IBoolean  getBooleanNode(String name)
  {
    // Null names are rejected in Java before reaching native code. Unlike getNode, the native
    // result is wrapped without a zero check, so this and the typed getters below never return
    // null.
    if (name == null)
      throw new NullPointerException("Key cannot be null");
    return new IBoolean(genapiJNI.NodeMap_getBooleanNode(swigCPtr, this, name), false, this);
  }

  /**
   * Returns the ICategory<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public ICategory    getCategoryNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new ICategory(genapiJNI.NodeMap_getCategoryNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the IEnumEntry<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public IEnumEntry   getEnumEntryNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new IEnumEntry(genapiJNI.NodeMap_getEnumEntryNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the IEnumeration<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public IEnumeration getEnumerationNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new IEnumeration(genapiJNI.NodeMap_getEnumerationNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the IFloat<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public IFloat       getFloatNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new IFloat(genapiJNI.NodeMap_getFloatNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the IInteger<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public IInteger     getIntegerNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new IInteger(genapiJNI.NodeMap_getIntegerNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the IString<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public IString      getStringNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new IString(genapiJNI.NodeMap_getStringNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the ICommand<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public ICommand     getCommandNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new ICommand(genapiJNI.NodeMap_getCommandNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the ISelector<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public ISelector    getSelectorNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new ISelector(genapiJNI.NodeMap_getSelectorNode(swigCPtr, this, key), false, this);
  }

  /**
   * Returns the IRegister<> node interface for the given name.
   *
   * \param key The name of the node to obtain.
   * \return The node.
   */
  public IRegister    getRegisterNode(String key)
  {
    if (key == null)
      throw new NullPointerException("Key cannot be null");
    return new IRegister(genapiJNI.NodeMap_getRegisterNode(swigCPtr, this, key), false, this);
  }

}
