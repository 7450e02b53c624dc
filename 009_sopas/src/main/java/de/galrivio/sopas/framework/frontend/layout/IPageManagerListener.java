package de.galrivio.sopas.framework.frontend.layout;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

/**
 * Listener interface for IPageManager changes
 * @see IPageManager
 */
public interface IPageManagerListener {

    /**
     * This method will be invoked, when the given page is now hidden!
     * 
     * @param activePage - the page which has been hidden
     */
    public void pageHidden(DevicePageIdent activePage);

}
