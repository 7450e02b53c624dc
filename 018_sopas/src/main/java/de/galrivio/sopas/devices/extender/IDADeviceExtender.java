package de.galrivio.sopas.devices.extender;

import de.galrivio.sopas.device.api.IDADevice;

/**
 * Gives the device access object either as a shared default or built for the UI through a factory.
 */
public interface IDADeviceExtender {

    public static final String EXTENDER = "DADeviceExtender";

    /**
     * Passed to getIDADeviceForUI. Each call of createIDADevice must return a new instance, not a
     * shared one.
     */
    public interface IUIDeviceFactory {
        /**
         * Must return a new default IDADevice instance for the UI.
         * 
         * @return IDADevice
         */
        public IDADevice createIDADevice();
    }


    /**
     * Returns the default IDADevice which the UI should directly use for default.
     * 
     * @return IDADevice
     */
    public IDADevice getIDADevice();

    /**
     * Returns an IDADevice initialized into an UIThread for creation and a delegate for accessing the DA.
     * 
     * @return IDADevice
     */
    public IDADevice getIDADeviceForUI(IUIDeviceFactory factory);

}
