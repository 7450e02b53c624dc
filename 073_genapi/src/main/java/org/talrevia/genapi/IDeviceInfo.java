/*
 * Reads descriptive metadata of a loaded device description through a native handle: each getter
 * passes the stored pointer to a genapiJNI call and returns its string or version result.
 * Instances that own their native object cannot be released from Java, because delete then throws;
 * non-owning ones just forget the pointer.
 */
package org.talrevia.genapi;

/** \brief Contains third party meta information

 \anchor IDeviceInfo

 This interface is used to access the third party meta information that is contained in the XML.

 <p>\b SeeAlso \ref DeviceInfo </p>*/
public class IDeviceInfo {

  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected IDeviceInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IDeviceInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public String getModelName() {

    return genapiJNI.IDeviceInfo_getModelName(swigCPtr, this);

  }


  public String getVendorName() {

    return genapiJNI.IDeviceInfo_getVendorName(swigCPtr, this);

  }


  public String getToolTip() {

    return genapiJNI.IDeviceInfo_getToolTip(swigCPtr, this);

  }


  public String getStandardNameSpace() {

    return genapiJNI.IDeviceInfo_getStandardNameSpace(swigCPtr, this);

  }


  /**
   * Out-parameter style: the native call writes into the Version the caller passes, so the caller
   * supplies and keeps that object.
   */
  public void getSchemaVersion(Version version) {

    genapiJNI.IDeviceInfo_getSchemaVersion(swigCPtr, this, Version.getCPtr(version), version);

  }


  public void getDeviceVersion(Version version) {

    genapiJNI.IDeviceInfo_getDeviceVersion(swigCPtr, this, Version.getCPtr(version), version);

  }


  public String getProductGuid() {

    return genapiJNI.IDeviceInfo_getProductGuid(swigCPtr, this);

  }


  public String getVersionGuid() {

    return genapiJNI.IDeviceInfo_getVersionGuid(swigCPtr, this);

  }


  public Version getGenApiVersion() {

    // Unlike the two filling getters, this returns a fresh Version marked as owning its native
    // result.
    return new Version(genapiJNI.IDeviceInfo_getGenApiVersion(swigCPtr, this), true);

  }


}
