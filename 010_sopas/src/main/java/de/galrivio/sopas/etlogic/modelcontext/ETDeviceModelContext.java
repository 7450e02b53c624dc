/*
 * Connects an ET device to its DFX model and drives that pairing through the lifecycle callbacks
 * of the device model state machine. onRunning attaches the model and a device context.
 * onConfigure initializes the model and its features, and when a web UI feature is present it
 * starts the shared web server and creates a device adapter; onSetCommunication and
 * onRemoveCommunication later point that adapter at, or detach it from, the device's network
 * endpoint. onOnline and the two offline callbacks attach and detach a comm-state listener, and
 * onDestroy releases everything that was set up. Variable uploads run synchronously when the
 * caller is already on the device model executor thread and are queued to the global task manager
 * otherwise.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.communication.blob.BlobClientRepository;
import de.galrivio.sopas.communication.blob.IBlobClient;
import de.galrivio.sopas.communication.blob.IBlobListener;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.et.rest.adapter.api.DeviceAdapterConfiguration;
import de.galrivio.sopas.et.rest.adapter.api.IDeviceAdapter;
import de.galrivio.sopas.et.rest.adapter.api.IWebServer;
import de.galrivio.sopas.et.rest.adapter.api.PortRange;
import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.core.WebUiDeviceOperationFactory;
import de.galrivio.sopas.etlogic.tasks.multiconfig.ConfigurationManager;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.binding.api.DFXDeviceContextFactory;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXOnChangeUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdatingManager;
import de.galrivio.sopas.idefix.model.api.DFXBlobCallback;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.IDFXDriverIdent;
import de.galrivio.sopas.idefix.model.api.IDFXModelContext;
import de.galrivio.sopas.idefix.model.api.IDFXReadRequestResult;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.idefix.model.api.feature.DFXWebUi;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;

/**
 * Model context for ET devices.
 */
public class ETDeviceModelContext extends ModelContextBase implements IDFXModelContext {

  private static final Logger LOG = Logger.getLogger(ETDeviceModelContext.class.getName());
  /**
   * Default lower and upper port bounds, used by onConfigure when the ETONAIR_WEBSERVER_PORTRANGE
   * system property supplies no value.
   */
  protected static final Integer[] WEBSERVER_DEFAULT_PORTRANGE = {50000, 52000};    // TODO: decide where the range must be defined
  /**
   * Passed together with TimeUnit.MILLISECONDS, so the web server gets up to 10 seconds to start.
   */
  protected static final long WEBSERVER_STARTTIMEOUT = 10_000;

  private final IETDevice m_device;
  private final DFXModel m_dfxModel;
  private final IGlobalTaskManager m_globalTaskManager;

  private final ReadOnlyObjectWrapper<IDFXDriverIdent> m_driverIdentProperty;

  private final ReadOnlyObjectWrapper<DFXUserLevel> m_userLevelProperty;

  /**
   * Poll delay in the device's own units, starting at 0. Changes are pushed to the communicator
   * only while the device is ONLINE. A value set while offline is applied by onOnline, and only if
   * it is greater than zero.
   */
  private final IntegerProperty m_ioLinkProcessDataPollDelay;

  /**
   * Filled only by onConfigure when the device has a LocationName variable that supports on-change
   * updating; onDestroy unregisters it.
   */
  private IDFXOnChangeUpdating m_locationNameUpdating;
  /**
   * The callback, blob client and listener are set and cleared together by setBlobCallback.
   */
  private DFXBlobCallback m_blobCallback;
  private IBlobListener m_blobListener;
  private IBlobClient m_blobClient;

  private IDFXConfigurationManager m_configurationManager;
  /**
   * Kept so the same instance can be removed again in onGoingOffline or onCheckConnectionFailed.
   */
  private ChangeListener<CommState> m_commStateListener;

  /**
   * Non-null only after onConfigure found a web UI feature and created the adapter. Every later
   * use checks it for null, and onDestroy destroys it and resets it to null.
   */
  private IDeviceAdapter m_adapter;

