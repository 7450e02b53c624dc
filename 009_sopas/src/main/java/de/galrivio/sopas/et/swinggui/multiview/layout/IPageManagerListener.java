package de.galrivio.sopas.et.swinggui.multiview.layout;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

/**
 * Listener for changes in page manager activity.
 */
public interface IPageManagerListener
{
    /**
     * A device page has been hidden in response to close tab.
     * @param ident the ident of the device page being closed.
     */
    public void pageHidden(DevicePageIdent ident);
}
