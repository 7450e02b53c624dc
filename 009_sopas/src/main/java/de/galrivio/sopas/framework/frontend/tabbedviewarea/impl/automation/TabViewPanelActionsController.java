/*
 * Binds five keyboard shortcuts to Swing actions on the tab view panel's component: Ctrl+< and
 * Shift+Ctrl+< cycle the current tab container forward and backward, Ctrl+M and Shift+Ctrl+M move
 * the selected tab to the next or previous container, and Ctrl+D focuses the current container.
 * initialize stores the panel, puts one action object per string key into its ActionMap, and then
 * maps each keystroke to one of those keys. terminate removes the same entries and reads the
 * stored panel, so it must follow initialize. Tab moves delegate to Util.moveTab.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Registers the keyboard actions of the tab view panel.
 */
public class TabViewPanelActionsController{

    /**
     * The less-than key with Ctrl held, bound below to cycling focus forward; the Shift variant
     * cycles backward.
     */
    private static final KeyStroke CTRL_LESS = KeyStroke.getKeyStroke(KeyEvent.VK_LESS, KeyEvent.CTRL_DOWN_MASK);

    private static final KeyStroke SHIFT_CTRL_LESS = KeyStroke.getKeyStroke(KeyEvent.VK_LESS, KeyEvent.CTRL_DOWN_MASK
            | KeyEvent.SHIFT_DOWN_MASK);

