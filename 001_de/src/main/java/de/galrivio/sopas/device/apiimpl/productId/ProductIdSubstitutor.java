/*
 * Wraps the native substitution and legacy-ID calls for one device, identified by name, version
 * and protocol. setDeviceParameter has to run before any query, because each query passes these
 * fields straight to the shared native library instance. Both substitution getters turn the
 * returned native list into ProductIdSubstitution objects through convertFromNativeType.
 * createLegacyProductId hands the caller's JSON of substituted values to the native side and wraps
 * the result.
 */
package de.galrivio.sopas.device.apiimpl.productId;

public class ProductIdSubstitutor
{
  private static IProductIdUtilities ms_productIdUtilities = ProductIdUtilitiesSingleton.getInstance();
  
  private String m_deviceName;
  private String m_deviceVersion;
  private String m_protocol;
  
  public ProductIdSubstitution[] getSubstitutionsTypeId()
  {   
    IProductIdUtilities.SubstitutionListNative.ByValue l_typeIdSubstitutionNativeList = ms_productIdUtilities.GetTypeIDSubstitutionsForDevice(this.m_deviceName, this.m_deviceVersion, this.m_protocol);
    
    ProductIdSubstitution[] substitutions = convertFromNativeType(l_typeIdSubstitutionNativeList);
    return substitutions;
  }
  
  public ProductIdSubstitution[] getSubstitutionListInstanceId()
  {
    IProductIdUtilities.SubstitutionListNative.ByValue l_instanceIdSubstitutionNativeList = ms_productIdUtilities.GetInstanceIDSubstitutionsForDevice(this.m_deviceName, this.m_deviceVersion, this.m_protocol);
    
    ProductIdSubstitution[] substitutions = convertFromNativeType(l_instanceIdSubstitutionNativeList);
    return substitutions;
  }
  
  private ProductIdSubstitution[] convertFromNativeType(IProductIdUtilities.SubstitutionListNative substitutionNativeList)
  {
    int l_numSubstitutions = substitutionNativeList.m_numSubstitutions;
    // toArray reads l_numSubstitutions consecutive structs starting at the pointer, so the count
    // and the pointer must come from the same native list.
    IProductIdUtilities.SubstitutionNative[] l_substitutionNativeArray = (IProductIdUtilities.SubstitutionNative[]) substitutionNativeList.m_substitutions.toArray(l_numSubstitutions);
    
    ProductIdSubstitution[] l_productIdSubstitutions = new ProductIdSubstitution[l_numSubstitutions];
    for(int i = 0; i<l_numSubstitutions; i++)
    {
      l_productIdSubstitutions[i] = ProductIdSubstitution.fromNative(l_substitutionNativeArray[i]);
    }
    return l_productIdSubstitutions;
  }
  
  public LegacyProductId createLegacyProductId(String substitutedValuesJson)
  {
    // The protocol is not passed to this call; only the device name and version go with the JSON.
    IProductIdUtilities.LegacyProductIdNative.ByValue l_legacyProductIdNative = ms_productIdUtilities.CreateLegacyProductId(this.m_deviceName, this.m_deviceVersion, substitutedValuesJson);
    LegacyProductId l_legacyProductId = LegacyProductId.fromNative(l_legacyProductIdNative);
    return l_legacyProductId;
  }
  
  public void setDeviceParameter(String deviceIdentName, String deviceIdentVersion, String protocol)
  {
    this.m_deviceName = deviceIdentName;
    this.m_deviceVersion = deviceIdentVersion;
    this.m_protocol = protocol;
  }
}
