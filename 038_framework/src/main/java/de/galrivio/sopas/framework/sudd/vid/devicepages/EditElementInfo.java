/*
 * Describes one edit element by its bean, name, resource set key, visibility rules, grid placement
 * and argument id. The fields are not final, but only the constructor assigns them, so the values
 * never change after construction.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;

public class EditElementInfo implements IEditBlockElement
{
   private String m_bean;
   private String m_name;
   private VisibilityConstraints m_visibility;
   private String m_resourceSet;
   private GroupGridBagConstraints m_gridBagConstraints;
   private String m_argId;

   public EditElementInfo(String bean, String name,
      VisibilityConstraints visibility,
      String resourceSet,
      GroupGridBagConstraints gridBagConstraints,
      String argId)
   {
      m_bean = bean;
      m_name = name;
      m_visibility = visibility;
      m_resourceSet = resourceSet;
      m_gridBagConstraints = gridBagConstraints;
      m_argId = argId;
   }

   public String getBean()
   {
      return m_bean;
   }

   public String getName()
   {
      return m_name;
   }

   public VisibilityConstraints getVisibilityConstraints()
   {
      return m_visibility;
   }

   public GroupGridBagConstraints getGridBagConstraints()
   {
      return m_gridBagConstraints;
   }

   public String getArgID()
   {
      return m_argId;
   }

   public String getResourceSetKey()
   {
      return m_resourceSet;
   }

}