  public ETDeviceModelContext(final IETDevice etDevice, final IDeviceModelStateMachine stateMachine, final DFXModel dfxModel,
      final IGlobalTaskManager globalTaskManager, final UnitSystemSwitch unitSystemSwitch)
  {
    super(stateMachine, globalTaskManager, unitSystemSwitch);

    m_device = etDevice;
    m_dfxModel = dfxModel;
    m_globalTaskManager = globalTaskManager;
    // Placeholder value; the binding set just below replaces it at once and recomputes it on every
    // change of the device user level.
    m_userLevelProperty = new ReadOnlyObjectWrapper<>(DFXUserLevel.OPERATOR);

    // mirror the device user level, falling back to OPERATOR if it is unset or unknown
    this.m_userLevelProperty.bind(Bindings.createObjectBinding(() -> {
      // A device level that DFXUserLevel.fromDA rejects with IllegalArgumentException falls
      // through to OPERATOR, just like a null level.
      if (m_device.getUserLevel() != null) {
        try {
          return DFXUserLevel.fromDA(m_device.getUserLevel());
        } catch (IllegalArgumentException e) {
          // ignore
        }
      }

      return DFXUserLevel.OPERATOR;

    }, m_device.userLevelProperty()));

    // DriverIdent is initially set and immutable
    this.m_driverIdentProperty = new ReadOnlyObjectWrapper<>(new ETDriverIdent(etDevice.getDriverIdent()));

    // connect io link poll listener
    this.m_ioLinkProcessDataPollDelay = new SimpleIntegerProperty(0);
    this.m_ioLinkProcessDataPollDelay.addListener((prop, oldDelay, newDelay) -> {
      // While offline the new delay is only stored; onOnline reads it later.
      if (m_device.getModelState().equals(ModelState.ONLINE)) {
        m_device.getCoreDevice().getCommunicator().setIOLinkProcessDataPollDelay(newDelay.intValue());
      }
    });
  }

  protected IETDevice getDevice() {
    return m_device;
  }

  protected ICoreDevice getCoreDevice() {
    return m_device.getCoreDevice();
  }

  private SingleThreadedExecutor getDeviceExecutor() {
    return m_device.getCoreDevice().getDeviceModelExecutor();
  }

  private IDFXDeviceContext obtainDeviceContext() {
    // Obtained in onRunning and handed back through releaseDeviceContext in onDestroy.
    return DFXDeviceContextFactory.obtainDeviceContext(getCoreDevice(), getDeviceExecutor(), getUnitSystemProperty());
  }

  private void releaseDeviceContext(final IDFXDeviceContext deviceContext) {
    DFXDeviceContextFactory.releaseDeviceContext(deviceContext);
  }

  private void setConfigurationManagerEnabled(final boolean configurationManagerEnabled) {
    // Enabling builds and initializes a new manager. Disabling terminates any existing one and
    // clears the field, so calling it with false when no manager exists is harmless.
    if (configurationManagerEnabled) {
      this.m_configurationManager = new ConfigurationManager(m_globalTaskManager, m_device, m_dfxModel);
      ((ConfigurationManager) this.m_configurationManager).initialize();
    } else {
      if (this.m_configurationManager != null) {
        ((ConfigurationManager) this.m_configurationManager).terminate();
      }

      this.m_configurationManager = null;
    }
  }

  @Override
  public ReadOnlyObjectProperty<IDFXDriverIdent> driverIdentProperty() {
    return this.m_driverIdentProperty.getReadOnlyProperty();
  }

  @Override
  public ReadOnlyBooleanProperty busyProperty() {
    return this.m_device.busyProperty();
  }

  /** {@inheritDoc} */
  @Override
  public ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty() {
    return this.m_userLevelProperty.getReadOnlyProperty();
  }

  /** {@inheritDoc} */
  @Override
  public ReadOnlyObjectProperty<DFXUnitSystem> currentUnitSystemProperty() {
    return this.getUnitSystemProperty();
  }

  /** @return the current device unit system. */
  public DFXUnitSystem getCurrentUnitSystem() {
    return this.currentUnitSystemProperty().getValue();
  }

