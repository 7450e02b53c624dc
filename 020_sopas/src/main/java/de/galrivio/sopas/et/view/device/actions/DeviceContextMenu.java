/*
 * Builds the context menu for one device and carries out what its items do. The constructor loads
 * the menu controls from FXML into the annotated fields. bind() then stores a weak reference to
 * the device and ties each item's enabled and visible state to the device's model state,
 * availability, user level and the firmware download switch. unbind() releases part of that wiring
 * and drops the reference. The handlers mostly enqueue device tasks on the global task manager or
 * open modal dialogs parented to the owner's window. Every handler reaches the device through
 * getDevice(), so bind() must run before any menu item can be used.
 */
package de.galrivio.sopas.et.view.device.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.common.OpenSingleDeviceValidator;
import de.galrivio.sopas.et.ipconfig.IPConfigController;
import de.galrivio.sopas.et.spc.DeviceExport;
import de.galrivio.sopas.et.spc.DeviceImport;
import de.galrivio.sopas.et.sul2.ForceChangePasswordDialogHandler;
import de.galrivio.sopas.et.sul2.pwrecovery.PWRecoveryDialogOpener;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadManager;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadTask;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloader;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.tasks.CheckForAutoIpScanResultsTask;
import de.galrivio.sopas.etlogic.tasks.OpenTerminalTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.OpenDeviceWindowTask;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaTCPScanResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 * Controller object for the FXML menu. Callers create it with an owner node, call bind() with a
 * device, show the menu button's items, and call unbind() when the menu is no longer needed.
 */
public class DeviceContextMenu
{
    

