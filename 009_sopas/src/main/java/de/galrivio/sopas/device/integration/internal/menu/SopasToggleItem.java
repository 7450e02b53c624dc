/*
 * Check box menu item that passes its menu context and common context to its action and copies
 * extra action values onto itself. Swing's action hooks run the standard handling first, then Util
 * adjusts the text and mnemonic from the action name and applies visibility, help id and
 * selection. initialize sets the menu context before initializing the action, and terminate
 * reverses those steps and then removes all children. Its help id key is also used by
 * SopasRadioItem for the same event.
 */
package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * <p>Check box menu item that takes its caption, mnemonic, visibility,
 * help id and selection from its action.</p>
 */
@SuppressWarnings("serial")
public class SopasToggleItem extends JCheckBoxMenuItem implements ISopasMenuItem {

    /** <code>HELP_ID_KEY</code> property name fired when the help id changes */
    public final static String HELP_ID_KEY = "DAHelpIdKey";

    /**
     * Help id that Util fills from the action's "ETHelpIdKey" value; changes are announced under
     * HELP_ID_KEY.
     */
    private String             m_helpId;

    /**
     * Group name stored by setGroup and returned by getGroup; nothing else in this class uses it.
     */
    private String             m_group;
    
    /**
     * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem()
     */
    public SopasToggleItem() {
        super();
    }

    /**
     * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(Action)
     */
    public SopasToggleItem(Action p_a) {
        super(p_a);
    }

    /**
     * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(Icon)
     */
    public SopasToggleItem(Icon p_icon) {
        super(p_icon);
    }

    /**
     * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String, boolean)
     */
    public SopasToggleItem(String p_text, boolean p_b) {
        super(p_text, p_b);
    }

    /**
     * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String, Icon, boolean)
     */
    public SopasToggleItem(String p_text, Icon p_icon, boolean p_b) {
        super(p_text, p_icon, p_b);
    }

    /**
     * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String, Icon)
     */
    public SopasToggleItem(String p_text, Icon p_icon) {
        super(p_text, p_icon);
    }

    /**
     * @see javax.swing.JCheckBoxMenuItem#JCheckBoxMenuItem(String)
     */
    public SopasToggleItem(String p_text) {
        super(p_text);
    }

    public void initialize(InternalCommonContext p_context) {
        // Each step runs only if the action implements the matching interface, so a plain Action
        // passes through unchanged.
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
        // The action is terminated before its menu context is cleared, and removeAll then drops
        // any child components.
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

    protected void configurePropertiesFromAction(Action p_action) {
        // Super must run first so that Util's caption and mnemonic win over the unprocessed action
        // name Swing sets.
        super.configurePropertiesFromAction(p_action);
        Util.configurePropertiesFromAction(this, p_action);
    }

    protected void actionPropertyChanged(Action p_action, String p_propertyName) {
        // The standard update runs first, then Util handles visibility, help id, name and
        // selection for the same property.
        super.actionPropertyChanged(p_action, p_propertyName);
        Util.actionPropertyChanged(this, p_action, p_propertyName);
    }

    public void setHelpId(String helpId) {
        // Listeners hear only real changes: setting "x" twice fires once, and setting null while
        // the value is already null fires nothing.
        if (m_helpId != null && !m_helpId.equals(helpId) || m_helpId == null
                && helpId != null) {
            String l_oldHelpId = m_helpId;
            m_helpId = helpId;
            firePropertyChange(HELP_ID_KEY, l_oldHelpId, m_helpId);
        }
    }

    public String getHelpId() {
        return m_helpId;
    }

    /**
     * @see de.galrivio.sopas.device.integration.internal.menu.ISopasMenuItem#getGroup()
     */
    public String getGroup() {
      return m_group;
    }
    
    /**
     * @see de.galrivio.sopas.device.integration.internal.menu.ISopasMenuItem#setGroup(java.lang.String)
     */
    public void setGroup(String p_group) {
      // Uses the same change test as setHelpId, but only stores the new value; no event is fired.
      if (m_group != null && !m_group.equals(p_group) || m_group == null
          && p_group != null) {
          m_group = p_group;
      }    	
    }
    
    /**
     * @see de.galrivio.sopas.device.integration.internal.menu.ISopasMenuContextAware#getMenuContext()
     */
    public Object getMenuContext() {
      // Null unless the parent container is an ISopasMenuContext, which means the item must be
      // attached before initialize for the action to get a context.
      Container l_parent = getParent();
      if(l_parent instanceof ISopasMenuContext) {
          return ((ISopasMenuContext)l_parent).getMenuContext();
      } else {
          return null;
      }
    }
}
