package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPaneListenerAdapter;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.TabViewPanel;
import de.galrivio.sopas.utils.Assert;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tries to sync the current component of splitLayoutPanel with the current tab component of a JTabbedPane.
 * Note: A JTabbedPane contains only other Components in its tabs and thus
 * is not an ITabContainer.
 */
public class TabViewPanelCurrentViewController
    extends SplitLayoutPaneListenerAdapter
{
    /**
     * Tracks the current JTabbedPane of the split layout
     */
    private class SplitLayoutPaneAdapter extends SplitLayoutPaneListenerAdapter
    {

        /* (non-Javadoc)
         * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPaneListenerAdapter#currentComponentChanged(java.awt.Component, java.awt.Component)
         */
        public void currentComponentChanged(Component oldComponent, Component newComponent)
        {
            // Acts only when the current component really changes, so the change listener is never
            // added to the same pane twice.
            if (newComponent != m_currentTabbedPane) {
                // setup new JTabbedPane
                if (m_currentTabbedPane != null) {
                    // unregister change listener from previous
                    m_currentTabbedPane.removeChangeListener(m_tabContainerChangeAdapter);
                    // Detach first, so selection changes in a pane that is no longer current stop
                    // updating the view.
                    m_currentTabbedPane = null;
                }

                if (newComponent != null) {
                    // Every current component of the split layout is expected to be a JTabbedPane.
                    // The cast below fails otherwise.
                    Assert.evalAssertion(newComponent instanceof JTabbedPane);
                    m_currentTabbedPane = (JTabbedPane) newComponent;
                    // register change listener on current
                    m_currentTabbedPane.addChangeListener(m_tabContainerChangeAdapter);
                }

                // Publishes the newly current pane's selection at once. Switching panes fires no
                // stateChanged on the new pane.
                updateCurrentComponent();
            }
        }

    }


    /**
     * Updates the current view on tab selection changes
     */
    private class TabContainerChangeAdapter
        implements ChangeListener

    {

        /* (non-Javadoc)
         * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
         */
        public void stateChanged(ChangeEvent e)
        {
            // Any ChangeEvent of the tracked pane, such as a selection change, re-reads its
            // selected component.
            updateCurrentComponent();
        }

    }


    /** our swing tabbed container*/
    private JTabbedPane m_currentTabbedPane;

    /** factored out adapter to splitpane change*/
    private final SplitLayoutPaneAdapter m_splitLayoutPaneAdapter = new SplitLayoutPaneAdapter();

    /** factored out adapter to tab container change*/
    private final TabContainerChangeAdapter m_tabContainerChangeAdapter = new TabContainerChangeAdapter();

    /** cached currentview*/
	private Component m_currentView;

    /** our tabviewpanel*/
	private TabViewPanel m_tabViewPanel;


	/**
	 * @param tabViewPanel tab view panel to sync
	 */
	public void initialize(TabViewPanel tabViewPanel)
    {
        // Call once per terminate. Each call adds the split layout listener again.
        m_tabViewPanel = tabViewPanel;
        m_tabViewPanel.addSplitLayoutPaneListener(m_splitLayoutPaneAdapter);
        // Pushes the initial state. With no pane tracked yet, this sets the panel's current view
        // to null.
        updateCurrentComponent();
    }

    /**
     * disconnect listeners
     */
    public void terminate()
    {
        if (m_tabViewPanel != null) {
            m_tabViewPanel.removeSplitLayoutPaneListener(m_splitLayoutPaneAdapter);
            m_tabViewPanel = null;
        }

        if (m_currentTabbedPane != null) {
            m_currentTabbedPane.removeChangeListener(m_tabContainerChangeAdapter);
            m_currentTabbedPane = null;
        }
        // After terminate, getCurrentComponent returns null.
        m_currentView = null;
    }

    /**
     * Updates the current view
     * of the tab view panel.
     */
    private void updateCurrentComponent()
    {
        if (m_currentTabbedPane != null) {
            m_currentView = m_currentTabbedPane.getSelectedComponent();
            // An empty tabbed pane has no selected component, so the view is set to null.
            m_tabViewPanel.setCurrentView(m_currentView);
        } else {
            m_tabViewPanel.setCurrentView(null);
        }

    }

    /**
     * @return current view
     */
    public Component getCurrentComponent()
    {
        // Returns the cached value from the last update. It is not recomputed.
        return m_currentView;
    }

}
