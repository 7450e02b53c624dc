package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;

/**
 * <code>IMethodCaller</code> encapsulates the interaction with the device.
 */
public interface IMethodCaller
{
  /**
   * Calles the method on the device. As method calls immediately sends a datagram to the device.
   * This is blocking until the execution is completed on the device, ie until the reply is received
   * from the device.
   * 
   * @param icoreMethod
   *          the method to execute
   * @param arg
   *          the parameter for the method
   * @return <code>IDANode</code> receiver.
   * @throws DAException
   *           to signal an error.
   */
  IDANode invoke(
      final ICoreMethod icoreMethod,
      final IDANode arg) throws DAException;

  /**
   * Setter for the {@link ICoreDevice}-implementation.
   * 
   * @param newCoreDevice
   *          The newCoreDevice to set.
   */
  void setCoreDevice(ICoreDevice newCoreDevice);
}
