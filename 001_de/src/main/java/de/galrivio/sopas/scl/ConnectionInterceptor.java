package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;

import java.util.List;

/**
 * Allows intercepting internal connection activity and overwriting 
 * correspondent decisions of the connection.
 */
public abstract class ConnectionInterceptor
{
  /**
   * Call back for interceptors before a method is invoked.
   */
  public void reportMethodInvokeBeforeExecution (List<Integer> hubAddress, IDAMethod method, IDANode parameter, 
      boolean isAsynchronous, int executionTimeout, int responseTimeout)
  {
    
  }

  /**
   * Call back for interceptors before a hiperface device is opened and activated.
   * @return true if connection is to be opened, false otherwise
   */
  public boolean reportOpenAndActivateHiperfaceDevice()
  {
    // By default every hiperface device is opened. Subclasses return false to keep it closed.
    return true;
  }
}
