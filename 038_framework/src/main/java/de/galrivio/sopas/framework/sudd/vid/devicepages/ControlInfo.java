/*
 * Holds the description of one control: its name, class name, visibility rules, grid placement,
 * string properties and a compact-layout flag. All of these are set once in the constructor and
 * read back through getters. It implements both IEditBlockElement and IControlGroupElement, so one
 * instance can be listed in an edit block or in a control group.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;

import java.util.Map;

public class ControlInfo implements IEditBlockElement, IControlGroupElement
{
   private final String m_name;
   private final String m_className;
   private final VisibilityConstraints m_visibilityConstraints;
   private final GroupGridBagConstraints m_gridBagConstraints;
   /**
    * Kept as the caller passed it and returned by getProperties without a copy, so later changes
    * to that map show through this object.
    */
   private final Map<String, String> m_properties;
   private final boolean m_compactLayout;

   public ControlInfo(String name, String className,
         VisibilityConstraints visibilityConstraints,
         GroupGridBagConstraints gridBagConstraints,
         Map<String, String> properties,
         boolean compactLayout)
   {
      m_name = name;
      m_className = className;
      m_visibilityConstraints = visibilityConstraints;
      m_gridBagConstraints = gridBagConstraints;
      m_properties = properties;
      m_compactLayout = compactLayout;
   }

   public String getName()
   {
      return m_name;
   }

   public String getClassName()
   {
      return m_className;
   }

   public GroupGridBagConstraints getGridBagConstraints()
   {
      return m_gridBagConstraints;
   }

   public VisibilityConstraints getVisibilityConstraints()
   {
      return m_visibilityConstraints;
   }

   public Map<java.lang.String,java.lang.String> getProperties()
   {
      return m_properties;
   }

   public String toString()
   {
      // Builds a one-line debug text listing every field in a fixed order. The map and constraint
      // objects print through their own toString, and a null field prints as "null".
      StringBuffer l_str = new StringBuffer();
      l_str.append("[ControlInfo Name=").append(m_name);
      l_str.append(", ClassName=").append(m_className);
      l_str.append(", Properties=").append(m_properties);
      l_str.append(", GridBagConstraints=").append(m_gridBagConstraints);
      l_str.append(", VisibilityConstraints=").append(m_visibilityConstraints);
      l_str.append(", CompactLayout=").append(m_compactLayout);
      l_str.append("]");
      return l_str.toString();
   }

   public boolean isCompactLayout()
   {
      return m_compactLayout;
   }
}
