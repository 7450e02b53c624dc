/*
 * Java view of a native node in a device node map: every query hands the node's native pointer to
 * a genapiJNI call, and nodes reached from it (children, parents, aliases) are wrapped as
 * non-owning proxies sharing the same NodeMap reference. Callback registration builds a
 * JavaNodeCallback whose native trigger calls back into Java, then returns a registration object
 * that later removes it by handle. After delete both the pointer and the map reference are
 * cleared.
 */
package org.talrevia.genapi;

import java.util.ArrayList;
import java.util.List;

public class INode extends IBase {

  private transient long swigCPtr;

  /** Keeps the reference to the Java nodemap object.
   *
   * XXX this creates an permanent reference and prevents the Java NodeMap to be GC'ed.
   */
  private NodeMap nodeMap;

  /**
   * Two pointers are held: the upcast one goes to IBase for its calls, and the original one here
   * is used for node calls.
   */
  protected INode(long cPtr, boolean cMemoryOwn, NodeMap nodemap) {
    super(genapiJNI.INode_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
    this.nodeMap = nodemap;
  }

  protected static long getCPtr(INode obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** Returns a strong reference to the NodeMap proxy object.
   */
  protected NodeMap getNodeMapProxy() {
    return nodeMap;
  }

  /**
   * A non-owning instance clears its pointer and drops the map reference, then lets IBase clear
   * its own; an owning one clears only its ownership flag and throws.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
      nodeMap = null;
    }
    super.delete();
  }

  /**
   * One-element arrays act as out-parameters: the native call fills them and their first slots are
   * wrapped in a NodeProperty.
   */
  public NodeProperty getProperty(String key) {
    String[] val = new String[1];
    String[] attr = new String[1];
    getProperty(key, attr, val);
    return new NodeProperty(attr[0], val[0]);
  }

  public List<INode> getChildren() {
      // The vector is tied to this node's map so the returned nodes share it; the native call
      // fills it and its elements are copied into a new ArrayList.
      NodeVector v = new NodeVector(nodeMap);
      getChildren(v);
      List<INode> list = new ArrayList<INode>();
      list.addAll(v);
      return list;
  }

  public List<INode> getParents() {
      NodeVector v = new NodeVector(nodeMap);
      getParents(v);
      List<INode> list = new ArrayList<INode>();
      list.addAll(v);
      return list;
  }

  /**
   * Callback interface.
   * The interface is use for events.
   */
  public static interface INodeCallback {
    public void call(INode node);
  }

  /**
   * Registration object that allows to deregister a callback.
   */
  public static interface IRegistration {
    void deregister();
  }

  /**
   * Register a callback with default trigger (PostInsideLock).
   *
   * \param callback The callback object
   * \return The registration object to deregister the callback
   * \see registerCallback(INodeCallback callback, ECallbackType callbackType)
   */
  public IRegistration registerCallback(final INodeCallback callback)
  {
    return registerCallback(callback, ECallbackType.PostInsideLock);
  }

  /**
   * Register a callback.
   *
   * The callback is triggered based on the ECallbackType.
   *
   * \param callback The callback object
   * \param callbackType The callback type
   * \return The registration object to deregister the callback
   */
  public IRegistration registerCallback(final INodeCallback callback, ECallbackType callbackType)
  {
    // Rejected up front, before any native callback object is created.
    if (callback == null) {
      throw new NullPointerException("Callback must not be null");
    }

    // The anonymous subclass overrides call(), so when the native side fires the callback it runs
    // this Java body, which forwards to the user callback with this node as argument.
    final JavaNodeCallback nodeCallback = new JavaNodeCallback(this, callbackType) {
      @Override
      public void call() {
        callback.call(INode.this);
      }
    };
    // The integer handle identifies the registration on the native side and is captured by the
    // returned object for deregistration.
    final int handle = registerCallback(nodeCallback);

    // prevent SWIG to destroy java proxy object and the native object
    nodeCallback.swigReleaseOwnership();

    // The registration holds the callback proxy so it stays reachable while registered; m_callback
    // doubles as a flag, so after the first deregister any further call, including the one from
    // finalize, skips the native call.
    return new IRegistration() {
      JavaNodeCallback m_callback = nodeCallback;

      /**
       * Deregister the callback.
       */
      public synchronized void deregister() {
        if (m_callback != null) {
          deregisterCallback(handle);
        }
        m_callback = null;
      }

      // Dropping the registration object without calling deregister still deregisters once the
      // garbage collector finalizes it.
      protected void finalize() {
        deregister();
      }
    };
  }

  public String getName(boolean FullQualified) {

    return genapiJNI.INode_getName__SWIG_0(swigCPtr, this, FullQualified);

  }


  public String getName() {

    return genapiJNI.INode_getName__SWIG_1(swigCPtr, this);

  }


  public ENameSpace getNameSpace() {

    return ENameSpace.swigToEnum(
                          genapiJNI.INode_getNameSpace(swigCPtr, this));

  }


  public EVisibility getVisibility() {

    return EVisibility.swigToEnum(
                          genapiJNI.INode_getVisibility(swigCPtr, this));

  }


  public void invalidateNode() {

    genapiJNI.INode_invalidateNode(swigCPtr, this);

  }


  public boolean isCachable() {

    return genapiJNI.INode_isCachable(swigCPtr, this);

  }


  public EYesNo isAccessModeCacheable() {

    return EYesNo.swigToEnum(
                           genapiJNI.INode_isAccessModeCacheable(swigCPtr, this));

  }


  public ECachingMode getCachingMode() {

    return ECachingMode.swigToEnum(
                         genapiJNI.INode_getCachingMode(swigCPtr, this));

  }


  public long getPollingTime() {

    return genapiJNI.INode_getPollingTime(swigCPtr, this);

  }


  public String getToolTip() {

    return genapiJNI.INode_getToolTip(swigCPtr, this);

  }


  public String getDescription() {

    return genapiJNI.INode_getDescription(swigCPtr, this);

  }


  public String getDisplayName() {

    return genapiJNI.INode_getDisplayName(swigCPtr, this);

  }


  public String getDeviceName() {

    return genapiJNI.INode_getDeviceName(swigCPtr, this);

  }


  private void getChildren(NodeVector nodes, ELinkType elt) {

    genapiJNI.INode_getChildren__SWIG_0(swigCPtr, this, NodeVector.getCPtr(nodes), nodes, elt.swigValue());

  }


  private void getChildren(NodeVector nodes) {

    genapiJNI.INode_getChildren__SWIG_1(swigCPtr, this, NodeVector.getCPtr(nodes), nodes);

  }


  private void getParents(NodeVector nodes) {

    genapiJNI.INode_getParents(swigCPtr, this, NodeVector.getCPtr(nodes), nodes);

  }


  private boolean deregisterCallback(int ID) {

    return genapiJNI.INode_deregisterCallback(swigCPtr, this, ID);

  }


  /**
   * Returns an opaque non-owning wrapper around the native map pointer, distinct from the Java
   * NodeMap kept by getNodeMapProxy; null when the native side returns zero.
   */
  public SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap getNodeMap() {

    long cPtr = genapiJNI.INode_getNodeMap(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_GENAPI_NAMESPACE__INodeMap(cPtr, false);

  }


  public String getEventID() {

    return genapiJNI.INode_getEventID(swigCPtr, this);

  }


  public boolean isStreamable() {

    return genapiJNI.INode_isStreamable(swigCPtr, this);

  }


  public void getProperty(String key, String[] value, String[] attribute) {

    genapiJNI.INode_getProperty(swigCPtr, this, key, value, attribute);

  }


  public void imposeAccessMode(EAccessMode imposedAccessMode) {

    genapiJNI.INode_imposeAccessMode(swigCPtr, this, imposedAccessMode.swigValue());

  }


  public void imposeVisibility(EVisibility aim) {

    genapiJNI.INode_imposeVisibility(swigCPtr, this, aim.swigValue());

  }


  public INode getAlias() {

    long cPtr = genapiJNI.INode_getAlias(swigCPtr, this);
    // A zero pointer means no alias and yields null; otherwise the alias shares this node's map
    // reference and does not own its native object.
    return (cPtr == 0) ? null : new INode(cPtr, false, nodeMap);

  }


  public INode getCastAlias() {

    long cPtr = genapiJNI.INode_getCastAlias(swigCPtr, this);
    return (cPtr == 0) ? null : new INode(cPtr, false, nodeMap);

  }


  public String getDocuURL() {

    return genapiJNI.INode_getDocuURL(swigCPtr, this);

  }


  public boolean isDeprecated() {

    return genapiJNI.INode_isDeprecated(swigCPtr, this);

  }


  public EInterfaceType getPrincipalInterfaceType() {

    return EInterfaceType.swigToEnum(
                           genapiJNI.INode_getPrincipalInterfaceType(swigCPtr, this));

  }


  public boolean isFeature() {

    return genapiJNI.INode_isFeature(swigCPtr, this);

  }


  public boolean isSelector() {

    return genapiJNI.INode_isSelector(swigCPtr, this);

  }


  /**
   * Fills the caller's vector rather than returning one, unlike getChildren and getParents, which
   * build their own.
   */
  public void getSelectedFeatures(ValueVector nodes) {

    genapiJNI.INode_getSelectedFeatures(swigCPtr, this, ValueVector.getCPtr(nodes), nodes);

  }


  public void getSelectingFeatures(ValueVector nodes) {

    genapiJNI.INode_getSelectingFeatures(swigCPtr, this, ValueVector.getCPtr(nodes), nodes);

  }


  public GcStringVector getPropertyNames() {

    return new GcStringVector(genapiJNI.INode_getPropertyNames(swigCPtr, this), true);

  }


  /**
   * Passes both the native pointer and the Java proxy; the returned int is the handle later given
   * to deregisterCallback.
   */
  private int registerCallback(JavaNodeCallback callback) {

    return genapiJNI.INode_registerCallback(swigCPtr, this, JavaNodeCallback.getCPtr(callback), callback);

  }


}
