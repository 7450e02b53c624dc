package de.galrivio.sopas.framework.frontend.layout;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.utils.ListenerSupport;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Supplies listener handling and focus support only; gotoPage and isPageAvailable are left to
 * subclasses.
 */
public abstract class AbstractPageManager implements IPageManager{

    /**
     * Created once per manager, so listeners added to one manager never receive another manager's
     * events.
     */
    private final PageManagerListenerSupport m_listeners = new PageManagerListenerSupport();

    /**
     * A subclass could call this method to switch the focus to a specific control on the given
     * device view
     * @param page - the device page
     * @param focusedElement - the id of the element (+container)
     */
    protected void focusControlOnDevicePage(IDevicePage page, String focusedElement)
    {
      // A null page or null id leaves the focus unchanged, as gotoPage promises for a null
      // focusedElement.
      if (page != null && focusedElement != null)
      {
      Component l_component = page.getComponent(focusedElement);

      if (l_component != null)
        {
          // Scroll first so the control is in view before it takes the focus.
          page.ensureComponentIsVisible(l_component);

          //focus the component, too, but only if it can really get the focus (e.g. Panel can not get the focus)
          if (l_component.isFocusable())
          {
            // requestFocusInWindow only requests focus and may return false; focusNextComponent
            // then moves on from the requested control.
            l_component.requestFocusInWindow();
            // focus only within one Component!!!!
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(l_component);
          }
        }
      }

    }

    @Override
    public void addPageManagerListener(IPageManagerListener listener)
    {
      m_listeners.addListener(listener);
    }

    @Override
    public void removePageManagerListener(IPageManagerListener listener)
    {
      m_listeners.removeListener(listener);
    }

    /**
     * Notifies the listeners that the page is hidden now
     * @param pageIdent an identification of the page
     */
    protected void firePageHidden(final DevicePageIdent pageIdent)
    {
      m_listeners.firePageHidden(pageIdent);
    }

    /**
     * Static and private, so it holds no reference to a manager and only this class can fire
     * through it.
     */
    private static final class PageManagerListenerSupport extends ListenerSupport<IPageManagerListener>
    {
      void firePageHidden(DevicePageIdent pageIdent)
      {
        Object[] l_listeners = this.getListenerArray();

        // Listeners are called in array order; an exception from one stops the remaining ones.
        for (int i = 0;i < l_listeners.length;i++)
        {
          ((IPageManagerListener) l_listeners[i]).pageHidden(pageIdent);
        }
      }
    }
}
