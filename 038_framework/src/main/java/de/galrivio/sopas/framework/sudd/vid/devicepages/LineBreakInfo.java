/*
 * Marks a line break inside an edit block or control group. It can carry optional visibility
 * rules.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;

public class LineBreakInfo implements IEditBlockElement, IControlGroupElement
{
   private final VisibilityConstraints m_visibilityConstraints;

   public LineBreakInfo()
   {
      // The no-argument form leaves the constraints null, so readers of getVisibilityConstraints
      // must handle null.
      m_visibilityConstraints = null;
   }

   public LineBreakInfo(VisibilityConstraints visibilityConstraints)
   {
      m_visibilityConstraints = visibilityConstraints;
   }

   public VisibilityConstraints getVisibilityConstraints()
   {
      return m_visibilityConstraints;
   }
}
