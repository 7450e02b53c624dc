package de.galrivio.sopas.idefix.model.api;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.IDFXDevice;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureFactory;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.idefix.model.api.pdf.IDFXPdfFactory;
import de.galrivio.sopas.idefix.model.internal.pdf.PdfFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;

import javax.annotation.Nonnull;

/**
 * Base class for driver specific model.<br>
 * <br>
 * It is the model (in the MVC sense), which provides access to all drivers specific values such as process data or configuration parameters.<br>
 * It also provides access to the SOPAS backend via reading from or writing to the device (i.e. writing configuration parameters).<br>
 * The model makes use of the SOPAS Device Access Interface (DA) to encapsulate the communication.<br>
 * The individual drivers or view builders will not directly use DA but only interface with the model.<br>
 * <br>
 * A concrete driver creates exactly one concrete instance of this class during initialization
 */
public abstract class DFXModel {
  /**
   * Logger.
   */
  private static final Logger LOG = Logger.getLogger(DFXModel.class.getName());

  /**
   * Representation of the internal dirty bit. True if the model needs persistent storage.
   */
  private final ReadOnlyBooleanWrapper m_savePermanentRequiredProperty = new ReadOnlyBooleanWrapper(false);

  /**
   * Externally set model context.
   */
  private IDFXModelContext m_modelContext;

  /**
   * Externally set device model.
   */
  private IDFXDeviceContext m_dfxDeviceContext;

  /**
   * Set modelContext. May only be set once. Set by the System.
   *
   * @param modelContext The context of this model. (by whom it is created/destroyed)
   */
  public final void setModelContext(final IDFXModelContext modelContext) {
    // Only a non-null context locks this setter. Passing null leaves the field unset, so a later
    // call still succeeds.
    LOG.finest("Set the model context.");
    if (m_modelContext != null) {
      throw new IllegalStateException("Model context is already set! It cannot be changed.");
    }
    m_modelContext = modelContext;
  }

  /**
   * Set dfxDeviceContext. May only be set once. Set by the System.
   *
   * @param deviceContext The context of the device that is connected to this model.
   */
  public final void setDeviceContext(final IDFXDeviceContext deviceContext) {
    // As with the model context, only a non-null device context blocks a second call.
    LOG.finest("Set the device context.");
    if (m_dfxDeviceContext != null) {
      throw new IllegalStateException("Device context is already set! It cannot be changed.");
    }
    m_dfxDeviceContext = deviceContext;
  }

  /**
   * Property for the driver ident.
   *
   * @return property for the driver ident.
   */
  public final ReadOnlyObjectProperty<IDFXDriverIdent> driverIdentProperty() {
    // Every delegating accessor dereferences m_modelContext directly, so it throws
    // NullPointerException before setModelContext has run or after dispose().
    return m_modelContext.driverIdentProperty();
  }

  /**
   * Getter to the model ident.
   *
   * @return driver ident
   */
  public final IDFXDriverIdent getDriverIdent() {
    return m_modelContext.driverIdentProperty().get();
  }

  /**
   * The current model state property.
   *
   * @return State property.
   */
  public final ReadOnlyObjectProperty<DFXModelState> modelStateProperty() {
    return m_modelContext.modelStateProperty();
  }




  /**
   * Getter for the current model state.
   *
   * @return current state.
   */
  public final DFXModelState getModelState() {
    return modelStateProperty().get();
  }
  
  /**
   * The busy state of the model.
   * @return true if the model is currently busy.
   */
  public final ReadOnlyBooleanProperty busyProperty(){
    return m_modelContext.busyProperty();
  }
  
  
  /**
   * Flag showing if the model is busy.
   *
   * @return is busy.
   */
  public final boolean isBusy() {
    return busyProperty().get();
  }

  /**
   * User level property.
   *
   * @return user level property.
   */
  public final ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty() {
    return m_modelContext.userLevelProperty();
  }

  /**
   * Getter for the user level.
   *
   * @return user level.
   */
  public final DFXUserLevel getUserLevel() {
    return userLevelProperty().get();
  }

  /**
   * Returns the userlevel information if available.
   *
   * @return the {@link DFXUserLevelInformation} or {@code null}
   */
  public DFXUserLevelInformation getUserlevelInformation() {
    // The default null tells the caller that no user-level information exists, and so nothing is
    // displayed.
    return null;
  }
  
