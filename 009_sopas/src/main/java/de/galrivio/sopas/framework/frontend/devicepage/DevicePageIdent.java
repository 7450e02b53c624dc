package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.IDeviceObject;

/**
 * Identifier for one Page.
 * <p>
 * A device page (DevicePage) is associated with a DevicePageIdent instance.
 */
public final class DevicePageIdent
{
  /**
   * Device and page name are never null once constructed; prefix and tree node id may be null.
   */
  private final IDeviceObject m_device;
  private final String        m_prefix;

  private final String        m_pageName;

  /**
   * TreeNode identifier, LabelClassName.LabelName
   */
  private final String        m_treeNodeId;

  /**
   * Constructor for DevicePageIdent without a tree node identifier.
   * <p>
   * If a page is part of the device tree, you should use the 4-parameter constructor.
   * 
   * @param device The IDeviceObject associated with the page
   * @param prefix The prefix of the device
   * @param devicePageName Name of the page (from [pagename] in .gui)
   */
  public DevicePageIdent(IDeviceObject device, String prefix, String devicePageName)
  {
    // An ident built here still equals one with a tree node id when device, page name and prefix
    // match.
    this(device, prefix, devicePageName, null);
  }

  /**
   * Constructor for DevicePageIdent.
   * <p>
   * Equality and hash code are based on device, page name and prefix; the tree node identifier
   * is not taken into account.
   * 
   * @param device The IDeviceObject associated with the page
   * @param prefix The prefix of the device
   * @param devicePageName Name of the page (from [pagename] in .gui)
   * @param treeNodeId Identifier for the node in the tree that holds this page (or
   *          DeviceState)
   */
  public DevicePageIdent(IDeviceObject device, String prefix, String devicePageName,
      String treeNodeId)
  {
    // Device and page name are required; a null prefix is accepted and compared like any other
    // value.
    if (device == null || devicePageName == null)
    {
      throw new NullPointerException();
    }
    m_device = device;
    m_prefix = prefix;
    m_pageName = devicePageName;
    m_treeNodeId = treeNodeId;
  }

  /**
   * Gets the Device
   * 
   * @return The device that is handled by the page
   */
  public IDeviceObject getDevice()
  {
    return m_device;
  }

  /**
   * Gets the name of the page
   * 
   * @return the name of the page, as denoted within the [ ]-tag of the .gui file
   */
  public String getPageName()
  {
    return m_pageName;
  }

  public String getPrefix()
  {
    return m_prefix;
  }

  /**
   * Gets the identifier of the DeviceTreeNode
   * 
   * @return DeviceTreeNodes identifier, something like LabelClassName.LabelName
   */
  public String getTreeNodeId()
  {
    return m_treeNodeId;
  }
  
  @Override
  public String toString()
  {
    // The device is never null here, so its name and label can be read without a check.
    return "DevicePageIdent: " + getPageName() + " "+getTreeNodeId()+ " " +getPrefix() + " " + getDevice().getName() + 
    " (" + getDevice().getLabel(null) + ")" ;
  }
  
  @Override
  public int hashCode()
  {
    // Same fields as equals, so equal idents hash alike; the tree node id is left out so idents
    // differing only in tree node collide and compare equal.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((m_device == null) ? 0 : m_device.hashCode());
    result = prime * result + ((m_pageName == null) ? 0 : m_pageName.hashCode());
    result = prime * result + ((m_prefix == null) ? 0 : m_prefix.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class check; a null or foreign object never equals an ident.
    if (getClass() != obj.getClass())
      return false;
    final DevicePageIdent other = (DevicePageIdent) obj;
    if (m_device == null)
    {
      if (other.m_device != null)
        return false;
    }
    else if (!m_device.equals(other.m_device))
      return false;
    
    if (m_pageName == null)
    {
      if (other.m_pageName != null)
        return false;
    }
    else if (!m_pageName.equals(other.m_pageName))
      return false;
    
    // A null prefix matches only another null prefix.
    if (m_prefix == null)
    {
      if(other.m_prefix != null)
        return false;
    }
    else if(!m_prefix.equals(other.m_prefix))
      return false;
    
    return true;
  }
  
  /**
   * Checks whether both idents belong to the same tree node.
   * 
   * @param partnerNode the ident to compare with
   * @return true if both tree node identifiers are null or equal
   */
  public boolean hasSameTreeNodeId(DevicePageIdent partnerNode){
    // Two null ids match, null against non-null does not; partnerNode itself must not be null.
    if(m_treeNodeId == null){
      if (partnerNode.m_treeNodeId == null)
        return true;
      else 
        return false;
    }
    return (m_treeNodeId.equals(partnerNode.m_treeNodeId));
  }
}