    /**
     * Source of the dialog titles and messages that the handlers below look up by key.
     */
    static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceContextMenu.class);

    /**
     * The annotated controls are filled while the FXML is loaded in the constructor. They stay
     * null if that load does not complete.
     */
    @FXML
    private MenuButton menuButton;
    @FXML
    private MenuItem menuOpenDeviceWindow;
    /**
     * Unlike the other items this one is protected. Its handler, onOpenSystemView, always throws.
     */
    @FXML
    protected MenuItem menuOpenSystemView;
    @FXML
    private SeparatorMenuItem separatorConnection;
    @FXML
    private MenuItem menuGoOnline;
    @FXML
    private MenuItem menuGoOffline;
    @FXML
    private Menu menuConnection;
    @FXML
    private MenuItem menuConnectionSet;
    @FXML
    private MenuItem menuConnectionEdit;
    @FXML
    private MenuItem menuConnectionRemove;
    @FXML
    private MenuItem menuEditIpAddress;
    @FXML
    private MenuItem menuOpenTerminal;

    @FXML
    private SeparatorMenuItem separatorUploadDownload;
    @FXML
    private MenuItem menuUploadAll;
    @FXML
    private MenuItem menuDownloadAll;
    @FXML
    private SeparatorMenuItem separatorLoginLogout;
    @FXML
    private MenuItem menuLogin;
    @FXML
    private MenuItem menuLogout;
    @FXML
    private SeparatorMenuItem separatorImportExport;
    @FXML
    private MenuItem exportItem;
    @FXML
    private MenuItem importItem;
    @FXML
    private SeparatorMenuItem separatorFW;
    @FXML
    private MenuItem menuFWDownload;
    @FXML
    private SeparatorMenuItem separatorDeleteDevice;
    @FXML
    private MenuItem menuDeleteDevice;

    private static final Logger LOG = Logger.getLogger(DeviceContextMenu.class.getName());

    /**
     * Stays empty until bind() ties its content to the menu button's items. After that it mirrors
     * that list, and callers can observe it through menuItemsProperty().
     */
    private final ReadOnlyListWrapper<MenuItem> m_menuItemsProperty = new ReadOnlyListWrapper<>(
            FXCollections.<MenuItem>observableArrayList()
    );
    /**
     * Every dialog and task window takes getScene().getWindow() of this node as its parent. The
     * node must therefore sit in a scene that is attached to a window whenever a handler runs.
     */
    private final Node m_owner;
    /**
     * A weak reference, so the menu does not keep the device reachable by itself. It is null
     * before bind() and after unbind(), and in either state getDevice() throws
     * NullPointerException.
     */
    private WeakReference<IETDevice> m_deviceRef;
    private BooleanBinding m_isOnlineBinding;
    private BooleanBinding m_isCloudLoggedInBinding;
    private BooleanBinding m_isAvailableBinding;
    private BooleanBinding m_isAvailableOnlineCloudLoggedInBinding;
    private BooleanBinding m_isAvailableCloudLoggedInBinding;
    private BooleanBinding m_isAvailableOnlineBinding;
    private BooleanBinding m_isMappedBinding;
    /**
     * COMMUNICATION_SET is treated as offline with a connection assigned. CONFIGURED is treated as
     * offline with no connection.
     */
    private BooleanBinding m_isOfflineMapped;
    private BooleanBinding m_isOfflineNotMapped;
    private FirmwareDownloadManager m_firmwareDownloadManager;
    private ICloudUserService m_cloudUserService;
    private BooleanBinding m_userLevelBinding;
    /**
     * The device's model state property, kept from bind(). All of the state bindings above are
     * derived from it.
     */
    private ReadOnlyObjectProperty<ModelState> m_modelStateProperty;

    /**
     * The owner is stored first so that the FXML handlers can reach it later. A failed load is
     * logged, the message at WARNING and the stack trace at FINE, and then rethrown as a
     * RuntimeException that carries only a fixed message.
     */
    public DeviceContextMenu(Node owner) {
        m_owner = owner;
        try
        {
            // The resource is resolved relative to this class's package under the simple class
            // name, which gives DeviceContextMenu.fxml.
            URL l_fxml = DeviceContextMenu.class.getResource(DeviceContextMenu.class.getSimpleName() + ".fxml");

            // The bundle is looked up under the fully qualified class name for the default locale.
            // It is loaded through the class loader of the runtime class, which is not necessarily
            // DeviceContextMenu itself.
            ResourceBundle l_resources = ResourceBundle.getBundle(
                    DeviceContextMenu.class.getName(),
                    Locale.getDefault(),
                    this.getClass().getClassLoader()
            );
            FXUtil.loadFXML(l_fxml, l_resources, this);
        }
        catch(IOException e)
        {
            LOG.log(Level.WARNING, "Could not load DeviceContextMenu. Error: " + e.getMessage());
            LOG.log(Level.FINE, "Could not load DeviceContextMenu.", e);
            throw new RuntimeException("Could not load DeviceContextMenu.fxml");
        }
    }

    /**
     * Wires the menu to one device. The FXML must already be loaded and the device must be
     * non-null, because its properties are dereferenced at once. Every binding created here
     * follows the device's properties from that point on.
     */
    public void bind(IETDevice device)
    {
        m_deviceRef = new WeakReference<>(device);

        // This content binding has to be reversed in unbind() with the same menu button list.
        m_menuItemsProperty.bindContent(menuButton.getItems());
        m_modelStateProperty = device.modelStateProperty();
        
        // Both services are looked up by bean name. The firmware manager is used again later in
        // onFWDownload.
        m_firmwareDownloadManager = AppContext.getBean("FirmwareDownloadManager", FirmwareDownloadManager.class);
        m_cloudUserService = AppContext.getBean("CloudUserService", ICloudUserService.class);

        // Each binding is true only while the model state equals the given constant. For example,
        // with state ONLINE, m_isOnlineBinding and m_isMappedBinding are true, while
        // m_isOfflineMapped and m_isOfflineNotMapped are false.
        m_isOfflineMapped = Bindings.equal(ModelState.COMMUNICATION_SET, m_modelStateProperty);
        m_isOfflineNotMapped = Bindings.equal(ModelState.CONFIGURED, m_modelStateProperty);
        m_isOnlineBinding = Bindings.equal(ModelState.ONLINE, m_modelStateProperty);
        m_isMappedBinding = Bindings.equal(ModelState.COMMUNICATION_SET, m_modelStateProperty).or(m_isOnlineBinding);

        // Compares the service's logged-in flag with a constant true property. The result is true
        // exactly while a cloud user is logged in.
        m_isCloudLoggedInBinding = Bindings.equal(new SimpleBooleanProperty(true), m_cloudUserService.loggedInProperty());
        
        m_isAvailableBinding = Bindings.equal(new SimpleBooleanProperty(true), device.availableProperty());

        // These combinations are built from the availability, online and cloud login bindings. In
        // the code below only m_isAvailableOnlineBinding drives an item, the import and export
        // entries.
        m_isAvailableOnlineCloudLoggedInBinding = m_isOnlineBinding.and(m_isCloudLoggedInBinding).and(m_isAvailableBinding);
        m_isAvailableCloudLoggedInBinding = m_isAvailableBinding.and(m_isCloudLoggedInBinding);
        m_isAvailableOnlineBinding = m_isAvailableBinding.and(m_isOnlineBinding);

        FXUtil.bindEnabled(device.availableProperty(), menuOpenDeviceWindow);
        
        // The effect per state is as follows. COMMUNICATION_SET enables Go Online, Set, Edit and
        // Remove connection. ONLINE enables terminal, Go Offline, Upload all and Download all.
        // CONFIGURED enables only Set connection.
        FXUtil.bindEnabled(m_isOfflineMapped, menuGoOnline);

        FXUtil.bindEnabled(m_isOnlineBinding, menuOpenTerminal, menuGoOffline, menuUploadAll, menuDownloadAll);

        FXUtil.bindEnabled(m_isOfflineNotMapped.or(m_isOfflineMapped), menuConnectionSet);
        FXUtil.bindEnabled(m_isOfflineMapped, menuConnectionEdit, menuConnectionRemove);

        // Logout is enabled for any user level except OPERATOR.
        FXUtil.bindEnabled(device.userLevelProperty().isNotEqualTo(DAUserLevel.OPERATOR), menuLogout);

        // For other devices the import and export items are not bound here, so they keep whatever
        // state the FXML gives them.
        if(device.isSopasAirDevice())
        {
            // for SOPAS Air devices import and export are enabled while the device is available and online
            FXUtil.bindEnabled(m_isAvailableOnlineBinding, importItem, exportItem);
        }

        // firmware download entry in the menu can be enabled/ disabled
        menuFWDownload.disableProperty().bind(m_firmwareDownloadManager.getFwdlEnabledProperty().not());

        // The result is used as the disabled state of Login. It is true when the device has been
        // collected, or when the core device, its authenticator or its supported level list is
        // missing, or when that list has at most one entry. For example, a list with two levels
        // gives false, which enables Login. The binding is recomputed only when availableProperty
        // changes, because that is its only dependency.
        m_userLevelBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception
            {
                IETDevice l_etDevice = m_deviceRef.get();
                if(l_etDevice == null)
                {
                    return false;
                }
                ICoreDevice l_coreDevice = l_etDevice.getCoreDevice();
                if(l_coreDevice != null && l_coreDevice.getAuthenticator() != null && l_coreDevice.getAuthenticator().getSupportedUserLevels() != null && l_coreDevice.getAuthenticator().getSupportedUserLevels().size() > 1)
                {
                    return false;
                }
                return true;
            }
            
        }, device.availableProperty());
        
        menuLogin.disableProperty().bind(m_userLevelBinding);

        // All of these entries are hidden while the device is unavailable.
        FXUtil.bindVisible(device.availableProperty(), menuGoOnline, menuGoOffline, menuConnection, menuConnectionSet, menuConnectionRemove, menuLogout, menuLogin, menuFWDownload);
        // The inner binding has no dependencies, so it is evaluated once, on the device's Air
        // flag. Only availability changes the visibility of upload and download afterwards.
        FXUtil.bindVisible(device.availableProperty().and(Bindings.createBooleanBinding(() -> m_deviceRef.get() != null && !m_deviceRef.get().isSopasAirDevice())), menuUploadAll, menuDownloadAll);
        // Set once, not bound, because the Air flag is not observed.
        menuOpenTerminal.setVisible(!device.isSopasAirDevice());
        // The item is visible when the device is not a system and at least one of four cases
        // holds. The cases are a Cola TCP setting with a connection key, a Cola-2 TCP setting with
        // a connection key, a device that is unreachable, inaccessible or reachable as a
        // duplicate, and a scan result that wraps an HTTP result. The scan result is not among the
        // dependencies, so a new scan result alone does not re-evaluate this binding.
        menuEditIpAddress.visibleProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception
            {
                boolean l_visible = false;
                if(!getDevice().isSystem()
                        && (getDevice().getConnectionKey() != null && getDevice().getSettings() != null && getDevice().getSettings().isColaVariant() && getDevice().getSettings().toColaVariant().isColaTCPVariant()
                        || getDevice().getConnectionKey() != null && getDevice().getSettings() != null && getDevice().getSettings().isCola2Variant() && getDevice().getSettings().toCola2Variant().isCola2TCPVariant()
                        || (!getDevice().getAggregatedDeviceStates().getReachableBinding().get() || !getDevice().getAggregatedDeviceStates().getAccesibleBinding().get() || getDevice().getAggregatedDeviceStates().getReachableDuplicateBinding().get())
                        || getDevice().getScanResult() != null && getDevice().getScanResult().getScanResult() != null && getDevice().getScanResult().getScanResult().isHttpResult()))
                {
                    l_visible = true;
                }
                return l_visible;
            }
        }, getDevice().connectionKeyProperty(), getDevice().settingsProperty(), getDevice().getAggregatedDeviceStates().getReachableBinding(), getDevice().getAggregatedDeviceStates().getAccesibleBinding(), getDevice().getAggregatedDeviceStates().getReachableDuplicateBinding()));
        
        // update visibility of separators whenever one of the menus is updated
        FXUtil.bindVisible(Bindings.createBooleanBinding(() -> {
            // The connection separator is shown if any of the five connection-group items is
            // visible. For an unavailable Air device all five are hidden, so the separator is
            // hidden too.
            return (menuGoOnline.isVisible() || menuGoOffline.isVisible() || menuConnection.isVisible() || menuEditIpAddress.isVisible() || menuOpenTerminal.isVisible());
        }, menuGoOnline.visibleProperty(), menuGoOffline.visibleProperty(), menuConnection.visibleProperty(), menuEditIpAddress.visibleProperty(), menuOpenTerminal.visibleProperty()), separatorConnection);
        FXUtil.bindVisible(Bindings.createBooleanBinding(() -> {
            // This separator is hidden when both Upload all and Download all are hidden, for
            // example on Air devices.
            return (menuUploadAll.isVisible() || menuDownloadAll.isVisible());
        }, menuUploadAll.visibleProperty(), menuDownloadAll.visibleProperty()), separatorUploadDownload);
        FXUtil.bindVisible(Bindings.createBooleanBinding(() -> {
            return (menuLogin.isVisible() || menuLogout.isVisible());
        }, menuLogin.visibleProperty(), menuLogout.visibleProperty()), separatorLoginLogout);
        FXUtil.bindVisible(Bindings.createBooleanBinding(() -> {
            // This separator depends on the export item alone. The import item's visibility does
            // not affect it.
            return (exportItem.isVisible());
        }, exportItem.visibleProperty()), separatorImportExport);
        FXUtil.bindVisible(Bindings.createBooleanBinding(() -> {
            return (menuFWDownload.isVisible());
        }, menuFWDownload.visibleProperty()), separatorFW);
        FXUtil.bindVisible(Bindings.createBooleanBinding(() -> {
            return (menuDeleteDevice.isVisible());
        }, menuDeleteDevice.visibleProperty()), separatorDeleteDevice);
    }

    /**
     * Must follow bind(), because it dereferences the binding fields that bind() sets and then
     * sets them to null. A second call without another bind() in between fails with a
     * NullPointerException.
     */
    public void unbind()
    {
        this.menuOpenDeviceWindow.disableProperty().unbind();
        this.menuGoOnline.disableProperty().unbind();
        this.menuOpenTerminal.disableProperty().unbind();
        this.menuGoOffline.disableProperty().unbind();
        this.menuUploadAll.disableProperty().unbind();
        this.menuDownloadAll.disableProperty().unbind();
        this.menuConnectionSet.disableProperty().unbind();
        this.menuConnectionEdit.disableProperty().unbind();
        this.menuConnectionRemove.disableProperty().unbind();
        this.menuLogout.disableProperty().unbind();
        this.menuEditIpAddress.visibleProperty().unbind();
        this.menuDownloadAll.disableProperty().unbind();
        this.menuUploadAll.disableProperty().unbind();
        
        // dispose bindings
        this.m_isOfflineMapped.dispose();
        // Each field is set to null after dispose so that it no longer holds on to the disposed
        // binding.
        this.m_isOfflineMapped = null;
        this.m_isOfflineNotMapped.dispose();
        this.m_isOfflineNotMapped = null;
        this.m_isMappedBinding.dispose();
        this.m_isMappedBinding = null;
        this.m_isOnlineBinding.dispose();
        this.m_isOnlineBinding = null;
        this.m_userLevelBinding.dispose();
        this.m_userLevelBinding = null;
        this.m_isAvailableBinding.dispose();
        this.m_isAvailableBinding = null;
        this.m_isAvailableOnlineCloudLoggedInBinding.dispose();
        this.m_isAvailableOnlineCloudLoggedInBinding = null;
        this.m_isAvailableCloudLoggedInBinding.dispose();
        this.m_isAvailableCloudLoggedInBinding = null;
        this.m_isAvailableOnlineBinding.dispose();
        this.m_isAvailableOnlineBinding = null;
        
        // clean up
        this.m_menuItemsProperty.unbindContent(menuButton.getItems());
        // From here on getDevice() throws until bind() is called again.
        this.m_deviceRef = null;
        this.m_modelStateProperty = null;
    }

    public Node getOwner()
    {
        return m_owner;
    }

    /**
     * Read-only view of the mirrored item list. It is empty before bind().
     */
    public ReadOnlyListProperty<MenuItem> menuItemsProperty()
    {
        return m_menuItemsProperty.getReadOnlyProperty();
    }

    public ObservableList<MenuItem> getMenuItemsUnmodifiable()
    {
        // This wrapper cannot be modified, but it reflects later changes to the mirrored list.
        return FXCollections.unmodifiableObservableList(m_menuItemsProperty.get());
    }

    @FXML
    public void onEditIpAddress(Event e)
    {
        // All of the decision logic lives in checkIpSettingsConfigurable, which opens the IP
        // dialog, an error dialog or a scan prompt.
        checkIpSettingsConfigurable();
    }

    /**
     * checks if in the responsible scan result repository a scan result is
     * present and if a process has to be started, if yes then the new IPConfig
     * view is opened
     */
    private void checkIpSettingsConfigurable()
    {
        // getHubAddress() must not return null here. Any non-empty hub address blocks editing,
        // whatever the scan result says.
        if(!getDevice().getHubAddress().isEmpty())
        {
            // device has a hub address defined - therefore it is not allowed to change the IP
            showIpAddressNotChangableDialog();
        }
        else
        {
            // The checks run in order and the first match wins. An HTTP result with a changeable
            // address opens the dialog at once. Otherwise the wrapper and then its inner result
            // are tested for AutoIP and Cola-2, with TalreVia TCP rejected before the inner AutoIP
            // test.
            if(getDevice().getScanResult() != null)
            {
                // the device has already a scan result - now check who it is
                if(getDevice().getScanResult().getScanResult() != null && getDevice().getScanResult().getScanResult().isHttpResult() && getDevice().getScanResult().getScanResult().toHttpScanResult().isIPAdressChangeable())
                {
                    // this device is HTTP device and its address is changeable
                    // just open the edit view
                    new IPConfigController(getDevice(), m_owner.getScene().getWindow()).showDialog();
                }
                else
                {
                    // At most one of these is set below. Both stay null after the TalreVia branch
                    // and after the scan prompt, so nothing more happens in those cases.
                    IAutoIPScanResult l_scanResult = null;
                    ICola2DiscoveryScanResult l_scanResultCola2 = null;
                    // The wrapper itself is tested first. This test wins when the stored result is
                    // an AutoIP result.
                    if(getDevice().getScanResult() instanceof IAutoIPScanResult)
                    {
                        l_scanResult = (IAutoIPScanResult) getDevice().getScanResult();
                    }
                    else if(getDevice().getScanResult().getScanResult() instanceof TalreviaTCPScanResult)
                    {
                        // the IP address of TalreVia TCP devices is not changeable
                        showIpAddressNotChangableDialog();
                    }
                    else if(getDevice().getScanResult().getScanResult() != null && getDevice().getScanResult().getScanResult() instanceof IAutoIPScanResult)
                    {
                        l_scanResult = (IAutoIPScanResult) getDevice().getScanResult().getScanResult();
                    }
                    else if(getDevice().getScanResult() instanceof ICola2DiscoveryScanResult)
                    {
                        l_scanResultCola2 = (ICola2DiscoveryScanResult) getDevice().getScanResult();
                    }
                    else if(getDevice().getScanResult().getScanResult() instanceof ICola2DiscoveryScanResult)
                    {
                        l_scanResultCola2 = (ICola2DiscoveryScanResult) getDevice().getScanResult().getScanResult();
                    }
                    else
                    {
                        // None of the known result types matched. The flow falls back to the
                        // existing-results check and the scan prompt, and both locals stay null.
                        createAskForScanDialog(true);
                    }
                    // For example, a changeable AutoIP result with an empty hub address opens the
                    // dialog. A changeable result with a non-empty hub address shows the
                    // not-changeable message.
                    if(l_scanResult != null)
                    {
                        if(l_scanResult.isIPAdressChangeable() && l_scanResult.getHubAddress().isEmpty())
                        {
                            // for this scan result the IP address is changeable 
                            new IPConfigController(getDevice(), m_owner.getScene().getWindow()).showDialog();
                        }
                        else
                        {
                            // the IP address is not changeable - inform user
                            showIpAddressNotChangableDialog();
                        }
                    }
                    else if(l_scanResultCola2 != null)
                    {
                        // this device was found by a Cola-2 discovery scan
                        new IPConfigController(getDevice(), m_owner.getScene().getWindow()).showDialog();
                    }
                }
            }
            else
            {
                // no scan result is defined for the device - ask the user if it should be triggered
                createAskForScanDialog(true);
            }
        }
    }

    /**
     * Checks the existing scan results for this device or, if there are none,
     * asks the user whether an IP - Scan should be started.
     *
     * @param nonAutoIpResult if true and the check of the existing scan results
     * finds no result, the user is asked for a new IP - Scan; otherwise the
     * user is told that the IP address is not changeable
     */
    private void createAskForScanDialog(boolean nonAutoIpResult)
    {
        // is raised when the scan has finished
        FXResultHandler<ProcessedScanResult> l_resultHandler = new FXResultHandler<ProcessedScanResult>()
        {

            // This handler is used when no further prompt should follow. A non-null result is
            // stored on the device before the dialog opens, so IPConfigController sees the new
            // scan result. A null result ends with the not-changeable message.
            @Override
            protected void doHandleResult(ProcessedScanResult result)
            {
                if(result != null)
                {
                    // set scan result
                    getDevice().setScanResult(result);
                    // opens the ip config view because the scan result was successfully
                    new IPConfigController(getDevice(), m_owner.getScene().getWindow()).showDialog();
                }
                else
                {
                    // the scan result is still equal to null - no scan result to edit
                    showIpAddressNotChangableDialog();
                }
            };
        };
        // is raised when the first check has finished; without a result the user is asked for a scan
        FXResultHandler<ProcessedScanResult> l_resultHandlerFirstRun = new FXResultHandler<ProcessedScanResult>()
        {

            // This handler is used for the check of existing results. A hit behaves like the
            // handler above. A miss asks the user for a new scan and passes the handler above, so
            // a second miss ends with the error dialog instead of another prompt.
            @Override
            protected void doHandleResult(ProcessedScanResult result)
            {
                if(result != null)
                {
                    // set scan result
                    getDevice().setScanResult(result);
                    // opens the ip config view because the scan result was successfully
                    new IPConfigController(getDevice(), m_owner.getScene().getWindow()).showDialog();
                }
                else
                {
                    // Asking only after the check has found nothing means the user is prompted
                    // only when the known results do not match this device.
                    showAskForScanQuestion(l_resultHandler);
                }
            };
        };
        // check if there are already some scan results - if no then ask if the user want to trigger an IP-Scan
        if(AppContext.getBean("ScanResultRepository", ScanResultRepository.class).getScanResults().isEmpty())
        {
            // create dialog and ask if the user wants to trigger an AutoIP-Scan
            showAskForScanQuestion(l_resultHandler);
        }
        else
        {
            // there are already scan results, check if there are useable
            CheckForAutoIpScanResultsTask l_task;
            // Both calls in this class pass true. With false, a miss among the existing results
            // would go straight to the not-changeable message.
            if(nonAutoIpResult)
            {
                // The third argument is true for this check of existing results. It is false when
                // the user starts the scan in showAskForScanQuestion.
                l_task = new CheckForAutoIpScanResultsTask(getDevice(), l_resultHandlerFirstRun, true);
            }
            else
            {
                l_task = new CheckForAutoIpScanResultsTask(getDevice(), l_resultHandler, true);
            }
            IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
            // Runs asynchronously. The outcome arrives only through the handler passed to the
            // task.
            l_taskManager.enqueue(l_task);
        }
    }

    /**
     * Raises a question dialog to the user and asks him to start an IP-Scan by
     * himself. If the user presses yes the scan task is started for this device.
     *
     * @param resHandler task result handler which will be raised in case of
     * a finished IP-Scan
     */
    private void showAskForScanQuestion(FXResultHandler<ProcessedScanResult> resHandler)
    {
        // The question has no cancel button, and only the yes button gets an action handler. Any
        // other choice closes the dialog without starting a scan.
        MessageBox.QuestionBuilder l_askDialogBuilder = MessageBox.QuestionBuilder.create();
        l_askDialogBuilder
                .dialogTitle(RESOURCES.getString("messagebox.question.checkIpConfig.dialogtitle"))
                .title(RESOURCES.getString("messagebox.question.checkIpConfig.title"))
                .message(RESOURCES.getMessage("messagebox.question.checkIpConfig.message", getDevice().getLabel()))
                .owner(m_owner.getScene().getWindow()).hideCancel();
        MessageBox l_askDialog = l_askDialogBuilder.build();
        l_askDialog.yesButton.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>()
        {

            @Override
            public void handle(ActionEvent event)
            {
                // yes was pressed
                CheckForAutoIpScanResultsTask l_task = new CheckForAutoIpScanResultsTask(getDevice(), resHandler, false);
                // The task is enqueued from the button's action handler, so the scan starts only
                // after yes is pressed.
                IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
                l_taskManager.enqueue(l_task);
            }
        });
        l_askDialog.showModal();
    }

    private void showIpAddressNotChangableDialog()
    {
        // Error dialog that names the device by its label. Every branch that rejects an IP change
        // ends here.
        MessageBox.ErrorBuilder l_infoBuilder = MessageBox.ErrorBuilder.create();
        l_infoBuilder
                .dialogTitle(RESOURCES.getString("messagebox.result.checkIpConfig.dialogtitle"))
                .title(RESOURCES.getString("messagebox.result.checkIpConfig.title"))
                .message(RESOURCES.getMessage("messagebox.result.checkIpConfig.message", getDevice().getLabel()))
                .owner(m_owner.getScene().getWindow());
        MessageBox l_infoDialog = l_infoBuilder.build();
        l_infoDialog.showModal();
    }

    @FXML
    public void onOpenDeviceWindow(Event e)
    {
        // An unavailable device gets a fixed error message instead of a task.
        if(getDevice().isAvailable())
        {
            boolean l_raiseUiChoice = false;
            // Only a mouse click with Alt held asks for the UI choice. Keyboard and other events
            // keep the value false.
            if(e instanceof MouseEvent)
            {
                l_raiseUiChoice = ((MouseEvent) e).isAltDown();
            }
            // The validator receives the owner's window and the device. What it checks is left to
            // OpenSingleDeviceValidator.
            OpenDeviceWindowTask l_task = getDevice().getTaskFactory().createOpenDeviceWindowTask(
                    new OpenSingleDeviceValidator(m_owner.getScene().getWindow(), getDevice()),
                    new FXResultHandler(),
                    l_raiseUiChoice
            );
            IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
            l_taskManager.enqueue(l_task);
        }
        else {
            // Unlike the other dialogs, this one takes the owner node itself as its owner, not its
            // window.
            MessageBox.ErrorBuilder.create().owner(m_owner).title("SDD not available").build().showModal();
        }
    }
    
    private IETDevice getDevice()
    {
        // Returns null once the device has been collected. Callers in this class dereference the
        // result without a check.
        return m_deviceRef.get();
    }

    @FXML
    public void onOpenSystemView(ActionEvent event)
    {
        // Always throws. The message includes the device's string form.
        throw new UnsupportedOperationException("Cause " + getDevice() + " is not a system!");
    }

    @FXML
    public void onGoOnline(ActionEvent e)
    {
        // The window is taken before the task is created, because the password-change handler
        // needs it as its parent.
        Window l_parent = m_owner.getScene().getWindow();
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        // go online selected device
        l_taskManager.enqueue(
                getDevice().getTaskFactory().createGoOnlineTask(GoOnlineStrategy.SYNCHRONIZE, new FXMessageBoxHandler(m_owner), new SynchCheckHandler(1), new ForceChangePasswordDialogHandler(l_parent, getDevice()), null)
        );
    }

    @FXML
    public void onGoOffline(ActionEvent e)
    {
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        // The task comes from the device's own task factory, and its messages are shown relative
        // to the owner node.
        l_taskManager.enqueue(getDevice().getTaskFactory().createGoOfflineTask(new FXMessageBoxHandler(m_owner)));
    }

    @FXML
    public void onSetConnection(ActionEvent e)
    {
        // Set and Edit both go through a new ConnectionSetter for this device, and differ only in
        // the trigger method called.
        new ConnectionSetter(getDevice(), m_owner.getScene().getWindow()).triggerSetConnection();
    }

    @FXML
    public void onEditConnection(ActionEvent e)
    {
        new ConnectionSetter(getDevice(), m_owner.getScene().getWindow()).triggerEditConnection();
    }

    @FXML
    public void onRemoveConnection(ActionEvent e)
    {
        // Runs directly on the calling thread without a task. Whether the model state changes as a
        // result is left to the device.
        getDevice().clearCommunicationSettings();
    }

    @FXML
    public void onOpenTerminal(ActionEvent event)
    {
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        // Unlike most handlers, this task is created directly instead of through the device's task
        // factory.
        OpenTerminalTask l_openTermTask = new OpenTerminalTask(getDevice(), new FXResultHandler());
        l_taskManager.enqueue(l_openTermTask);
    }

    @FXML
    public void onUploadAll(ActionEvent e)
    {
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        // The upload task gets its message handler from the owner node. The download below gets
        // its handler from the owner's window.
        l_taskManager.enqueue(getDevice().getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD, new FXMessageBoxHandler(m_owner)));
    }

    @FXML
    public void onDownloadAll(ActionEvent e)
    {
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        l_taskManager.enqueue(getDevice().getTaskFactory().createSafeDownloadVariablesTask(DownloadUseCase.MANUAL_DOWNLOAD, new FXMessageBoxHandler(m_owner.getScene().getWindow())));
    }

    @FXML
    public void onLogin(ActionEvent e)
    {
        Window l_parent = m_owner.getScene().getWindow();
        // Modal login dialog that is given helpers for a forced password change and for password
        // recovery.
        new LoginDialog(l_parent, getDevice(), new ForceChangePasswordDialogHandler(l_parent, getDevice()),
                new PWRecoveryDialogOpener(getDevice())).showModal();
    }

    @FXML
    public void onExport(ActionEvent e)
    {
        // Export and import both run directly in the handler, not as queued tasks.
        new DeviceExport(m_owner.getScene().getWindow(), getDevice()).export();
    }

    @FXML
    public void onImport(ActionEvent e)
    {
        // importDevices is called with null.
        new DeviceImport(m_owner.getScene().getWindow(), getDevice()).importDevices(null);
    }

    @FXML
    public void onFWDownload(ActionEvent e)
    {
        // get the Global Task Manager
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);

        // ask for the firmware downloader
        FirmwareDownloader l_fdm = m_firmwareDownloadManager.getCurrentFirmwareDownloaderProperty().get();

        
        // With the device window open, the user is asked first. YES is the default and there is no
        // cancel. Any answer other than YES ends the handler without a download.
        if(this.getDevice().isDeviceWindowOpen())
        {
            // close device window - enqueue firmware download
            String l_title = RESOURCES.getString("firmware.downloader.device.window.open.title");
            String l_text = RESOURCES.getString("firmware.downloader.device.window.open.message");
            MessageBoxContent l_shouldCloseDeviceWindow = MessageBoxContent.QuestionBuilder.create().defaultOption(MessageOption.YES).hideCancel().
                    dialogTitle(RESOURCES.getString("firmware.downloader.device.window.open.title")).title(l_title).message(l_text).build();
            IMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(m_owner);
            // handleAndWait returns only after the user answers, so the option can be tested right
            // away.
            MessageOption l_dlgOption = l_messageBoxHandler.handleAndWait(l_shouldCloseDeviceWindow);
            if(l_dlgOption == MessageOption.YES)
            {
                // close the device window, then start the firmware download
                IResultHandler<Void> l_resHandler = new IResultHandler<Void>()
                {

                    @Override
                    public void handleResult(Void result)
                    {
                        // device window closed, continue with the firmware download
                        l_taskManager.enqueue(new FirmwareDownloadTask(l_fdm, m_owner.getScene().getWindow()));
                    }

                    @Override
                    public void handleException(Exception exception, boolean isCancelled)
                    {
                        // failed to close device window
                        MessageBox.ErrorBuilder.create().owner(m_owner.getScene().getWindow()).
                                title(RESOURCES.getString("close.devicewindow.error.title")).
                                message(RESOURCES.getString("close.devicewindow.error.message")).details(exception).build().showModal();
                    }
                };
                // The close task is enqueued on the same task manager that later runs the firmware
                // download.
                l_taskManager.enqueue((getDevice().getTaskFactory().createCloseDeviceWindowTask(l_resHandler)));
            }
        }
        else
        {
            // enqueue firmware download
            l_taskManager.enqueue(new FirmwareDownloadTask(l_fdm, m_owner.getScene().getWindow()));
        }
    }

    @FXML
    public void onLogout(ActionEvent e)
    {
        // Only failures are handled here, with a warning that shows the exception message. A
        // successful logout shows nothing.
        IResultHandler<Void> l_resultHandler = new FXResultHandler<Void>()
        {

            @Override
            protected void doHandleException(Exception exception, boolean isCancelled)
            {
                MessageBox.WarningBuilder.create().title("Logout failed").message(exception.getMessage()).build().showModal();
            }
        };
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        l_taskManager.enqueue(getDevice().getTaskFactory().createLogoutTask(l_resultHandler));
    }

    @FXML
    public void onDeleteDevice(ActionEvent e)
    {
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        // The task takes a list of devices, so this device is wrapped in a one-element list.
        l_taskManager.enqueue(
                new DeleteDeviceTask(Collections.singletonList(getDevice()), new FXMessageBoxHandler(m_owner.getScene().getWindow()))
        );
    }

}
