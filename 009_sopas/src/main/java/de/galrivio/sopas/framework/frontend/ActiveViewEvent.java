/*
 * Event that carries, besides its source, a device and a view element that are set after
 * construction; both stay null until set and are transient, so serialization drops them.
 */
package de.galrivio.sopas.framework.frontend;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;

import java.util.EventObject;

@SuppressWarnings("serial")
public class ActiveViewEvent extends EventObject{


  transient IDeviceObject m_currentDevice = null;

  transient IViewElement m_viewElement = null;


  public ActiveViewEvent( Object source ){
    super( source );
  }

  public void setDevice( IDeviceObject deviceObject ){
    m_currentDevice = deviceObject;
  }

  public IDeviceObject getDevice(){
    return m_currentDevice;
  }

  public void setViewElement( IViewElement viewElement ){
    m_viewElement = viewElement;
  }

  /**
   * Returns the element stored by setViewElement.
   */
  public IViewElement getDevicePage(){
    return m_viewElement;
  }

}