  @SuppressWarnings("null")
  @Override
  public void setBlobCallback(final DFXBlobCallback blobCallback) {
    // Only two transitions are accepted. Setting a callback when none is set registers a blob
    // client, and passing null when one is set unregisters it. Setting a second callback over an
    // existing one throws, and clearing when nothing is set does nothing.
    if ((blobCallback != null) && (this.m_blobCallback != null)) {
      throw new IllegalStateException("Blob callback already set");
    } else if ((blobCallback == null) && (this.m_blobCallback == null)) {
      return;
    } else if ((blobCallback != null) && (this.m_blobCallback == null)) {
      try {
        // Registers a blob client for the core device, keyed by the callback's config method name.
        // The anonymous listener then forwards received blobs and errors to the callback.
        this.m_blobClient = BlobClientRepository.getInstance().registerBlobClient(this.getCoreDevice(), blobCallback.getBlobClientConfigMethodName());
        this.m_blobListener = new IBlobListener() {

          @Override
          public void onReceive(final ByteBuffer blob) {
            blobCallback.onReceive(blob);
          }

          @Override
          public void onError(final String msg, final Throwable t) {
            blobCallback.onError(msg, t);
          }
        };

        this.m_blobClient.addBlobListener(this.m_blobListener);

      } catch (DAException e) {
        // TODO More specific runtime exception?
        throw new RuntimeException(e);
      }
    } else {
      // The listener is detached before the client is unregistered from the repository.
      this.m_blobClient.removeBlobListener(this.m_blobListener);
      this.m_blobListener = null;
      this.m_blobClient = null;
      BlobClientRepository.getInstance().unregisterBlobClient(this.getCoreDevice());
    }

    // Reached only after a successful set or clear, so the stored callback always matches the
    // registration state.
    this.m_blobCallback = blobCallback;
  }