  /**
   * Function to set/register the model specific blob callback. In most cases the callback might be added during the device specific dragonfly
   * initialzation and therefore should be registered to its corrosponding blob id. Please note that such a registry scheme does <b>NOT</b> support
   * more than one Callback per id.
   *
   * @param blobCallback the client callback.
   */
  protected final void setBlobCallback(final DFXBlobCallback blobCallback) {
    // The context keeps one callback per blob id. A second callback for the same id is not
    // supported by this registry.
    m_modelContext.setBlobCallback(blobCallback);
  }
  
  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model state set to {@link DFXModelState#ONLINE}.<br>
   * This method must not be called from the Java EDT (Event Dispatching Thread).
   *
   * @throws Exception Thrown if task could not be completed.
   */
  public final void requestReadAllFromDevice() throws Exception{
    // Any exception from the context's read reaches the caller unchanged. This call blocks until
    // the read is done.
    m_modelContext.requestReadAllFromDevice();
  }
  
  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model state set to {@link DFXModelState#ONLINE}.<br>
   * This method returns immediately.
   * @return CompletableFuture of  {@link IDFXReadRequestResult} the result type of a async read task that contains information about the (list of)
   * read result(s).
   */
  public final CompletableFuture<IDFXReadRequestResult> requestReadAllFromDeviceCompletable() {
    return m_modelContext.requestReadAllFromDeviceCompletable();
  }

  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model state set to {@link DFXModelState#ONLINE}.<br>
   * This method must not be called from the Java EDT (Event Dispatching Thread).
   * @param itemNames the variables/function names in SOPAS paths to read from the device.
   * @throws Exception Thrown if task could not be completed.
   */
  public final void requestReadFromDevice(final String... itemNames) throws Exception{
    // A null array, for example from an explicit (String[]) null, is turned into an empty array,
    // so the context never receives null.
    m_modelContext.requestReadFromDevice(itemNames == null ? new String[0] : itemNames);
  }
  
  /**
   * Initiates a read request from the device.<br>
   * This model will be filled with the values from the device.<br>
   * If the load was successful, the data processing will be polled from the device and the model state set to {@link DFXModelState#ONLINE}.<br>
   * This method returns immediately.
   * @param itemNames the variables/function names in SOPAS paths to read from the device.
   *
   * @return a CompletableFuture of {@link IDFXReadRequestResult} the result type of a async read task that contains information about the (list of)
   * read result(s).
   */
  public final CompletableFuture<IDFXReadRequestResult> requestReadFromDeviceCompletable(final String... itemNames){
    // This applies the same null-to-empty rule as the blocking variant, so both variants treat a
    // null argument alike.
    return m_modelContext.requestReadFromDeviceCompletable(itemNames == null ? new String[0] : itemNames);
  }

  /**
   * Tears down the device model by releasing the references to the device context and the model context.
   */
  public final void dispose() {
    // Only the two references are dropped here; terminate() is not called. The save-permanent flag
    // keeps its value. Afterwards the delegating methods throw NullPointerException.
    LOG.finest("Terminate the device model.");
    m_dfxDeviceContext = null;
    m_modelContext = null;
  }

  /**
   * Getter on the associated device.
   *
   * @return device
   */
  public final IDFXDevice getDevice() {
    // This throws NullPointerException while no device context is set.
    return m_dfxDeviceContext.getDevice();
  }
  
  /**
   * Getter on the context of the device.
   *
   * @return device context
   */
  public final IDFXDeviceContext getDeviceContext() {
    return m_dfxDeviceContext;
  }

  /**
   * Indicates if this device supports multiple configurations.<br>
   * <br>
   * If so, this method should be overriden in the driver's concrete model implementation and return true to activate multiple configuration support in the
   * framework.<br>
   * <br>
   * The default implementation returns false.<br>
   *
   * @return true if multiple configuration support is enabled, otherwise false.
   */
  public boolean isMultiConfigurationSupportEnabled() {
    // Returning false is the default; drivers with several configurations override it to return
    // true.
    return false;
  }

  /**
   * Retrieves the configuration manager for the associated device.
   *
   * @return IConfigurationManager associated with the device. Never null.
   * @throws UnsupportedOperationException if the device doesn't support multiple configurations.
   */
  public final IDFXConfigurationManager getConfigurationManager() {
    // The context returns null when the feature is absent. That null is turned into an exception
    // here, so this method never returns null.
    final IDFXConfigurationManager l_configurationManager = m_modelContext.getConfigurationManager();
    if (l_configurationManager == null) {
      throw new UnsupportedOperationException("The device doesn't support the multiple confguration feature.");
    }
    return l_configurationManager;
  }

  /**
   * Subscribe the given DFXRunableTask object to the default TaskExecutionService and start execution asynchronously.
   *
   * @param <T> The generic type of this IDFXTaskState would be {@linkplain javafx.concurrent.Task }<T>
   * @param ticketName The ticket name that names the current task.   
   * @param callee A reference to the task, which needs to be collaborative. (Saving data)
   */
  public final <T> void enqueueAsTask(final String ticketName, final DFXTaskBase<? extends DFXModel,T> callee){
    m_modelContext.enqueueAsTask(ticketName, callee);
  }

  /**
   * Executes callee on the JFX thread.
   *
   * @param <T> The generic type of this task. An T object is always the result of task execution.
   * @param callee A reference to the task, which needs to be collaborative. ( Device/Driverspecific from outside )
   */
  public final <T> void invokeLater(final Callable<T> callee) {
    m_modelContext.invokeLater(callee);
  }

  /**
   * Configures interval for cyclic reading process data (in ms).
   *
   * @param delayInMillis the polling interval in milliseconds.
   */
  public final void setProcessDataPollingInterval(final int delayInMillis) {
    // The value is written to the context property as given. The context asks for an interval high
    // enough to avoid performance problems.
    m_modelContext.processDataPollingIntervalProperty().set(delayInMillis);
  }

  /**
   * Method to perform all initialization which is needed by a newly created model.<br>
   * The method is called when a model is instantiated but before the driver is handled over to the user for configuration.<br>
   * The user may use the
   * {@link #requestReadFromDevice(String...)} and {@link #requestReadAllFromDevice()} or their asynchronous version to
   * populate the model before the framework
   * transitions from {@link DFXModelState#NEW_CREATED} to {@link DFXModelState#CONFIGURED}.<br>
   * <br>
   * This method is called only once for each model.<br>
   * Any resources initialized in this method should be cleaned up in the terminate() method.<br>
   */
  public abstract void initialize();

  /**
   * Method to perform all terminations which need to be performed when the model is no longer used.<br>
   * The method is called before the model is disposed and therefore not used any longer. The resources associated with the model might be freed then.<br>
   * Every resource initialized in the initialize() method should be terminated in this method to prevent memory leaks and other side effects.<br>
   * <br>
   * This method is called only once for each model.
   *
   * @see #initialize()
   */
  public abstract void terminate();

  /**
   * Internal access to the represented save permanent required property.
   *
   * @return The internal representation of the readable property.
   */
  protected final BooleanProperty internalSavePermanentRequiredProperty() {
    // This is the writable wrapper itself, so subclasses may bind it. The read-only view returned
    // by savePermanentRequiredProperty() follows every change.
    return m_savePermanentRequiredProperty;
  }

  /**
   * Setter to set this Model dirty or not.<br>
   * This will be set by the implementations derived from DFXModel.
   *
   * @param isSavePermanentRequired boolean. If true, Model was changed.
   */
  protected final void setSavePermanentRequired(final boolean isSavePermanentRequired) {
    // A JavaFX property notifies only when the value really changes, so setting the current value
    // again fires no listener. The call throws if the internal property has been bound.
    m_savePermanentRequiredProperty.set(isSavePermanentRequired);
  }

  /**
   * Getter to see if this model is dirty.
   *
   * @return true if the model was changed by iDEFIX.
   */
  public final boolean isSavePermanentRequired() {
    return m_savePermanentRequiredProperty.get();
  }

  /**
   * Observable property version of {@link #isSavePermanentRequired()}.
   * 
   * @return {@link ReadOnlyBooleanProperty} object to be able to bind to the property. It contains true when the model was changed.
   */
  public final ReadOnlyBooleanProperty savePermanentRequiredProperty() {
    // Outside code gets only the read-only view, so only subclasses can change the dirty flag.
    return m_savePermanentRequiredProperty.getReadOnlyProperty();
  }

  /**
   * To get the preferences object for this driver.<br>
   * The preferences object is unique for every device and will be retained between sessions.<br>
   * This is where generic sick relevant non-SOPAS settings can be stored.
   *
   * @return A preferences item, unique for this driver, device and always residing in the {@link Preferences#userRoot()}
   */
  public final Preferences getPreferences() {
    // The ident name becomes the last path segment. A name such as a/b creates the nested nodes a
    // and b below Devices. A single segment longer than Preferences.MAX_NAME_LENGTH (80) makes
    // node() throw IllegalArgumentException.
    final StringBuilder l_prefString = new StringBuilder("/Sick/SopasET/Devices/").append(getDeviceContext().getProperties().getDeviceIdentName());
    return Preferences.userRoot().node(l_prefString.toString());
  }

  /**
   * Hook to save the model permanently. The default implementation does nothing.
   *
   * @throws Exception Does cause a stopping of a running save permanent request if thrown.
   */
  public void doSavePermanent() throws Exception {
    // no-op
  }

  /**
   * Start reading from the device (upload).
   *
   * @param useCase The use case for the read request.
   * @param itemNames The list of names of variables, functions and meta informations that should be read from the device. In SOPAS syntax.
   * @return The list of Strings that should be read from device. Should be the same as parameter itemNames.
   */
  public List<String> startReadFromDevice(@Nonnull final DFXReadUseCase useCase, @Nonnull final List<String> itemNames) {
    // The returned list decides what is read. Returning the input unchanged reads every requested
    // item.
    return itemNames;
  }

  /**
   * Called when the operation was completed.
   *
   * @param result The result of the read request.
   * @param readConflicts The Conflicts that occurred during the read request.
   */
  public void endReadFromDevice(@Nonnull final DFXTaskResult result, @Nonnull final List<IDFXReadConflict> readConflicts) {
    // no-op
  }

  /**
   * Start writing to the device (download).
   *
   * @param useCase The use case for the write request.
   * @param itemNames The list of names of variables, functions and meta informations that should be written to the device. In SOPAS syntax.
   * @return The list of names of variables, functions and meta informations that should be written to the device. Should be the same as parameter itemNames.
   */
  public List<String> startWriteToDevice(@Nonnull final DFXWriteUseCase useCase, @Nonnull final List<String> itemNames) {
    // The same applies to writing: the returned list is what gets written.
    return itemNames;
  }

  /**
   * Called when the operation was completed.
   *
   * @param result The result of the write request.
   * @param writeConflicts The Conflicts that occured during the write request.
   */
  public void endWriteToDevice(@Nonnull final DFXTaskResult result, @Nonnull final List<IDFXWriteConflict> writeConflicts) {
    // no-op
  }

  /**
   * Called when the driver may decide if the import has to be cancelled.
   *
   * @param fileDriverIdent The ident of the driver the file was exported from.
   * @return If the import should be executed.
   */
  public boolean acceptImportFromFile(@Nonnull final IDFXDriverIdent fileDriverIdent) {
    // By default the context's compatibility check decides. An override may reject more idents but
    // should not skip that check without reason.
    return m_modelContext.checkCompatibility(fileDriverIdent);
  }

  /**
   * Called when the import was started.
   */
  public void startImportFromFile() {
    // no-op
  }

  /**
   * Called when the import has completed.
   *
   * @param result The result of the import operation.
   * @param importConflicts The Conflicts that occured during the import operation.
   */
  public void endImportFromFile(@Nonnull final DFXTaskResult result, @Nonnull final List<IDFXImportConflict> importConflicts) {
    // no-op
  }

  /**
   * Called when the export was started.
   */
  public void startExportToFile() {
    // no-op
  }

  /**
   * Called when the export has completed.
   *
   * @param result The result of the export operation.
   */
  public void endExportToFile(@Nonnull final DFXTaskResult result) {
    // no-op
  }

  /**
   * Called when a facility was invoked.
   *
   * @param methodName The invoked method of the feature.
   */
  public void startInvokeMethod(@Nonnull final String methodName) {
    // no-op
  }

  /**
   * Called when the facility execution has completed.
   *
   * @param result The result of the method invocation operation.
   * @param methodName The method that was invoked.
   */
  public void endInvokeMethod(@Nonnull final DFXTaskResult result, @Nonnull final String methodName) {
    // no-op
  }
  
  /**
   * Called when the the simulation was started.
   */
  public void startSwitchToEmulator() {
    //no-op
  }
  
  /**
   * Called when the the simulation was stopped.
   */
  public void endSwitchToEmulator() {
    //no-op
  }
  
  /**
   * Called when the the physical device was started.
   */
  public void startSwitchToPhysicalDevice() {
    //no-op
  }
  
  /**
   * Called when the the physical device was stopped.
   */
  public void endSwitchToPhysicalDevice() {
    //no-op
  }
  
  
  /**
   * Method for the driver to initialize the features it offers.
   * @param featureFactory The factory to create features.
   * @return The list of created features.
   */
  public List<IDFXFeature<? extends IDFXFeatureParameter, ?>> initFeatures(final IDFXFeatureFactory featureFactory) {
    // Collections.emptyList() is immutable, so callers cannot add features to the default result.
    return Collections.emptyList();
  }

  /**
   * Getter for the PDFFactory of this device.
   *
   * @return The PDFFactory of this device
   */
  public final IDFXPdfFactory getPdfFactory() {
    // A new factory is built on every call from the current device context. Before
    // setDeviceContext has run, it receives null.
    return new PdfFactory(m_dfxDeviceContext);
  }
  
  /**
   * Property of the current unit system. May be null.
   * @return The {@link ReadOnlyObjectProperty} of the current unit system. May contain null.
   */
  public final ReadOnlyObjectProperty<DFXUnitSystem> currentUnitSystemProperty() {
    // The property itself is never null here, but its value may be null when the device has no
    // unit system.
    return m_modelContext.currentUnitSystemProperty();
  }
}
