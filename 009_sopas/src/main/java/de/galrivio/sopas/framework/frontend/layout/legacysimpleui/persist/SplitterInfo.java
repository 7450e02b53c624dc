/*
 * Takes a snapshot of a CollapsableSplitPane's proportional divider location and collapsed state
 * when it is built. applyTo writes both back to that pane or to another one.
 */
package de.galrivio.sopas.framework.frontend.layout.legacysimpleui.persist;

import de.galrivio.sopas.framework.frontend.util.CollapsableSplitPane;

class SplitterInfo
{
   private final double m_dividerLocation;
   private final String m_collapsedState;

   SplitterInfo(final CollapsableSplitPane splitPane)
   {
      m_dividerLocation = splitPane.getProportionalDividerLocation();
      m_collapsedState = splitPane.getCollapsedState();
   }

   /**
    * Sets the divider first and the collapsed state second. The value read from
    * getProportionalDividerLocation is passed straight to setDividerLocation.
    */
   void applyTo(final CollapsableSplitPane splitPane)
   {
      splitPane.setDividerLocation(m_dividerLocation);
      splitPane.setCollapsedState(m_collapsedState);
   }

   public double getDividerLocation()
   {
      return m_dividerLocation;
   }

   public String getCollapsedState()
   {
      return m_collapsedState;
   }

}
