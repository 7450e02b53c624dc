package de.galrivio.sopas.et.swinggui.multiview.layout;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.utils.ListenerSupport;

import java.awt.Component;

/**
 * Base implementation for page manager.
 */
public abstract class AbstractPageManager implements IPageManager
{
//----------------------------------------------------------------------------
//    Member constants
//----------------------------------------------------------------------------
    /** Support the listener management */
    private final PageManagerListenerSupport m_listeners = new PageManagerListenerSupport();

//----------------------------------------------------------------------------
//    Listener management
//----------------------------------------------------------------------------
    /**
     * Add a listener for page manager activity.
     * @param listener the listener to add.
     */
    public void addPageManagerListener(IPageManagerListener listener)
    {
        // Registered listeners are told through pageHidden when a specialization calls
        // firePageHidden.
        m_listeners.addListener(listener);
    }

    /**
     * Remove a listener for page manager activity.
     * @param listener the listener to remove.
     */
    public void removePageManagerListener(IPageManagerListener listener)
    {
        m_listeners.removeListener(listener);
    }

//----------------------------------------------------------------------------
//    Protected
//----------------------------------------------------------------------------
    /**
     * Focus the specified control on the indicated device page.
     * </p>
     * The device page is scrolled into view and the control given the input focus.
     * @param devicePage the page to receive focus.
     * @param controlName the name/key of the specific control on the page to be
     *                    given focus.
     */
    protected void focusControlOnDevicePage(IDevicePage devicePage, String controlName)
    {
        // A null page or null control name does nothing and throws nothing.
        if((devicePage != null) && (controlName != null))
        {
            // The control is looked up by its name or key; an unknown name yields null, and the
            // request is then ignored.
            Component component = devicePage.getComponent(controlName);
            if(component != null)
            {
                // First ensure it is visible in the associated scroll pane.  This
                // may also promote the device page to visible in its tabbed pane.
                devicePage.ensureComponentIsVisible(component);

                // Now focus the control.
                if(component.isFocusable())
                {
                    // requestFocusInWindow only succeeds for a showing component, which is why the
                    // page is made visible first. A control that is not focusable is only scrolled
                    // into view.
                    component.requestFocusInWindow();
                }
            }
        }
    }

    /**
     * Called by specializations when a particular device page is hidden.
     * </p>
     * Notify listeners.
     * @param ident the ident of the device page being hidden.
     */
    protected void firePageHidden(DevicePageIdent ident)
    {
        // Every listener added through addPageManagerListener is called, in the order of the
        // listener array.
        m_listeners.firePageHidden(ident);
    }

//----------------------------------------------------------------------------
//    Inner classes
//----------------------------------------------------------------------------
    /**
     * Listener management for the page manager.
     */
    static final class PageManagerListenerSupport extends ListenerSupport<IPageManagerListener>
    {
        /**
         * Notify listeners who in turn may remove it.
         * @param ident the ident of the device page being closed.
         */
        void firePageHidden(DevicePageIdent ident)
        {
            // Every element is cast to IPageManagerListener; the typed addListener only lets such
            // listeners in.
            Object[] array = getListenerArray();
            for(int ii=0; ii<array.length; ++ii)
            {
                ((IPageManagerListener)array[ii]).pageHidden(ident);
            }
        }
    }
}
