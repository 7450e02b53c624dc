/*
 * Provides a popup menu for a DA control. PopupMenuHelper builds the menu from a copy of the
 * common context that carries a decorator factory, and menu activity is reported to
 * DAPopupMenuListeners. One observer listens both to the Swing popup's visibility and to the runs
 * of decorated actions. Listeners therefore get active=true while the menu is shown or an action
 * runs, and false when the menu hides or the action finishes. initialize must be called before the
 * methods that use the helper directly; terminate drops the helper so that a later initialize
 * builds a new one.
 */
package de.galrivio.sopas.device.integration.adapter.popupmenu;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.DAPopupMenuListener;
import de.galrivio.sopas.control.api.IDAPopupMenu;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupMenuHelper;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class DAPopupMenu implements IDAPopupMenu
{

    private final static Logger LOG = Logger.getLogger(DAPopupMenu.class.getName());

    private final InternalCommonContext m_commonContext;
    private final String m_userMenuId;
    private final MenuActivityObserver m_activityObserver;
    private final DAPopupMenuListenerSupport m_listeners;
    private PopupMenuHelper m_popupMenuHelper;
    private final boolean m_includeSystemEntries;

    public DAPopupMenu(InternalCommonContext commonContext, String userMenuId, boolean includeSystemEntries)
    {
        // The menu needs at least one source of entries: the system entries or a user menu id.
        if (!includeSystemEntries && (userMenuId == null))
        {
            throw new IllegalArgumentException();
        }
        m_activityObserver = new MenuActivityObserver();
        final IActionDecoratorFactory l_decoratorFactory = new ActionInfoActionDecoratorFactory(m_activityObserver);
        // setActionDecoratorFactory returns a new context and leaves the caller's context
        // unchanged. The observer is created first because the factory reports to it.
        m_commonContext = commonContext.setActionDecoratorFactory(l_decoratorFactory);
        m_userMenuId = userMenuId;
        m_includeSystemEntries = includeSystemEntries;
        m_listeners = new DAPopupMenuListenerSupport();
    }

    public void initialize(DAControl control)
    {
        // Repeated calls are ignored until terminate clears the helper.
        if (m_popupMenuHelper == null)
        {
            m_popupMenuHelper = new PopupMenuHelper();
            String l_primaryMenuKey = null;
            if (m_includeSystemEntries)
            {
                // Without system entries the primary key stays null, and only the user menu id
                // feeds the menu.
                l_primaryMenuKey = "EditElementPopupMenu";
            }
            m_popupMenuHelper.initialize(m_commonContext, l_primaryMenuKey, m_userMenuId, control);
            m_popupMenuHelper.addPopupMenuListener(m_activityObserver);
        }
    }

    public void terminate()
    {
        if (m_popupMenuHelper != null)
        {
            // The observer is detached before the helper is terminated.
            m_popupMenuHelper.removePopupMenuListener(m_activityObserver);
            m_popupMenuHelper.terminate();
            m_popupMenuHelper = null;
        }
    }

    public void registerComponent(JComponent component)
    {
        // Before initialize or after terminate the helper is null, and this call throws
        // NullPointerException; the same holds for the methods below that use the helper.
        m_popupMenuHelper.registerComponent(component);
    }

    public void unregisterComponent(JComponent component)
    {
        m_popupMenuHelper.unregisterComponent(component);
    }

    public void addPopupMenuListener(PopupMenuListener listener)
    {
        m_popupMenuHelper.addPopupMenuListener(listener);

    }

    public void removePopupMenuListener(PopupMenuListener listener)
    {
        m_popupMenuHelper.removePopupMenuListener(listener);
    }

    public void addDAPopupMenuListener(DAPopupMenuListener listener)
    {
        m_listeners.addListener(listener);
    }

    public void removeDAPopupMenuListener(DAPopupMenuListener listener)
    {
        m_listeners.removeListener(listener);
    }

    class MenuActivityObserver implements PopupMenuListener, IActionInfoListener
    {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            m_listeners.firePopupMenuActive(true);
        }

        /**
         * A cancel sends nothing here, because inactive is reported only from the invisible
         * notification.
         */
        public void popupMenuCanceled(PopupMenuEvent e)
        {
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            m_listeners.firePopupMenuActive(false);
        }

        /**
         * An action's start reports active again, so listeners treat the menu as busy while the
         * chosen action runs.
         */
        public void actionStarted(Action action)
        {
            m_listeners.firePopupMenuActive(true);
        }

        public void actionFailed(Action action, RuntimeException exception)
        {
            // A failure is only logged here. completed still follows and reports inactive.
            LOG.log(Level.WARNING, "Error executing Action " + action.getClass().getName() + ": ", exception);
        }

        public void actionCompleted(Action action)
        {
            m_listeners.firePopupMenuActive(false);
        }
    }

    static class DAPopupMenuListenerSupport extends ListenerSupport<DAPopupMenuListener>
    {
        public void firePopupMenuActive(boolean active)
        {
            for (DAPopupMenuListener l_listener : getListeners())
            {
                l_listener.popupMenuActive(active);
            }
        }
    }

}
