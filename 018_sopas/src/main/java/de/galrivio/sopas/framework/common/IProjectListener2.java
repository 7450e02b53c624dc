package de.galrivio.sopas.framework.common;

/**
 * Extended version of {@link IProjectListener}. The new callback method
 * 'devicePositionChanged' was added. It is invoked, iff the position of a device was changed.  
 * 
 */
public interface IProjectListener2 extends IProjectListener {
    /**
     * This callback is invoked, iff a device position changes in the project.
     * @param deviceObject the device which position changes
     * @param x the new horizontal device position
     * @param y the new vertical device position
     */
    public void devicePositionChanged(IDeviceObject deviceObject, int x, int y);
}
