package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.model.api.IRefreshable;

import java.util.Collection;

/**
 * The SclRefreshManager is a collaborator of the ScldeviceImpl. It lifecycle etc. is determined by
 * the ScldeviceImpl that owns this manager. The ScldeviceImpl requires is to wire and unwiring the
 * refreshes to the device. Therefore it is an implementation of this interface.
 * 
 */
public interface ISclRefreshManager
{
  /**
   * Initialize the {@link SclRefreshManager} with the device.
   * 
   * @param refreshables
   *          set of all refreshables to automatically be refreshed
   */
  void initialize(Collection<IRefreshable> refreshables);

  /**
   * Terminate this {@link SclRefreshManager}.
   */
  void terminate();

  /**
   * Unwire the refreshes from the device.
   * 
   * @param device
   *          The {@link IDADevice} to unwire the refreshed from
   * @throws DAInvalidTypeException
   *           if the refreshes cannot be unwired
   */
  void unwire(IDADevice device) throws DAInvalidTypeException;

  /**
   * Wire the refreshes to the device.
   * 
   * @param device
   *          The {@link IDADevice} to wire the refreshed to
   * @throws DAInvalidTypeException
   *           if the refreshes cannot be wired
   */
  void wire(IDADevice device) throws DAInvalidTypeException;

  /**
   * Suspends the continuous refreshing of variables
   * <b>WARNING:</b> this can only be used on DA devices that yield {@link IDADevice#isSynchron()}<code>==true</code>
   */
  void suspendCyclicJobs() throws DAInvalidTypeException;

  /**
   * Resumes the continuous refreshing of variables
   * <b>WARNING:</b> this can only be used on DA devices that yield {@link IDADevice#isSynchron()}<code>==true</code>
   */
  void resumeCyclicJobs() throws DAInvalidTypeException;
}
