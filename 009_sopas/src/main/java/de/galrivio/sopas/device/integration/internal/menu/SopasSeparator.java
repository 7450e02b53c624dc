/*
 * Separator that can carry an action even though JSeparator has no action support. It keeps the
 * action itself and listens to it for changes to visibility, tooltip and help id. setAction moves
 * one shared listener between actions and copies the current values at once; after that, the
 * listener keeps them current. The text, icon, mnemonic, accelerator and selection members do
 * nothing, so the separator can go through Util and the menu item lifecycle like the button items.
 */
package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * <p>Menu separator whose visibility, tooltip and help id follow its action.</p>
 */
@SuppressWarnings("serial")
public class SopasSeparator extends JSeparator implements ISopasMenuItem {
    /**
     * Observer on its action property changes the visibility of this separator
     * on base of its ETVisibleKey property; also follows the tooltip and help id.
     */
    class ActionVisibleAdapter implements PropertyChangeListener {
        /**
         * Each property name is tested on its own. A new ETVisibleKey value shows the separator
         * only when it is Boolean.TRUE, so a null value hides it, whereas Util leaves visibility
         * alone on null.
         */
        public void propertyChange(PropertyChangeEvent p_event) {
            if ("ETVisibleKey".equals(p_event.getPropertyName())) {
                setVisible(Boolean.TRUE.equals(p_event.getNewValue()));
            }
            if (Action.SHORT_DESCRIPTION.equals(p_event.getPropertyName())) {
                // The new value is cast directly, so a non-String description throws
                // ClassCastException.
                setToolTipText((String)p_event.getNewValue());
            }
            if ("ETHelpIdKey".equals(p_event.getPropertyName())) {
                setHelpId((String)p_event.getNewValue());
            }
        }
    }

    /**
     * The action this separator follows, or null. It is kept here because JSeparator has no action
     * property of its own.
     */
    private Action                 m_action;

    /**
     * Created on the first call that changes the action and reused afterwards, so the same
     * instance can later be removed from the old action.
     */
    private ActionVisibleAdapter   m_actionVisibleAdapter;

    /**
     * Set by plain assignment, without the change test or property event the menu items use.
     */
    private String                 m_helpId;

    /**
     * @see javax.swing.JSeparator#JSeparator()
     */
    public SopasSeparator() {
        super();
    }

    /**
     * @see javax.swing.JSeparator#JSeparator()
     */
    public SopasSeparator(Action p_action) {
        super();
        // Setting the action here copies its values at once, just as a later setAction call would.
        setAction(p_action);
    }

    public void initialize(InternalCommonContext p_context) {
        // As in the menu items, the action gets the parent's menu context before it is
        // initialized.
        Action l_action = getAction();
        if(l_action instanceof ISopasMenuContextAware) {
            ((ISopasMenuContextAware)l_action).setMenuContext(getMenuContext());
        }
        if (l_action instanceof IInternalCommonContextAware) {
            IInternalCommonContextAware l_initializableAction = (IInternalCommonContextAware)l_action;
            l_initializableAction.initialize(p_context);
        }
    }

    public void terminate() {
        // The action is terminated first and its menu context cleared afterwards, reversing
        // initialize.
        Action l_action = getAction();
        if (l_action instanceof IInternalCommonContextAware) {
            IInternalCommonContextAware l_initializableAction = (IInternalCommonContextAware)l_action;
            l_initializableAction.terminate();
        }
        if(l_action instanceof ISopasMenuContextAware) {
            ((ISopasMenuContextAware)l_action).setMenuContext(null);
        }
        removeAll();
    }

    // implementation ISopasMenuItem interface
    public Action getAction() {
        return m_action;
    }

    public void setAction(Action p_action) {
        // Passing the same instance again does nothing: no listener is re-added and no values are
        // copied again.
        if (m_action != p_action) {
            // move the listener from the old action to the new one
            if (m_actionVisibleAdapter == null) {
                m_actionVisibleAdapter = new ActionVisibleAdapter();
            }
            if (m_action != null) {
                // The listener is detached before the swap so that the old action no longer
                // changes this separator.
                m_action.removePropertyChangeListener(m_actionVisibleAdapter);
            }
            m_action = p_action;
            if (m_action != null) {
                m_action.addPropertyChangeListener(m_actionVisibleAdapter);
                // copy properties
                setVisible(Boolean.TRUE.equals(m_action.getValue("ETVisibleKey")));
                setToolTipText((String)m_action.getValue(Action.SHORT_DESCRIPTION));
                setHelpId((String)m_action.getValue("ETHelpIdKey"));
            }
            // This also runs for a null action, in which case Util does nothing. With an action,
            // Util sets the help id again and, for a Boolean visibility value, applies the same
            // visibility; its text, mnemonic and selection calls reach the empty setters below.
            Util.configurePropertiesFromAction(this, m_action);
        }
    }

    public String getHelpId() {
        return m_helpId;
    }

    public void setHelpId(String p_helpId) {
        // Plain store: no event is fired and no change check is made.
        m_helpId = p_helpId;
    }

    // implementation other abstractButton methods
    public KeyStroke getAccelerator() {
        // The button-style getters report no accelerator, icon or text, a mnemonic and index of
        // -1, and never selected.
        return null;
    }

    public int getDisplayedMnemonicIndex() {
        return -1;
    }

    public Icon getIcon() {
        return null;
    }

    public int getMnemonic() {
        return -1;
    }

    public String getText() {
        return null;
    }

    public boolean isSelected() {
        return false;
    }

    /**
     * These setters ignore their input, so caption, mnemonic and selection updates from Util leave
     * the separator unchanged.
     */
    public void setAccelerator(KeyStroke p_key) {
    }

    public void setDisplayedMnemonicIndex(int p_index) {
    }

    public void setIcon(Icon p_newIcon) {
    }

    public void setMnemonic(int p_mnemonic) {
    }

    public void setSelected(boolean p_flag) {
    }

    public void setText(String p_txt) {
    }

    /**
     * @see de.galrivio.sopas.device.integration.internal.menu.ISopasMenuItem#getGroup()
     */
    public String getGroup() {
      // A separator belongs to no group, so this always returns null and setGroup stores nothing.
      return null;
    }
    
    /**
     * @see de.galrivio.sopas.device.integration.internal.menu.ISopasMenuItem#setGroup(java.lang.String)
     */
    public void setGroup(String p_group) {
    }
    
    /**
     * @see de.galrivio.sopas.device.integration.internal.menu.ISopasMenuContextAware#getMenuContext()
     */
    public Object getMenuContext() {
      // The menu context comes from the parent and is null until the separator sits in an
      // ISopasMenuContext container.
      Container l_parent = getParent();
      if(l_parent instanceof ISopasMenuContext) {
          return ((ISopasMenuContext)l_parent).getMenuContext();
      } else {
          return null;
      }
    }
}
