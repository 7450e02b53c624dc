package de.galrivio.sopas.device.api;

/**
 * Base class for device listeners.
 */
public class DADeviceListener {
    /**
     * Constructor.
     */
    public DADeviceListener() {
        // do nothing
    }

    /**
     * This method is called when the <code>isOnline</code> property of the device changed.
     * 
     * @param source device
     * @param isOnline the new state the <code>isOnline</code> property
     */
    public void onlineChanged(final IDADevice source, final boolean isOnline) {
        // do nothing here
    }
    
    /**
     * This method is called when the user level changed.
     * 
     * @param source the device
     * @param userLevel the new User Level.
     */
    public void userLevelChanged(final IDADevice source, final DAUserLevel userLevel) {
        // do nothing here
    }
    
    /**
     * This method is called when <code>hasExclusiveAccess</code> changed.
     * 
     * @param source the device
     * @param hasExclusiveAccess either <code>true</code> (if devices is accessed exclusively), or <code>false</code>
     */
    public void exclusiveAccessChanged(final IDADevice source, final boolean hasExclusiveAccess) {
        // do nothing here
    }
    
    
    /**
     * This method is called when the <code>isSynchron</code> property of the device changed.
     * 
     * @param source device
     * @param isSynchron the new state the <code>isSynchron</code> property
     */
    public void synchronChanged(final IDADevice source, final boolean isSynchron) {
        // do nothing here
    }
}