    private static final KeyStroke CTRL_M = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK);

    private static final KeyStroke SHIFT_CTRL_M = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK
            | KeyEvent.SHIFT_DOWN_MASK);

    private static final KeyStroke CTRL_D = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);

    public static final String ACTION_CYCLE_FOCUS_BACKWARD_ACTION = "ACTION_CYCLE_FOCUS_BACKWARD_ACTION";

    public static final String ACTION_CYCLE_FOCUS_FORWARD_ACTION = "ACTION_CYCLE_FOCUS_FORWARD_ACTION";

    public static final String ACTION_MOVE_TAB_FORWARD_ACTION = "ACTION_MOVE_TAB_FORWARD_ACTION";

    public static final String ACTION_MOVE_TAB_BACKWARD_ACTION = "ACTION_MOVE_TAB_BACKWARD_ACTION";

    /**
     * Typed as Object rather than String, which ActionMap and InputMap accept because their keys
     * are plain objects.
     */
    public static final Object ACTION_FOCUS_ON_TABS_ACTION = "ACTION_FOCUS_ON_TABS_ACTION";

    /**
     * Cycles the current tab container
     */
    private static class CycleTabFocusAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Passed as the direction argument, so true means forward and false means backward.
         */
        public static final boolean FORWARD = true;

        public static final boolean BACKWARD = false;

        /**
         * cycle order forward/backward
         */
        private final boolean m_cycleForward;

        /**
         * tabview
         */
        private final transient ITabViewPanel m_tabView;

        /**
         * @param tabView tabview to cycle
         * @param direction direction to cycle in
         */
        public CycleTabFocusAction(ITabViewPanel tabView, boolean direction) {
            m_tabView = tabView;
            m_cycleForward = direction;
        }

        public void actionPerformed(ActionEvent e) {
            int l_numContainers = m_tabView.getTabContainerCount();
            // The index is -1 when the panel has no current container, which selects the else
            // branch below.
            int l_index = m_tabView.getCurrentTabContainerIndex();

            if (l_index != -1) {
                // switch to next
                if (m_cycleForward) {
                    // With 3 containers the index runs 0, 1, 2, 0, and the modulo wraps 2 back to
                    // 0. Backward adds the count before subtracting because Java's % keeps the
                    // dividend's sign: from 0 it gives (0+3-1)%3 = 2, not -1.
                    l_index = (l_index + 1) % l_numContainers;
                } else {
                    // switch to previous, rollover to end on index 0
                    l_index = (l_index + l_numContainers - 1) % l_numContainers;
                }
                m_tabView.setCurrentTabContainerIndex(l_index);

            } else {
                // no current tab container, focus the first
                if (l_numContainers > 0) {
                    // Falls back to focusing the first container; with zero containers the key
                    // press does nothing.
                    m_tabView.getTabContainer(0).requestFocus();
                }
            }
        }
    }

    /**
     * Focus on current tabContainer
     */
    private static class FocusOnCurrentTabAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /** tab view to manage */
        private final transient ITabViewPanel m_tabView;

        /**
         * @param tabView tab view to manage
         */
        public FocusOnCurrentTabAction(ITabViewPanel tabView) {
            m_tabView = tabView;
        }

        public void actionPerformed(ActionEvent e) {
            // When there is no current container this is null and the action does nothing.
            Component l_currentComponent = m_tabView.getCurrentTabContainer();
            if (l_currentComponent != null) {
                l_currentComponent.requestFocus();
            }
        }
    }

    /**
     * moves the active tab to another tab container
     */
    private static class MoveTabAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public static final boolean FORWARD = true;

        public static final boolean BACKWARD = false;

        private final boolean m_moveForward;

        private final transient ITabViewPanel m_tabView;

        /**
         * @param tabView viewpanel
         * @param direction forward
         */
        public MoveTabAction(ITabViewPanel tabView, boolean direction) {
            m_tabView = tabView;
            m_moveForward = direction;
        }

        public void actionPerformed(ActionEvent e) {
            // Move only if there are more than one container
            if (m_tabView.getTabContainerCount() > 1) {
                // With a single container the wrap-around would pick the source container itself
                // as the destination, so the move is skipped.
                moveCurrentTabToOtherContainer(m_moveForward);
            }
        }

        /**
         * Moves the currently active tab to the container with the next higher or lower index,
         * wrapping around at the ends.
         * @param next moves forward?
         */
        protected void moveCurrentTabToOtherContainer(boolean next) {
            int l_currentContainerIndex = m_tabView.getCurrentTabContainerIndex();
            Component l_srcContainer = m_tabView.getTabContainer(l_currentContainerIndex);

            int l_count = m_tabView.getTabContainerCount();

            // The index is first stepped without bounds and then wrapped: with 3 containers,
            // forward from 2 gives 3, and (3+3)%3 = 0; backward from 0 gives -1, and (-1+3)%3 = 2.
            int l_newIndex = l_currentContainerIndex + (next ? 1 : -1);

            // Reorder for actual range of possible tab containers
            l_newIndex = (l_newIndex + l_count) % l_count;
            Component l_tabContainer = m_tabView.getTabContainer(l_newIndex);

            // Only if both components are TabContainer
            if (l_srcContainer instanceof TabContainer && l_tabContainer instanceof TabContainer) {
                // get index of active tab of source container
                int l_selectedIndex = ((TabContainer) l_srcContainer).getSelectedIndex();

                // Util.moveTab terminates an IViewElement tab, adds it to the destination,
                // initialises it again, and makes the destination the current container.
                Util.moveTab(m_tabView, (TabContainer) l_srcContainer, l_selectedIndex, (TabContainer) l_tabContainer);
            }
        }
    }

    private ITabViewPanel m_tabView;

    public void initialize(ITabViewPanel tabView) {
        m_tabView = tabView;
        // The actions are registered before any keystroke is mapped. At dispatch time a keystroke
        // resolves to its key, and that key is then looked up in this ActionMap.
        final ActionMap l_actionMap = m_tabView.getAWTComponent().getActionMap();

        l_actionMap.put(ACTION_MOVE_TAB_FORWARD_ACTION, new MoveTabAction(m_tabView, MoveTabAction.FORWARD));
        l_actionMap.put(ACTION_MOVE_TAB_BACKWARD_ACTION, new MoveTabAction(m_tabView, MoveTabAction.BACKWARD));
        l_actionMap.put(ACTION_FOCUS_ON_TABS_ACTION, new FocusOnCurrentTabAction(m_tabView));

        l_actionMap.put(ACTION_CYCLE_FOCUS_FORWARD_ACTION, new CycleTabFocusAction(m_tabView,
                CycleTabFocusAction.FORWARD));
        l_actionMap.put(ACTION_CYCLE_FOCUS_BACKWARD_ACTION, new CycleTabFocusAction(m_tabView,
                CycleTabFocusAction.BACKWARD));

        // WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire whenever any component in the panel's
        // window has focus, not only when the panel itself has it.
        final InputMap l_map = m_tabView.getAWTComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        l_map.put(CTRL_LESS, ACTION_CYCLE_FOCUS_FORWARD_ACTION);
        l_map.put(SHIFT_CTRL_LESS, ACTION_CYCLE_FOCUS_BACKWARD_ACTION);

        l_map.put(CTRL_M, ACTION_MOVE_TAB_FORWARD_ACTION);
        l_map.put(SHIFT_CTRL_M, ACTION_MOVE_TAB_BACKWARD_ACTION);
        l_map.put(CTRL_D, ACTION_FOCUS_ON_TABS_ACTION);
    }

    public void terminate() {
        // Dereferences the panel stored by initialize, so calling this first fails. The field is
        // not cleared afterwards.
        final ActionMap l_actionMap = m_tabView.getAWTComponent().getActionMap();
        l_actionMap.remove(ACTION_MOVE_TAB_FORWARD_ACTION);
        l_actionMap.remove(ACTION_MOVE_TAB_BACKWARD_ACTION);
        l_actionMap.remove(ACTION_FOCUS_ON_TABS_ACTION);
        l_actionMap.remove(ACTION_CYCLE_FOCUS_FORWARD_ACTION);
        l_actionMap.remove(ACTION_CYCLE_FOCUS_BACKWARD_ACTION);

        // Removing only these five keystrokes leaves any other bindings in the window's input map
        // in place.
        final InputMap l_map = m_tabView.getAWTComponent().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        l_map.remove(CTRL_LESS);
        l_map.remove(SHIFT_CTRL_LESS);
        l_map.remove(CTRL_M);
        l_map.remove(SHIFT_CTRL_M);
        l_map.remove(CTRL_D);
    }
}
