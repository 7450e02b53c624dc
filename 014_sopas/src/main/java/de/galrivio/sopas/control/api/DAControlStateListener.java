package de.galrivio.sopas.control.api;

/**
 * Base class for listeners that listen to life cycle events 
 * of the control.
 * Subclasses can override the needed method for receiving
 * the corresponding events.
 *
 */
public abstract class DAControlStateListener
{
    /**
     * Will be called by the framework after the control
     * has been shown and it's wiget hierarchy is created.
     * So all DAI support can be used e.g. get device.
     * Some parameter access might not be safe, because the device
     * could be temporary offline or in the process of being connected.
     */
    public void controlShown()
    {
      /* no implementation is required */  
    }
    /**
     * This method will be called before the control is not shown anymore.
     * Should be used to unregister non disposable listeners as devicemodel,
     * IDADeviceListener etc.
     */
    public void controlHidden()
    {
      /* no implementation is required */  
    }

}
