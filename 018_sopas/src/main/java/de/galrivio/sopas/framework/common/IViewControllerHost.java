package de.galrivio.sopas.framework.common;

import javax.swing.JFrame;

/**
 * Interface to the ViewControllerHost, that the plugin shows only one window at a time.
 *
 */
public interface IViewControllerHost {

    /**
     * Provides access to the frontend, that the project is displayed in the same window.
     * 
     * @return frontend instance
     */
    public abstract IFrontend getViewController();

    /**
     * Provide access to the frame that the project is displayed in.
     * @param deviceObject the device object to get the frame for
     * 
     * @return frame instance
     */
    public abstract JFrame getFrame(IDeviceObject deviceObject);

}