  /**
   * Manually (enqueue) trigger reading all variables from the device. No waiting, the calling thread will return imediately after that
   * request is enqueued.
   */
  @Override
  public void requestReadAllFromDevice() throws Exception {
    final UploadVariablesTask uploadVariablesTask = this.m_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD,
        this.m_device.getMessageBoxHandler());
    this.runUpload(uploadVariablesTask);
  }

  /**
   * Manually (enqueue) trigger reading the passed variables.
   *
   * @param itemNames names of the variables to read
   */
  @Override
  public void requestReadFromDevice(final String... itemNames) throws Exception {
    final UploadVariablesTask uploadVariablesTask = this.m_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD,
        this.m_device.getMessageBoxHandler(),
        Arrays.asList(itemNames));
    this.runUpload(uploadVariablesTask);
  }

  // TODO clean up requestReadAll() methods
  private void runUpload(final UploadVariablesTask uploadVariablesTask) throws Exception {
    // execute(null) runs the upload synchronously on the current executor thread. The enqueue
    // branch returns as soon as the task is queued.
    if (this.m_device.getCoreDevice().getDeviceModelExecutor().isExecutorThread()) {
      // device upload
      // -- is already enqueued, execute directly!
      uploadVariablesTask.execute(null);
    } else {
      // manually trigger upload
      this.m_globalTaskManager.enqueue(uploadVariablesTask);
    }
  }

  @Override
  public CompletableFuture<IDFXReadRequestResult> requestReadAllFromDeviceCompletable() {
    // Builds the same manual upload task as requestReadAllFromDevice, but hands it to
    // runUploadCompletable together with the device model executor.
    return this.runUploadCompletable(
        m_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD, m_device.getMessageBoxHandler()),
        m_device.getCoreDevice().getDeviceModelExecutor());
  }

  @Override
  public CompletableFuture<IDFXReadRequestResult> requestReadFromDeviceCompletable(final String... itemNames) {
    return this.runUploadCompletable(
        m_device.getTaskFactory()
            .createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD, m_device.getMessageBoxHandler(), Arrays.asList(itemNames)),
        m_device.getCoreDevice().getDeviceModelExecutor());
  }

  @Override
  public IDFXConfigurationManager getConfigurationManager() {
    return this.m_configurationManager;
  }

  @Override
  public DFXModel getModel() {
    return this.m_dfxModel;
  }

  @Override
  public <T> void enqueueAsTask(final String title, final DFXTaskBase<? extends DFXModel, T> callee) {
    // The DFX task is wrapped together with the device so the global task manager can run it under
    // the given title.
    final WrappingDFXTask<T> l_deviceTask = new WrappingDFXTask<>(this.m_device, title, callee);

    this.m_globalTaskManager.enqueue(l_deviceTask);
  }

  @Override
  public <T> void invokeLater(final Callable<T> callee) {
    // Any value returned by the callable is discarded; the call only schedules it on the device
    // model executor.
    this.m_device.getCoreDevice().getDeviceModelExecutor().invokeLater(callee);
  }

  /**
   * Set the updating for the name attribute.
   *
   * @param updating the updating for the name property
   */
  public void setLocationNameUpdating(final IDFXOnChangeUpdating updating) {
    this.m_locationNameUpdating = updating;
  }

  public IDFXOnChangeUpdating getLocationNameUpdating() {
    return this.m_locationNameUpdating;
  }

  @Override
  public void onRunning() {
    // The model context and device context must be attached here, because onConfigure and
    // onDestroy read the device context back from the model.
    this.getModel().setModelContext(this);

    final IDFXDeviceContext l_deviceContext = obtainDeviceContext();
    this.getModel().setDeviceContext(l_deviceContext);

    // The multi-configuration manager exists only when the model reports that support is enabled.
    this.setConfigurationManagerEnabled(this.getModel().isMultiConfigurationSupportEnabled());
  }

  @Override
  public void onConfigure() {
    // The LocationName variable is optional. Updating is registered only when the variable exists
    // and the updating manager supports on-change updating for it.
    final IDFXVariable l_variable = this.getModel().getDevice().getVariable("LocationName");
    final IDFXUpdatingManager l_updatingManager = this.getModel().getDeviceContext().getUpdatingManager();

    if ((l_variable != null) && l_updatingManager.isOnChangeUpdatingSupported(l_variable)) {
      final IDFXOnChangeUpdating l_updating = l_updatingManager.registerOnChangeUpdating(l_variable);
      this.setLocationNameUpdating(l_updating);
    }

    // The model is initialized before its features are built; getFeature below searches the
    // feature set stored in m_features.
    this.getModel().initialize();

    this.m_features = this.getModel().initFeatures(new DeviceFeatureFactory(this.m_device));

    final Optional<IDFXFeature<? extends IDFXFeatureParameter, ?>> featureWebUi = this.getFeature(FeatureType.WEB_UI);

    if (featureWebUi.isPresent()) {
      LOG.log(Level.FINE, "Found WEB-UI feature in device features. Initialize adapter for device.");
      final WebUiFeature webUiFeature = (WebUiFeature) featureWebUi.get();
      // Calling the feature with null yields the web UI description that is used for the proxy
      // flag and resource loading.
      final DFXWebUi webUi = webUiFeature.call(null);

      final IWebServer webServer = AppContext.getBean("WebServer", IWebServer.class);
      // start waits up to WEBSERVER_STARTTIMEOUT. isRunning is checked afterwards, and a server
      // that is still down aborts configuration with a RuntimeException.
      webServer.start(WEBSERVER_STARTTIMEOUT, TimeUnit.MILLISECONDS);

      if (!webServer.isRunning()) {
        LOG.log(Level.SEVERE, "Unable to initialize adapter for device. Webserver is not running.");
        throw new RuntimeException("WebServer not running!");
      }

      try {
        // The port range comes from the system property, or from {50000, 52000}, and is turned
        // into a PortRange by fromBounds. Web resources are served from the web UI's resource
        // stream.
        this.m_adapter = webServer.createDeviceAdapter(
            new ETonAirDeviceProxy(this.getCoreDevice(), webUi.isForceReadVariableFromDevice()),
            ETSystemProperties.ETONAIR_WEBSERVER_PORTRANGE.getValue(WEBSERVER_DEFAULT_PORTRANGE).map(PortRange::fromBounds).get(),
            new ETDeviceCommands(this.m_device),
            name -> webUi.getResourceAsStream(name),
            new DeviceAdapterConfiguration.Builder().build());
        // Every later change of the device communication settings is forwarded to the adapter with
        // both the old and the new value.
        this.getDevice()
            .settingsProperty()
            .addListener((observable, oldValue, newValue) -> this.m_adapter.notifyDeviceCommunicationSettingsChanged(oldValue, newValue));

        final SopasJS sopasJsCommands = new SopasJS(this.m_adapter.getClients());

        // The feature learns the adapter's local port and gets a SopasJS built from the adapter's
        // clients. The device's operation factory is then replaced by one that uses the adapter's
        // authenticator.
        webUiFeature.setLocalPort(this.m_adapter.getLocalPort());
        webUiFeature.setSopasJS(sopasJsCommands);

        this.m_device.setOperationFactory(new WebUiDeviceOperationFactory(this.m_device, this.m_adapter.getAuthenticator()));
      } catch (final Exception e) {
        LOG.log(Level.SEVERE, new StringBuilder("Failed to create adapter for device with WebUI feature: ").append(e.getMessage()) //
            .toString());
        LOG.log(Level.FINE, "Failed to create adapter!", e);
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void onSetCommunication() {
    // CoLa TCP and CoLa2 TCP settings configure the endpoint with an IP address only, while HTTP
    // settings also pass the web server port. Any other variant leaves the adapter without an
    // endpoint.
    if (this.m_adapter != null) {
      final Settings l_settings = this.getDevice().getCoreDevice().getCommSettings();

      if (l_settings.isColaVariant() && l_settings.toColaVariant().isColaTCPVariant()) {
        this.m_adapter.configureWebServerEndpoint(l_settings.toColaVariant().toColaTCPVariant().getIpAddress());
      } else if (l_settings.isCola2Variant() && l_settings.toCola2Variant().isCola2TCPVariant()) {
        this.m_adapter.configureWebServerEndpoint(l_settings.toCola2Variant().toCola2TCPVariant().getIpAddress());
      } else if (l_settings.isHttpVariant()) {
        this.m_adapter.configureWebServerEndpoint(l_settings.toHttpVariant().getWebserverAddress(),
            l_settings.toHttpVariant().getWebserverPort());
      } else {
        LOG.log(Level.FINE,
            "Device has no ethernet settings. Websockets are only supported for ethernet devices. No WebSocketEndpoint configured for adapter.");
      }
    }
  }

  @Override
  public void onRemoveCommunication() {
    if (this.m_adapter != null) {
      this.m_adapter.discardWebServerEndpoint();
    }
  }

  @Override
  public void onGoingOnlineFailed() {
    // A failed attempt to go online leaves the core device explicitly offline.
    this.getCoreDevice().goOffline();
  }

  @Override
  public void onOnline() {
    // connect the connection state listener - make sure that this listener gets informed when
    // unexpected disconnects happen
    this.m_commStateListener = (observable, oldState, newState) -> this.reportCommStateChange(oldState, newState);
    this.m_device.commStateProperty().addListener(this.m_commStateListener);

    // process io-link process data polling (non generic)
    final int l_pollDelay = this.m_ioLinkProcessDataPollDelay.get();
    if (l_pollDelay > 0) {
      // set io link polling ONLY if the poll delay is set greater zero (otherwise poll data
      // interval will be set to zero - an this would mean no polling)
      this.m_device.getCoreDevice().getCommunicator().setIOLinkProcessDataPollDelay(l_pollDelay);
    }
  }

  @Override
  public void onGoingOffline() {
    // disconnect the connection state listener
    this.m_device.commStateProperty().removeListener(this.m_commStateListener);
    this.m_commStateListener = null;
  }

  @Override
  public void onCheckConnectionFailed() {
    // disconnect the connection state listener
    this.m_device.commStateProperty().removeListener(this.m_commStateListener);
    this.m_commStateListener = null;
  }

  @Override
  public void onDestroy() {
    // shutdown a open cfs manager
    this.setConfigurationManagerEnabled(false);

    this.getModel().terminate();

    final IDFXOnChangeUpdating l_updating = this.getLocationNameUpdating();
    if (l_updating != null) {
      this.getModel().getDeviceContext().getUpdatingManager().unregisterOnChangeUpload(l_updating);
    }

    // cleanup device context
    this.releaseDeviceContext(this.getModel().getDeviceContext());
    this.getModel().dispose();

    if (this.m_adapter != null) {
      this.m_adapter.destroy();
      this.m_adapter = null;
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean checkCompatibility(final IDFXDriverIdent driverIdent) {
    // calling super with local ‘ident’ that is loaded at time when check is called
    return super.checkCompatibility(this.m_driverIdentProperty.get(), driverIdent);
  }

  @Override
  public IntegerProperty processDataPollingIntervalProperty() {
    // The returned property is writable; setting it triggers the listener from the constructor.
    return this.m_ioLinkProcessDataPollDelay;
  }
}
