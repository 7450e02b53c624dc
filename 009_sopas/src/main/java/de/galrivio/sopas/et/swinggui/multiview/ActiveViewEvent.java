package de.galrivio.sopas.et.swinggui.multiview;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;

import java.util.EventObject;

/**
 * Event info class, for notification about switching
 * active view by selected device.
 */
public class ActiveViewEvent extends EventObject {
    /**
     * EventObject is Serializable, but these fields are transient. A deserialized event returns
     * null from getDevice and getDevicePage.
     */
    transient IDeviceObject m_currentDevice = null;
    transient IViewElement  m_viewElement = null;

    public ActiveViewEvent(final Object source) {
      super(source);      
    }
    
    /**
     * Sets new active device.
     * @param deviceObject new active device.
     */
    public void setDevice(final IDeviceObject deviceObject) {
      m_currentDevice = deviceObject;	
    }
    
    /**
     * Returns active device.
     * @return active device.
     */
    public IDeviceObject getDevice() {
      return m_currentDevice;
    }
    
    /**
     * Sets active view element.
     * @param viewElement active view element.
     */
    public void setViewElement(final IViewElement viewElement) {
      m_viewElement = viewElement;  
    }
    
    /**
     * Returns currently active view element.
     * @return active view element.
     */
    public IViewElement getDevicePage() {
      // Returns the value given to setViewElement, or null if it was never set.
      return m_viewElement;
    }
    
}
