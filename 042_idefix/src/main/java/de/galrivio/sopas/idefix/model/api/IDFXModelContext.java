package de.galrivio.sopas.idefix.model.api;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * The model context defines the interface of an object, which interacts with the model.<br>
 * System and single driver models exists on different locations in the code.<br>
 * Therefore this interface is used for outside communication to make sure, that model information
 * can be accessed even if the environment does not know if the model is from the system or a
 * single driver.<br>
 */
public interface IDFXModelContext {

  /**
   * Property of the model ident. The Property gets set, when the model is created.
   *
   * @return property of the driver ident
   */
  ReadOnlyObjectProperty<IDFXDriverIdent> driverIdentProperty();

  
  /**
   * Property of the current model state.
   *
   * @return The readonly model state property.
   */
  ReadOnlyObjectProperty<DFXModelState> modelStateProperty();
  
  /*
   * This property defines if the model is the busy state.
   * 
   */
  ReadOnlyBooleanProperty busyProperty();

  
  /**
   * Property of the current user level. The user level is DFXUserLevel.LOCAL per default.
   *
   * @return property of the userlevel
   */
  ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty();


  /**
   * Method to set/register a model specific blob callback.<br>
   * Each blob id represents only one type of blob. Therefore this registry does not support
   * Callbacks for the same blob id. Most BlobCallbacks might be registered during the device
   * specific dragonfly initialzation.
   *
   * @param blobCallback the blob callback.
   */
  void setBlobCallback(DFXBlobCallback blobCallback);

  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model
   * state set to {@link DFXModelState#ONLINE}.
   *
   * @throws Exception Thrown if task could not be completed.
   */
  void requestReadAllFromDevice() throws Exception;
 
  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model
   * state set to {@link DFXModelState#ONLINE}.
   *
   * @return a CompletableFuture which obvious has to be of {@link IDFXReadRequestResult} the result type of a async read task that contains information about the (list of)
   * read result(s).
   */
  CompletableFuture<IDFXReadRequestResult> requestReadAllFromDeviceCompletable();
  
  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model
   * state set to {@link DFXModelState#ONLINE}.
   * @param itemNames the variables/function names in SOPAS paths to read from the device.
   * @throws Exception Thrown if task could not be completed.
   */
  void requestReadFromDevice(String... itemNames) throws Exception;
  

  
  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model
   * state set to {@link DFXModelState#ONLINE}.<br>
   * This method must not be called from the Java FX EDT (Event Dispatching Thread).
   *
   * @param itemNames the variables/function names in SOPAS paths to read from the device.
   * @return a CompletableFuture of {@link IDFXReadRequestResult} the result type of a async read
   *         task that contains information about the (list of) read result(s).
   */
  CompletableFuture<IDFXReadRequestResult> requestReadFromDeviceCompletable(String... itemNames);
  
  
  
  /**
   * Entry point for the device models to access the multiple configuration functionality provided
   * by the driver context. If the device doesn't support this functionality (see
   * {@link DFXModel#isMultiConfigurationSupportEnabled()}) unsupported operation exception should
   * be thrown.
   *
   * @return the configuration manager for the device.
   */
  IDFXConfigurationManager getConfigurationManager();

  /**
   * Subscribe the given DFXRunableTask object to the default TaskExecutionService and start
   * execution asynchronously.
   *
   * @param <T> The generic type of this IDFXTaskState would be
   *        {@linkplain javafx.concurrent.Task }<T>
   * @param ticketName The ticket name that names the current task.
   * @param callee A reference to the task, which needs to be collaborative. (Saving data)
   */
  <T> void enqueueAsTask(final String ticketName, final DFXTaskBase<? extends DFXModel, T> callee);

  /**
   * Executes callee on the JFX thread.
   *
   * @param <T> The generic type of this task. An T object is always the result of task execution.
   * @param callee A reference to the task, which needs to be collaborative. ( Device/Driverspecific
   *        from outside )
   */
  <T> void invokeLater(Callable<T> callee);

  /**
   * Checks whether the given file driver identification supports data
   * transfer to and from this device's driver.<br>
   * <br>
   * Note: This function is called in background thread and should not update the UI in any way.
   *
   * @param fileDriverIdent file driver identification.
   *
   * @return true if the data transfer is allowed, otherwise false.
   */
  boolean checkCompatibility(IDFXDriverIdent fileDriverIdent);
  
  /**
   * Property to config the interval for polling the process data from the device via DA in ms.
   * Be aware that the value has to be high enough otherwise there will be performance issues.
   *
   * @return int property for the interval for polling the process data.
   */
  IntegerProperty processDataPollingIntervalProperty();

  /**
   * Property of the current unit system of this value. May be null.
   * @return {@link ReadOnlyObjectProperty} of the current unit system. May contain null.
   */
  ReadOnlyObjectProperty<DFXUnitSystem> currentUnitSystemProperty();
  
  
  /**
   * Returns the current {@linkplain DFXUnitSystem}. Might be Null if not available for this device/system.
   * @return current unit system. 
   */
  DFXUnitSystem getCurrentUnitSystem();
}
