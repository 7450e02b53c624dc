/*
 * Describes a separator line for an edit block or control group. It carries visibility rules and a
 * grid placement, both passed in once and never changed.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;

public class LineSeparatorInfo implements IEditBlockElement, IControlGroupElement
{
   private final VisibilityConstraints m_visibility;
   private final GroupGridBagConstraints m_gridBagConstraints;

   public LineSeparatorInfo(VisibilityConstraints visibility,
                            GroupGridBagConstraints gridBagConstraints)
   {
      m_visibility = visibility;
      m_gridBagConstraints = gridBagConstraints;
   }

   public VisibilityConstraints getVisibilityConstraints()
   {
      return m_visibility;
   }

   public GroupGridBagConstraints getGridBagConstraints()
   {
      return m_gridBagConstraints;
   }
}
