package de.galrivio.sopas.framework.frontend.layout;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;

/**
 * Interface describing the methods to manage device pages.
 * 
 */
public interface IPageManager
{

  /**
   * Switches the page view to the given page ident.
   * @param page - the page numberident.
   * @param focusedElement This is the id of an UI-element (e.g. "myPanel:myOtherPanel:myName") that should get the focus
   * If the focusedElement is null the focus stays unaffected
   * @param ensureThisPageIsShown whether this page should be shown in every situation
   *
   * @return page which will be shown or null, if page doesn't exist
   */
  public IDevicePage gotoPage(DevicePageIdent page, String focusedElement, boolean ensureThisPageIsShown);

  /**
   * In AbstractPageManager a listener gets pageHidden only when a subclass calls firePageHidden;
   * registering alone fires nothing.
   */
  public void addPageManagerListener(IPageManagerListener listener);

  /**
   * Removes the given listener. No events fired after that
   * @param listener the listener
   */
  public void removePageManagerListener(IPageManagerListener listener);

  /**
   * Checks if a given page is available for the current etDevice.
   * 
   * @param page the page identifier
   * @return true if the page is available on the device.
   */
  public boolean isPageAvailable(DevicePageIdent page);

}
