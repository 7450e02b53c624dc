package de.galrivio.sopas.sopaset;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IApplicationContext;
import de.galrivio.sopas.framework.frontend.layout.ILayout;

import java.awt.Frame;

/**
 * Singleton application context holding a layout and a root window.
 */
public class ETContext implements IApplicationContext {
  private static ETContext ms_instance = null;
  
  private ILayout m_layout;
  private Frame m_parentFrame;
  
  private ETContext() {
    
  }
  
  /**
   * Get singleton-object of the context.
   *
   * @return Instance of the current application context
   */
  public static ETContext getInstance() {
    // The instance is created on the first call, and every later call returns that same instance.
    if (ms_instance == null) {
      ms_instance = new ETContext();
    }
    
    return ms_instance;
  }
  
  /**
   * Brings the Application layout into this context.
   * 
   * @param layout Application layout.
   */
  public void setLayout(ILayout layout) {
    m_layout = layout;
  }
  
  /**
   * Set the root window of the GUI.
   * 
   * @param parentFrame Parent frame of the dialog.
   */
  public void setRootWindow(Frame parentFrame) {
    m_parentFrame = parentFrame;
  }
  
  @Override
  public ILayout getCurrentLayout() {
    // Returns null until setLayout has been called.
    return m_layout;
  }
  
  @Override
  public Frame getRootWindow() {
    // Returns null until setRootWindow has been called.
    return m_parentFrame;
  }
  
  @Override
  public IDeviceObject getDevice() {
    // This context holds no device, so the result is always null.
    return null;
  }
}
