/*
 * Internal view of a device object with what the core needs beyond the public interface. It
 * exposes events, core events and core variables, the communicator and device definitions. It runs
 * sync and compatibility checks and uploads single parameters or variable lists, with progress
 * reported through a listener. It also takes the communicator UID and a flag recording whether the
 * device was online while saving.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;

import java.util.List;

public interface IInternalDeviceObject extends IDeviceObject {

  /**
   * Gets all Events.
   *
   * @return List of all events
   */
  public List<IEvent> getAllEvents();

  public void uploadParameter(IParameter parameter);

  public ICommunicator2 getCommunicator2();

  /**
   * Returns the list of all core events.
   *
   * @return the core events
   */
  public List<ICoreEvent> getAllCoreEvents();

  /**
   * Returns the list of all core variables.
   *
   * @return the core variables
   */
  public List<ICoreVariable> getAllCoreVariables();

  public void doSyncCheck(IProgressListener progressListener, ISyncCheckCallback callback) throws NapiException;

  public boolean checkCompatibility() throws NapiException;

  public void uploadVariableList(List<ICoreVariable> vars, IProgressListener progressListener) throws NapiException;

  public List<IDeviceDefinition> getDeviceDefinitions();

  public void setUID(UID communicatorUID);

  public void setWasOnlineWhileSaving(boolean value);
}
