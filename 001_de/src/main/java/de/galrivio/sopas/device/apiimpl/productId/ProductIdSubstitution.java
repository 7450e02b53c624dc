/*
 * Java copy of one native substitution entry: what kind of substitution it is, its name and the
 * member path it refers to.
 */
package de.galrivio.sopas.device.apiimpl.productId;

public class ProductIdSubstitution
{
  private ProductIdSubstitutionType m_type;
  private String m_name;
  private String m_memberPath;
  
  public ProductIdSubstitution(ProductIdSubstitutionType type, String name, String memberPath)
  {
    this.m_type = type;
    this.m_name = name;
    this.m_memberPath = memberPath;
  }
  
  public static ProductIdSubstitution fromNative(IProductIdUtilities.SubstitutionNative substitutionNative)
  {
    // valueOf needs the native type string to match a constant name exactly, such as
    // "Device_Info"; any other string throws IllegalArgumentException.
    ProductIdSubstitutionType l_type = ProductIdSubstitutionType.valueOf(substitutionNative.m_type);    
    return new ProductIdSubstitution(l_type, substitutionNative.m_name, substitutionNative.m_memberPath);
  }
  
  public String getName()
  {
    return this.m_name;
  }
  
  public ProductIdSubstitutionType getType()
  {
    return this.m_type;
  }
  
  public String getMemberPath()
  {
    return this.m_memberPath;
  }
}
