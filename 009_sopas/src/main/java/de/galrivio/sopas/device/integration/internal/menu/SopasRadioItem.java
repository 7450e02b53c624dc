/*
 * Radio button menu item that gives its action a lifecycle and a menu context and copies extra
 * action values onto itself. Swing calls configurePropertiesFromAction when an action is set and
 * actionPropertyChanged when one of the action's properties changes. Both run the standard
 * handling first and then let Util overwrite the text, mnemonic, visibility, help id and
 * selection. initialize gives the action the parent's menu context before initializing it, and
 * terminate undoes both steps in reverse order.
 */
package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * <p>Radio button menu item that takes its caption, mnemonic, visibility,
 * help id and selection from its action.</p>
 */
@SuppressWarnings("serial")
public class SopasRadioItem extends JRadioButtonMenuItem implements ISopasMenuItem{

    /**
     * Help id reported by getHelpId; Util fills it from the action's "ETHelpIdKey" value.
     */
    private String m_helpId;

    /**
     * Stored only through setGroup and read back only by getGroup; this class does nothing else
     * with it.
     */
    private String m_group;

   
    
    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem()
     */
    public SopasRadioItem() {
        super();
    }

    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem(Action)
     */
    public SopasRadioItem(Action p_a) {
        super(p_a);
    }

    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem(Icon, boolean)
     */
    public SopasRadioItem(Icon icon, boolean b) {
        super(icon, b);
    }

    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem(Icon)
     */
    public SopasRadioItem(Icon icon) {
        super(icon);
    }

    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem(String, boolean)
     */
    public SopasRadioItem(String s, boolean b) {
        super(s, b);
    }

    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem(String, Icon,
     *      boolean)
     */
    public SopasRadioItem(String s, Icon icon, boolean b) {
        super(s, icon, b);
    }

    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem(String, Icon)
     */
    public SopasRadioItem(String s, Icon icon) {
        super(s, icon);
    }

    /**
     * @see javax.swing.JRadioButtonMenuItem#JRadioButtonMenuItem(String)
     */
    public SopasRadioItem(String s) {
        super(s);
    }


    public void initialize(InternalCommonContext p_context) {
        // The menu context is set before the action is initialized, so an action that reads it
        // during initialize already sees the parent's context.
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
        // The action is terminated while it still has its menu context, and only then is the
        // context cleared, the reverse of initialize.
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
        // Super runs first so that Util's caption and mnemonic, taken from the action name,
        // replace the raw name Swing has just applied.
        super.configurePropertiesFromAction(p_action);
        Util.configurePropertiesFromAction(this, p_action);
    }

    protected void actionPropertyChanged(Action p_action, String p_propertyName) {
        // Util is called for every property name, but it acts only on visibility, help id, name
        // and selection.
        super.actionPropertyChanged(p_action, p_propertyName);
        Util.actionPropertyChanged(this, p_action, p_propertyName);
    }

    public void setHelpId(String helpId) {
        // The check fires only on a real change: null to "a" or "a" to null fires, while "a" to
        // "a" or null to null does nothing. The event uses the key defined in SopasToggleItem.
        if (m_helpId != null && !m_helpId.equals(helpId) || m_helpId == null
                && helpId != null) {
            String l_oldHelpId = m_helpId;
            m_helpId = helpId;
            firePropertyChange(SopasToggleItem.HELP_ID_KEY, l_oldHelpId, m_helpId);
        }
    }

    public String getHelpId() {
        return m_helpId;
    }

    public String getGroup() {
        return m_group;
    }
    
    public void setGroup(String p_group) {
        // Same change test as setHelpId, but no event is fired.
        if (m_group != null && !m_group.equals(p_group) || m_group == null
                && p_group != null) {
            m_group = p_group;
        }
    }
    
    public Object getMenuContext() {
        // The context lives on the parent, so the result is null until the item is added to an
        // ISopasMenuContext container.
        Container l_parent = getParent();
        if(l_parent instanceof ISopasMenuContext) {
            return ((ISopasMenuContext)l_parent).getMenuContext();
        } else {
            return null;
        }
    }
}
