package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.ISplitLayoutPaneListener;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayout;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPaneListenerAdapter;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.TabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

/**
 * Moves the tabs of removed containers into the last remaining container when the layout shrinks.
 */
public class TabLayoutCollapseHelper{

	/**
	 * Listens for layout changes and empties every container the new layout drops into the last
	 * container that remains.
	 */
	class MyTabViewListener extends SplitLayoutPaneListenerAdapter {
		
		/**
		 * @param oldLayout layout before the change
		 * @param newLayout layout after the change
		 */
		public void prepareLayoutChange(SplitLayout oldLayout, SplitLayout newLayout) {
			// Get information from layouts
			final int l_oldViewCount = oldLayout.getNumberOfViews();
			final int l_newViewCount = newLayout.getNumberOfViews();

			// Number of trailing containers that disappear. Example: going from 4 views to 2 gives
			// 2, so containers 2 and 3 are emptied into container 1.
			int l_viewsToCollapse = l_oldViewCount - l_newViewCount;

			// Merge views on layout change?
			if (l_viewsToCollapse > 0 && l_newViewCount > 0) {
				// Target is the highest index the new layout keeps. A shrink to zero views has no
				// target, and its tabs are not moved.
				TabContainer l_collapseTarget = m_tabViewPanel.getTabContainer(l_newViewCount - 1);

				// Relies on the dropped containers, indexes newCount to oldCount-1, still being
				// retrievable from the panel at this point.
				for (int i = l_newViewCount; i < l_oldViewCount; i++) {
					TabContainer l_collapsingContainer = m_tabViewPanel.getTabContainer(i);
					// Use only first tab while other tabs exist
					while (l_collapsingContainer.getTabCount() > 0) {
						// Always index 0. Each move must take the tab out of the source, otherwise
						// the count never drops and the loop never ends.
						Util.moveTab(m_tabViewPanel, l_collapsingContainer, 0, l_collapseTarget);
					}
				}
			}
		}
	}

	/**
	 * A single instance, so terminate removes the same listener that initialize added.
	 */
	private final ISplitLayoutPaneListener m_tabViewListener = new MyTabViewListener();

	private TabViewPanel m_tabViewPanel;

	/**
	 * @param tabViewPanel tab view panel to listen on
	 */
	public void initialize(TabViewPanel tabViewPanel) {
		// Only the first call binds a panel. Later calls are ignored until terminate clears the
		// field.
		if (m_tabViewPanel == null) {
			m_tabViewPanel = tabViewPanel;
			m_tabViewPanel.addSplitLayoutPaneListener(m_tabViewListener);
		}
	}

	public void terminate() {
		// Repeated calls are harmless because the field is nulled after removal.
		if (m_tabViewPanel != null) {
			m_tabViewPanel.removeSplitLayoutPaneListener(m_tabViewListener);
			m_tabViewPanel = null;
		}
	}

}
