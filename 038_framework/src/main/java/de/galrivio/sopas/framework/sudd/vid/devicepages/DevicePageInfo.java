/*
 * Describes one device page by its name, resource set key, folding bar name and the ordered list
 * of groups shown on it.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import java.util.List;

public class DevicePageInfo
{
   private final String m_name;
   private final String m_resourceSet;
   private final List<?> m_groupInfos;
   private final String m_groupFoldingBarName;

   public DevicePageInfo(String name,
      String resourceSet,
      List<?> groupInfos,
      String groupFoldingBarName)
   {
      m_name = name;
      m_resourceSet = resourceSet;
      m_groupInfos = groupInfos;
      m_groupFoldingBarName = groupFoldingBarName;
   }

   public GroupInfo[] getGroupInfos()
   {
      // Builds a new array on each call. Every list entry must be a GroupInfo, or toArray throws
      // ArrayStoreException.
      return m_groupInfos.toArray(new GroupInfo[0]);
   }

   public String getResourceSetKey()
   {
      return m_resourceSet;
   }

   public String getName()
   {
      return m_name;
   }

   public String getGroupFoldingBarName()
   {
      return m_groupFoldingBarName;
   }
}
