/*
 * Shows one device as a plate on a grid. The constructor loads the FXML layout and then binds
 * labels, buttons, status lights and the device image to the device's observable properties. It
 * also wires mouse, drag-and-drop and selection handling, using cell and selection state inherited
 * from BasePlate. Buttons hand their actions to a DeviceContextMenu, and the IP-address button
 * runs a decision chain that may open the IP dialog, an error box or a scan request. Tasks for
 * this device show progress through an inner task display held in a registry. terminate() undoes
 * the listeners and registrations and drops the device reference, so it belongs at the end of the
 * plate's life.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.ipconfig.IPConfigController;
import de.galrivio.sopas.et.spc.DeviceImport;
import de.galrivio.sopas.et.view.device.actions.DeviceContextMenu;
import de.galrivio.sopas.et.view.device.actions.DriverInstallAction;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.core.ModelStateUtil;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.tasks.CheckForAutoIpScanResultsTask;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.AggregatedDeviceStates;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.TalreviaTCPScanResult;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.animation.Animation;
import javafx.animation.ScaleTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * A plate showing a single device. 
 *
 */
public class DevicePlate extends BasePlate {

    /**
     * Exactly one of these two style classes is meant to be on the plate at a time;
     * updateSelection swaps them whenever the selection flag changes.
     */
    private static final String CSS_CLASS_DEVICE_PLATE_NORMAL     = "device-plate";
    private static final String CSS_CLASS_DEVICE_PLATE_SELECTED   = "device-plate-selected";
    
	/**
	 * Set in the constructor and set to null by terminate, after which getDevice returns null.
	 */
	private IETDevice m_device;
	/**
	 * Built in initWaving and started or stopped by the listener on the waving flag.
	 */
	private ScaleTransition m_waveTransition;
	/**
	 * Registered with the TaskDisplayRegistry in the constructor and unregistered in terminate;
	 * acceptTask limits it to tasks of this plate's device.
	 */
	private final PlateTaskDisplay m_taskDisplay;
	
    /**
     * These fields are filled from the FXML markup while the constructor's loadFXML call runs, so
     * nothing may touch them before that call.
     */
    @FXML private AnchorPane devicePlateBackground;
    @FXML private HBox headerBoxContent;
    @FXML private Label devicePlateTitle;
    @FXML private BorderPane mappingPane;
    @FXML private VBox mappingPaneContent;
    @FXML private Label sddVersion;
    @FXML private Label sddVersionLabel;
    @FXML private Label serialNumber;
    @FXML private Label serialNumberLabel;
    @FXML private Label connectionId;   
    @FXML private Button editIpAddressButton;
    @FXML private HBox devicePlateFooter;
    @FXML private HBox devicePlateStatus;
    @FXML private TrafficLight statusLights;
    @FXML private GlyphIcon warningSign;
    @FXML private Button statusButton;
    @FXML private Tooltip warningTooltip;
    @FXML private ImageView deviceImage;    
    @FXML private Node devicePlateGlassPane;
    @FXML private ProgressBar devicePlateProgress;
    @FXML private Button cancelTaskButton;   
    @FXML private MenuButton menuButton;    
    @FXML private Button toggleOnlineButton;
    @FXML private Button loginButton;
    
    /**
     * Bundle handed back by the loader; it supplies the label and button texts bound in the
     * constructor.
     */
    private final ResourceBundle m_resources;

    /**
     * Separate resource source used for the message-box texts, where getMessage inserts the device
     * label into the message.
     */
    static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DevicePlate.class);

    //created lazily on the first file drop
    private DeviceImport m_deviceImport;
    
    /**
     * The plate's buttons and menu button delegate their actions to this menu, so it is bound to
     * the device before any of them can be used.
     */
    private final DeviceContextMenu m_deviceContextMenu;

    /**
     * Both togglers hold bindings on their buttons and are unbound in terminate.
     */
    private final StyleClassToggler m_onlineToggler;
	private final StyleClassToggler m_loginToggler;
	
	/**
	 * Kept as a field so that terminate removes exactly the same listener instance that the
	 * constructor added to identProperty.
	 */
	private final ChangeListener<Ident> m_deviceIdentChangeListener;
	/**
	 * The order inside is fixed: the FXML must load first because every later step uses injected
	 * fields, and the task display is created afterwards because its constructor binds the glass
	 * pane and cancel button. Most bindings are recomputed only when the properties listed as
	 * their dependencies change.
	 */
	@SuppressWarnings("unchecked")
	public DevicePlate(IETDevice device) {
		m_device = device;
		
		try {		    
			// The markup is looked up next to this class under the class's simple name, which
			// gives DevicePlate.fxml in the same package.
			URL l_fxml = DevicePlate.class.getResource(DevicePlate.class.getSimpleName() + ".fxml");
            ResourceBundle l_resources = ResourceBundle.getBundle(DevicePlate.class.getName(), 
                Locale.getDefault(), DevicePlate.class.getClassLoader());
            // The plate itself is passed to the loader, and the @FXML fields are filled during
            // this call.
            FXMLLoader l_loader = FXUtil.loadFXML(l_fxml, l_resources, this, this);			
            m_resources = l_loader.getResources();	
            
            //replace the style classes of the cancel button
            cancelTaskButton.getStyleClass().setAll("task-cancel-button");      
        } catch (IOException l_e) {
            // Wrapping the checked exception makes construction fail outright, so no plate is left
            // with unset controls.
            throw new RuntimeException("Error initializing device plate FXML", l_e);
        }
						
		// Must come after the FXML load, because the PlateTaskDisplay constructor binds
		// devicePlateGlassPane and cancelTaskButton.
		m_taskDisplay = new PlateTaskDisplay();
		
	    setFocusTraversable(true);
	    
	    //bindings	    
	    devicePlateTitle.textProperty().bind(device.labelProperty());
	    // The caption reads "device id" when either the scan result is IO-Link or the settings are
	    // an IO-Link variant, and "version" otherwise. It is recomputed when the settings or scan
	    // result change.
	    sddVersionLabel.textProperty().bind(Bindings.createStringBinding(() -> {
	        if ( (device.getScanResult() != null && device.getScanResult().getScanResult() != null && device.getScanResult().getScanResult().isIOLink()) ||
	             (device.getSettings() != null && device.getSettings().isIOLinkVariant()) )
	        {
	            return m_resources.getString("label.deviceid.text");
	        } else
	        {
	            return m_resources.getString("label.version.text");
	        }
	    }, device.settingsProperty(), device.scanResultProperty()));
	    
        // The value is chosen in three steps. First, an IO-Link scan result gives the device id
        // from its device info. Second, IO-Link settings with a non-empty version give the text
        // after the first dot, for example "3.12" becomes "12". A version with no dot is kept
        // whole because indexOf gives -1 and substring starts at 0. Otherwise the ident's display
        // version is used.
        sddVersion.textProperty().bind(Bindings.createStringBinding(new Callable<String>()
        {
            @Override
            public String call() throws Exception
            {
                if (device.getScanResult() != null && device.getScanResult().getScanResult() != null && device.getScanResult().getScanResult().isIOLink())
                {
                    return device.getScanResult().getScanResult().getDeviceInfo().toIOLinkDeviceInfo().getDeviceId();
                } else if (device.getSettings() != null && device.getSettings().isIOLinkVariant() && !(m_device.getVersion() == null) && !m_device.getVersion().isEmpty())
                {
                    return m_device.getVersion().substring(m_device.getVersion().indexOf(".") + 1);
                } else
                {
                    return m_device.getIdent().getDisplayVersion();
                }
            }
        }, device.identProperty(), device.versionProperty(), device.settingsProperty(), device.scanResultProperty()));
        
        // Loads the image once now, then the listener reloads it whenever the device's ident
        // changes.
        updateDeviceImage();
        m_deviceIdentChangeListener = ((observable,oldValue,newValue) -> updateDeviceImage());
        getDevice().identProperty().addListener(m_deviceIdentChangeListener); //set and update device image

	    // Clicks go to handleOnMouseClicked, which reacts only to a primary double click.
	    setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				handleOnMouseClicked(event);
			}
		});
	    // initWaving scales deviceImage, so it runs only after the FXML has supplied that view.
	    initDragAndDrop();
	    initWaving();
	    
        // The bidirectional binding keeps plate and device selection in step in both directions,
        // and the listener restyles the plate on each change.
        m_selected.bindBidirectional(device.selectedProperty());
		m_selected.addListener(new ChangeListener<Boolean>()
        {
			@Override
			public void changed(ObservableValue<? extends Boolean> selectedProperty, Boolean oldSelectedState, Boolean newSelectedState)
			{
				updateSelection(newSelectedState);
			}            
        });
		// A change listener fires only on later changes, so the initial style class is applied
		// here by hand.
		updateSelection(m_selected.getValue());
		
		// Turns the overlay into a glass pane over the plate that leaves the cancel button usable
		// while a task runs.
		FXUtil.convertToGlassPane(devicePlateGlassPane, cancelTaskButton);
		
		// The registry may be missing; then no task progress is ever routed to this plate.
		TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
		if(l_taskDisplayRegistry != null) {
			l_taskDisplayRegistry.register(m_taskDisplay);	
		}
				
		// The serial value is shown only when it is non-null. Its caption also needs non-blank
		// text, so a serial of "  " shows the value but hides the caption.
		FXUtil.bindManagedAndVisible(m_device.serialNumberProperty().isNotNull(), serialNumber);		
		serialNumberLabel.visibleProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                return ((m_device.serialNumberProperty().get() != null) && (!m_device.serialNumberProperty().get().trim().isEmpty())); 
            }
        }, m_device.serialNumberProperty()));
		
		serialNumber.textProperty().bind(m_device.serialNumberProperty());	
		
		connectionId.textProperty().bind(m_device.connectionIdProperty());
        
	    // Subclasses can supply another menu through createContextMenu; bindContextMenu then binds
	    // it to the device and copies its items into the plate's menu button.
	    m_deviceContextMenu = createContextMenu();	    
	    bindContextMenu();
	    
        // A single binding, true while the model state is ONLINE, drives both the button's style
        // class and its text.
        final ObservableBooleanValue l_modelStateOnlineBinding = ModelStateUtil.createModelStateIsBinding(m_device.modelStateProperty(), ModelState.ONLINE);
        m_onlineToggler = new StyleClassToggler(toggleOnlineButton, "online", "offline");
        m_onlineToggler.bind(l_modelStateOnlineBinding);
        toggleOnlineButton.textProperty().bind(Bindings.when(l_modelStateOnlineBinding).then(
                m_resources.getString("button.toggleonline.online")).otherwise(
                m_resources.getString("button.toggleonline.offline")));
        ModelStateUtil.bindEnabled(m_device.modelStateProperty(), toggleOnlineButton, ModelState.COMMUNICATION_SET, ModelState.ONLINE);
        
        m_loginToggler = new StyleClassToggler(loginButton, "logout", "login");
        // At the OPERATOR user level the button reads "login" and doToggleLogin calls onLogin; at
        // any other level it offers logout.
        m_loginToggler.bind(m_device.userLevelProperty().isEqualTo(DAUserLevel.OPERATOR));
        
        loginButton.textProperty().bind(Bindings.when(m_device.userLevelProperty().isEqualTo(DAUserLevel.OPERATOR)).then(
            m_resources.getString("button.login")).otherwise(m_resources.getString("button.logout")));
        FXUtil.bindEnabled(m_device.availableProperty(), loginButton);       
        // Enabled only when the core device has an authenticator that reports more than one
        // supported user level. With a single level there is nothing to switch to. The value is
        // recomputed only when availableProperty changes.
        loginButton.disableProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                if ((m_device.getCoreDevice() != null) && (m_device.getCoreDevice().getAuthenticator() != null) && (m_device.getCoreDevice().getAuthenticator().getSupportedUserLevels() != null) && (m_device.getCoreDevice().getAuthenticator().getSupportedUserLevels().size() > 1))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }, m_device.availableProperty()));
        
        // The status lights are hidden while the warning is on, and the warning sign is shown in
        // exactly that case, so only one of them is visible at a time.
        statusLights.statusProperty().bind(m_device.getAggregatedDeviceStates().statusLightsProperty());
        FXUtil.bindManagedAndVisible(m_device.getAggregatedDeviceStates().getWarningOnBinding().not(), statusLights);
       
        statusButton.textProperty().bind(m_device.getAggregatedDeviceStates().statusTextBinding());    
        warningTooltip.textProperty().bind(m_device.getAggregatedDeviceStates().statusWarningToolTipBinding());
        // The status button is clickable only while the warning sign is visible, which ties its
        // handler to the warning state.
        statusButton.disableProperty().bind(warningSign.visibleProperty().not());
        statusButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent arg0)
            {
                handleOnStatusButtonMouseClicked(arg0);
            }
        });
       
        FXUtil.bindManagedAndVisible(m_device.getAggregatedDeviceStates().getWarningOnBinding(), warningSign);
        
        // Visible for non-system devices when any of these holds: Cola TCP or Cola2 TCP settings
        // with a connection key, the device is unreachable or not accessible, a reachable
        // duplicate exists, or the scan result is an HTTP result. It is recomputed when the
        // connection key, settings or the three state bindings change.
        editIpAddressButton.visibleProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                if ((!m_device.isSystem()) && (     
                    ((m_device.getConnectionKey() != null) && (m_device.getSettings() != null) && (m_device.getSettings().isColaVariant()) && (m_device.getSettings().toColaVariant().isColaTCPVariant())) 
                    || ((m_device.getConnectionKey() != null) && (m_device.getSettings() != null) && (m_device.getSettings().isCola2Variant()) && (m_device.getSettings().toCola2Variant().isCola2TCPVariant())) 
                    || !m_device.getAggregatedDeviceStates().getReachableBinding().get()
                    || !m_device.getAggregatedDeviceStates().getAccesibleBinding().get()
                    || m_device.getAggregatedDeviceStates().getReachableDuplicateBinding().get()
                    || ((m_device.getScanResult() != null) && (m_device.getScanResult().getScanResult() != null) && (m_device.getScanResult().getScanResult().isHttpResult()))) )
                {
                    return true;
                }
                
                return false;
            }
        }, m_device.connectionKeyProperty(),m_device.settingsProperty(),m_device.getAggregatedDeviceStates().getReachableBinding(),m_device.getAggregatedDeviceStates().getAccesibleBinding(),m_device.getAggregatedDeviceStates().getReachableDuplicateBinding()));
       
	    
	    if (m_targetCell != null)
	    {
	        m_targetCell.addListener(new ChangeListener<Cell>()
            {
	            @Override
                public void changed(ObservableValue<? extends Cell> observable, Cell oldCell, Cell newCell)
                {
                    if (newCell != null)
                    {
                        newCell.getGridPosition();
                    }
                }            
            });
	    }
	}	
	
    /**
     * The image service hands the image to a callback. The update is posted with runLater so the
     * ImageView is changed on the JavaFX application thread, whichever thread delivers the image.
     */
    private void updateDeviceImage() {
	    final IDeviceImageService imageService = AppContext.getBean("DeviceImageService", IDeviceImageService.class);
        imageService.getImage(m_device, image -> {
            Platform.runLater(() -> {
                deviceImage.setImage(image.inSize(ImageSize.NORMAL));
            });
        });    
	}
		
	/**
	 * The plate waves while it has a backup cell and its target cell differs from it. For example,
	 * another plate being dragged over its cell moves it off its backup cell.
	 */
	private void initWaving() {
		m_waving.bind(Bindings.createBooleanBinding(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                if ((m_backupCell.get() != null) && (m_targetCell.get() != m_backupCell.get()))
                {
                    return true;
                }
                
                return false;
            }
        }, m_targetCell, m_backupCell));
		// Every 500 ms the image scales between 1.0 and 0.95, and auto-reverse makes it pulse back
		// and forth until stopped.
		m_waveTransition = new ScaleTransition(Duration.millis(500), deviceImage);
		m_waveTransition.setToX(0.95);
		m_waveTransition.setToY(0.95);		
		m_waveTransition.setCycleCount(Animation.INDEFINITE); 
		m_waveTransition.setAutoReverse(true);
				
		m_waving.addListener(new ChangeListener<Boolean>()
        {
			@Override
			public void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1, Boolean newWavingState) {
				if(newWavingState) {
					m_waveTransition.play();
				} else {
					// stop() leaves the image at whatever scale it had reached, so the scale is
					// reset to 1.0 here by hand.
					m_waveTransition.stop();
					deviceImage.setScaleX(1.0);
					deviceImage.setScaleY(1.0);
				}				
			}			
		});
	};
	
    /**
     * Each handler only forwards to the matching handleOnDrag method below.
     */
    private void initDragAndDrop()
    {
        setOnDragDetected(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                handleOnDragDetected(event);
            }
        });
        setOnDragOver(new EventHandler<DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                handleOnDragOver(event);
            }
        });
        setOnDragExited(new EventHandler<DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                handleOnDragExited(event);
            }
        });
        setOnDragDropped(new EventHandler<DragEvent>()
        {
            @Override
            public void handle(DragEvent event)
            {
                handleOnDragDropped(event);
            }
        });
    }
	
	/**
	 * Starts a MOVE drag whose clipboard carries only a PLATE_UUID entry. That lets drop targets
	 * tell a dragged plate apart from dropped files.
	 */
	private void handleOnDragDetected(MouseEvent event) {		
		Dragboard l_db = startDragAndDrop(TransferMode.MOVE);
		
		ClipboardContent l_content = new ClipboardContent();
		l_content.put(ETDeviceDataFormat.PLATE_UUID, 0);
		l_db.setContent(l_content);

		// Brought to the front so the dragged plate is drawn above its neighbours.
		toFront();
		
		//make plate jump to mouse position while dragging
		m_mouseOffsetX = event.getX();
		m_mouseOffsetY = event.getY();		
		
		//mark itself as free cell to show that it is gone from the grid pane
		if (m_targetCell != null && m_targetCell.get() != null) {
			m_targetCell.get().freeProperty().set(true);
		}
	}
	
	/**
	 * The highlight is removed first, so it disappears even when the drop is not handled. Only a
	 * file that Util.getDragboardSopasFile returns is imported, and only then is the drop marked
	 * completed and consumed. The DeviceImport is created on the first such drop and reused
	 * afterwards.
	 */
	private void handleOnDragDropped(DragEvent event) {
        getStyleClass().remove("device-plate-drop-target");

        if (event.getDragboard().hasContent(DataFormat.FILES))
        {
            File l_file = Util.getDragboardSopasFile(event);
            if (l_file != null)
            {
                if (m_deviceImport == null)
                {
                    m_deviceImport = new DeviceImport(getScene().getWindow(), m_device);
                }
                m_deviceImport.importDevices(l_file);
            event.acceptTransferModes(TransferMode.ANY);
            event.setDropCompleted(true);
            event.consume();
            }
		} 
	}

    private void handleOnDragExited(DragEvent event)
    {
        getStyleClass().remove("device-plate-drop-target");
    }
	
    /**
     * Files are accepted only when the dragboard yields a usable file, and the plate is
     * highlighted as a drop target.
     */
    private void handleOnDragOver(DragEvent event)
    {
        if (event.getDragboard().hasContent(DataFormat.FILES))
        {
            File l_file = Util.getDragboardSopasFile(event);
            if (l_file != null)
            {
                event.acceptTransferModes(TransferMode.ANY);
                // The style class list can hold duplicates, and remove drops only one occurrence.
                // Adding the class just once lets the single remove on exit or drop clear the
                // highlight.
                if (!getStyleClass().contains("device-plate-drop-target"))
                {
                    getStyleClass().add("device-plate-drop-target");
                }
            }
        }
    }
	
	/**
	 * Factory hook called from the constructor; subclasses can return another menu.
	 */
	protected DeviceContextMenu createContextMenu()
	{
		return new DeviceContextMenu(this);
	}

	/**
	 * This method returns the deviceContextMenu.
	 *
	 * @return DeviceContextMenu the context menu of this plate's device.
	 */
	public DeviceContextMenu getContextMenu()
	{
		return m_deviceContextMenu;
	}
	
	/**
	 * Copies the menu's items into the plate's menu button and binds the menu to this plate's
	 * device.
	 */
	protected void bindContextMenu()
	{
		m_deviceContextMenu.bind(m_device);
		
		//transfer the context menu items to the menu button of the plate
		menuButton.getItems().addAll(m_deviceContextMenu.getMenuItemsUnmodifiable());
		// When the menu opens, the project's current selection is cleared and this plate's device
		// is selected, so the menu works on this device.
		menuButton.showingProperty().addListener(new ChangeListener<Boolean>()
        {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) 
			{
				if(newValue) 
				{
					List<IETDevice> l_selectedDevices = AppContext.getBean("Project", Project.class).getSelectedDevices();
					
					if (!(l_selectedDevices.size() == 0))
					{
						for (IETDevice l_ietDevice : l_selectedDevices)
						{
							if (!l_ietDevice.equals(this))
							{
								l_ietDevice.setSelected(false);
							}
						}						
					}

					m_device.setSelected(true);			
				}
			}
        });
	}
	
	/**
	 * Releases what the constructor set up: the toggler and menu bindings, the task display
	 * registration and the ident listener. Afterwards getDevice returns null.
	 */
	@Override
	public void terminate() {		
	    m_onlineToggler.unbind();
	    m_loginToggler.unbind();
	    m_deviceContextMenu.unbind();
		TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
		if(l_taskDisplayRegistry != null) {
			l_taskDisplayRegistry.unregister(m_taskDisplay);	
		}
		
		sddVersion.textProperty().unbind();
		serialNumberLabel.visibleProperty().unbind();
		
		m_device.identProperty().removeListener(m_deviceIdentChangeListener);
		
		m_device = null;
	}
	
	public IETDevice getDevice() {
		return m_device;
	}	
	
	@Override
	public String toString() {
		// Uses the title label's text, which the constructor binds to the device label.
		return "[Plate " + devicePlateTitle.getText() + "]";		
	}

    @FXML
    public void onCancelTask(ActionEvent e)
    {
       // Sets the task display's cancelled flag, which it exposes through cancelledProperty.
       m_taskDisplay.m_cancelled.set(true);
    }
    
    @FXML
    public void doToggleOnline(ActionEvent e)
    {
        // ONLINE goes offline, and any other state asks to go online. The project is then marked
        // modified in both cases.
        if (m_device.getModelState() == ModelState.ONLINE) {
            m_deviceContextMenu.onGoOffline(e);
        } else {
            m_deviceContextMenu.onGoOnline(e);
        }
        
        final Project l_project = AppContext.getBean("Project", Project.class);
        
        l_project.setModified(true);
    }
    
    @FXML
    public void doToggleLogin(ActionEvent e)
    {
        // The check mirrors the button's text binding: OPERATOR means the button offered login.
        if (DAUserLevel.OPERATOR.equals(m_device.getCoreDevice().getUserLevel()))
        {
            m_deviceContextMenu.onLogin(e);
        }
        else
        {
            m_deviceContextMenu.onLogout(e);
        }        
    }

    @FXML
    public void doEditSettings(ActionEvent e)
    {
        m_deviceContextMenu.onSetConnection(e);
    }
    
    @FXML
    public void editIpAddress(ActionEvent e)
    {
        checkIpSettingsConfigurable();
    }
   
    /**
     * Only a double click with the primary button counts; single clicks and other buttons are
     * ignored.
     */
    private void handleOnMouseClicked(MouseEvent event)
    {
        if ((event.getButton() == MouseButton.PRIMARY) && (event.getClickCount() == 2))
        {
            handleDoubleClick(event);
        }
    }

    /**
     * Protected so subclasses can change it. An unavailable device gets an error dialog instead of
     * the device window.
     */
    protected void handleDoubleClick(MouseEvent event)
    {
        if (m_device.isAvailable())
        {
            m_deviceContextMenu.onOpenDeviceWindow(event);
        }
        else
        {
            new DeviceErrorHelper(m_device).showErrorOnOpen(getScene().getWindow());
        }
    }

    /**
     * Reacts to a single primary click while the warning is on, and the checks are tried in order.
     * An inaccessible device shows an error. An unreachable device with a changeable address, or a
     * reachable duplicate, opens the IP dialog. An unreachable device with a fixed address shows
     * an error. If none of these apply and no device description is present, the driver install
     * runs and focus returns to the plate afterwards. For example, a reachable, accessible device
     * with no duplicate and no description goes to the driver install.
     */
    private void handleOnStatusButtonMouseClicked(MouseEvent event)
    {
        if ((event.getClickCount() == 1) && (event.getButton() == MouseButton.PRIMARY))
        {
            AggregatedDeviceStates l_aggregatedStates = m_device.getAggregatedDeviceStates();

            if (l_aggregatedStates.getWarningOnBinding().getValue())
            {
                if (!l_aggregatedStates.getAccesibleBinding().getValue())
                {
                    new DeviceErrorHelper(m_device).showErrorOnOpen(getScene().getWindow());
                }
                else if ((!l_aggregatedStates.getReachableBinding().getValue() && l_aggregatedStates.getChangeableIpAddressBinding().getValue()) || (l_aggregatedStates.getReachableDuplicateBinding().getValue()))
                {
                    new IPConfigController(m_device, getScene().getWindow()).showDialog();
                }
                else if ((!l_aggregatedStates.getReachableBinding().getValue() && !l_aggregatedStates.getChangeableIpAddressBinding().getValue()) || (l_aggregatedStates.getReachableDuplicateBinding().getValue()))
                {
                    new DeviceErrorHelper(m_device).showErrorOnOpen(getScene().getWindow());
                }
                else if (m_device.noSDDProperty().getValue())
                {
                    new DriverInstallAction(m_device).execute(result -> {
                        requestFocus();
                        return null;
                    });
                }
            }
        }
    }
    
    /**
     * A non-empty hub address always ends in the "not changeable" box. Otherwise an HTTP scan
     * result with a changeable address opens the IP dialog at once. Other scan results are then
     * sorted by type below, and a device with no scan result goes to the scan request.
     */
    private void checkIpSettingsConfigurable()
    {
        /* Sensor ist über einen Hub angebunden */
        if (!m_device.getHubAddress().isEmpty())
        {
            showIpAddressNotChangableDialog();
        }
        else 
        {
            /* Für den Sensor liegt ein Scan-Ergebnis vor */
            if (m_device.getScanResult() != null)
            {
                if ((m_device.getScanResult().getScanResult() != null) && m_device.getScanResult().getScanResult().isHttpResult() && (m_device.getScanResult().getScanResult().toHttpScanResult().isIPAdressChangeable()))
                {
                    new IPConfigController(m_device, getScene().getWindow()).showDialog();
                    return;
                }
                
                // At most one of these is set by the type checks. Both stay null for a TalreviaTCP
                // result or an unrecognised type, and then the checks after the chain do nothing.
                IAutoIPScanResult l_scanResult = null;
                ICola2DiscoveryScanResult l_scanResultCola2 = null;
                
                // The wrapper's own type is tested before the type of the result inside it. The
                // TalreviaTCP test comes before the inner AutoIP test, so a TalreviaTCP result is
                // never treated as AutoIP.
                if (m_device.getScanResult() instanceof IAutoIPScanResult)
                {
                    l_scanResult = (IAutoIPScanResult) m_device.getScanResult();
                }
                else if (m_device.getScanResult().getScanResult() instanceof TalreviaTCPScanResult)
                {
                    showIpAddressNotChangableDialog();
                }
                else if ((m_device.getScanResult().getScanResult() != null) && (m_device.getScanResult().getScanResult() instanceof IAutoIPScanResult))
                {
                    l_scanResult = (IAutoIPScanResult) m_device.getScanResult().getScanResult();
                }
                else if (m_device.getScanResult() instanceof ICola2DiscoveryScanResult)
                {
                    l_scanResultCola2 = (ICola2DiscoveryScanResult) m_device.getScanResult();
                }
                else if (m_device.getScanResult().getScanResult() instanceof ICola2DiscoveryScanResult)
                {
                    l_scanResultCola2 = (ICola2DiscoveryScanResult) m_device.getScanResult().getScanResult();
                }
                else
                {
                    // An unrecognised result type is treated like a missing scan, so stored
                    // results are searched or the user is asked to scan.
                    createAskForScanDialog(true);
                }
                
                // An AutoIP result opens the dialog only when its address is changeable and it
                // reports no hub. For example, a changeable result behind a hub still shows the
                // "not changeable" box.
                if (l_scanResult != null)
                {
                    if (l_scanResult.isIPAdressChangeable() && l_scanResult.getHubAddress().isEmpty())
                    {
                        new IPConfigController(m_device, getScene().getWindow()).showDialog();
                    }
                    else 
                    {
                        showIpAddressNotChangableDialog();
                    }
                }
                else if (l_scanResultCola2 != null)
                {
                    new IPConfigController(m_device, getScene().getWindow()).showDialog();
                }
            }
            /* Nutzer hat noch keinen Scan ausgeführt */
            else
            {
                createAskForScanDialog(true);
            }
        }
    }
    
    /**
     * Modal error box owned by the plate; its message includes the device label.
     */
    private void showIpAddressNotChangableDialog()
    {
        MessageBox.ErrorBuilder l_infoBuilder = MessageBox.ErrorBuilder.create();       
        l_infoBuilder.dialogTitle(RESOURCES.getString("messagebox.result.checkIpConfig.dialogtitle"))
                     .title(RESOURCES.getString("messagebox.result.checkIpConfig.title"))
                     .message(RESOURCES.getMessage("messagebox.result.checkIpConfig.message", m_device.getLabel()))
                     .owner(this);        
        final MessageBox l_msgBox = l_infoBuilder.build();
        l_msgBox.showModal();
    }
    
    /**
     * Two handlers are built. The first-run handler applies a found result and opens the IP
     * dialog, or else falls back to asking the user to scan. The other handler opens the dialog on
     * a result, or else shows the "not changeable" box. With an empty scan repository the
     * stored-result search is skipped and the question is asked straight away.
     */
    private void createAskForScanDialog(boolean nonAutoIpResult)
    {
        final FXResultHandler<ProcessedScanResult> l_resultHandler = new FXResultHandler<ProcessedScanResult>() {

            @Override
            protected void doHandleResult(ProcessedScanResult result)
            {
                if (result != null)
                {
                    // The found result is stored on the device before the dialog opens, so the
                    // dialog works with it.
                    m_device.setScanResult(result);
                    new IPConfigController(m_device, getScene().getWindow()).showDialog();
                }
                else
                {
                    showIpAddressNotChangableDialog();
                }
            }
            
        };
        
        final FXResultHandler<ProcessedScanResult> l_resultHandlerFirstRun = new FXResultHandler<ProcessedScanResult>() {

            @Override
            protected void doHandleResult(ProcessedScanResult result)
            {
                if (result != null)
                {
                    m_device.setScanResult(result);
                    new IPConfigController(m_device, getScene().getWindow()).showDialog();
                }
                else
                {
                    showAskForScanQuestion(l_resultHandler);
                }
            }
            
        };
        
        final CheckForAutoIpScanResultsTask l_task;
        final ScanResultRepository l_repo = AppContext.getBean("ScanResultRepository", ScanResultRepository.class);
        if(!l_repo.getScanResults().isEmpty()) {
            if (nonAutoIpResult)
            {
                l_task = new CheckForAutoIpScanResultsTask(m_device, l_resultHandlerFirstRun, true);
            }
            else
            {
                l_task = new CheckForAutoIpScanResultsTask(m_device, l_resultHandler, true);
            }
            final IGlobalTaskManager l_taskMan = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
            l_taskMan.enqueue(l_task);
        }
        else {
            showAskForScanQuestion(l_resultHandler);
        }     
    }
    
    /**
     * The cancel button is hidden and only the yes button gets a handler. Yes queues a scan task
     * with the given handler, passing false where the stored-result search passed true; any other
     * answer just closes the box.
     */
    private void showAskForScanQuestion(final FXResultHandler<ProcessedScanResult> resHandler) 
    {
        final MessageBox.QuestionBuilder l_askDialogBuilder = MessageBox.QuestionBuilder.create();
        l_askDialogBuilder.dialogTitle(RESOURCES.getString("messagebox.question.checkIpConfig.dialogtitle"))
                             .title(RESOURCES.getString("messagebox.question.checkIpConfig.title"))
                             .message(RESOURCES.getMessage("messagebox.question.checkIpConfig.message", m_device.getLabel()))
                             .owner(this)
                             .hideCancel();  
        final MessageBox l_askDialog = l_askDialogBuilder.build();
        l_askDialog.yesButton.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent arg0)
            {
                final CheckForAutoIpScanResultsTask l_task = new CheckForAutoIpScanResultsTask(m_device, resHandler, false);
                
                final IGlobalTaskManager l_taskMan = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
                l_taskMan.enqueue(l_task);
            }
        });
        
        l_askDialog.showModal();
    }
    
    public BorderPane getMappingPane()
    {
        return mappingPane;
    }
    
    /**
     * Remove comes before add in both branches, so repeated calls leave one copy of the wanted
     * class and none of the other.
     */
    private void updateSelection(Boolean newSelectedState)
    {
        if (newSelectedState)
        {
            this.getStyleClass().remove(CSS_CLASS_DEVICE_PLATE_NORMAL);
            this.getStyleClass().add(CSS_CLASS_DEVICE_PLATE_SELECTED);
        } 
        else
        {
            this.getStyleClass().remove(CSS_CLASS_DEVICE_PLATE_SELECTED);
            this.getStyleClass().add(CSS_CLASS_DEVICE_PLATE_NORMAL);
        }
    }
	
	/**
	 * Progress display for the device's tasks. The glass pane shows while a task is submitted, the
	 * cancel button is enabled while it is cancelable, and progress goes straight to the plate's
	 * progress bar. titleProperty and messageProperty return a new property on every call, so
	 * anything written to them appears nowhere on the plate.
	 */
	private class PlateTaskDisplay implements ITaskDisplay {
		private final SimpleBooleanProperty m_cancelled = new SimpleBooleanProperty(false);
		private final SimpleBooleanProperty m_cancelable = new SimpleBooleanProperty(false);
		private final SimpleBooleanProperty m_submitted = new SimpleBooleanProperty(false);
		private final SimpleBooleanProperty m_visible = new SimpleBooleanProperty(false);
		
		private PlateTaskDisplay() {
			FXUtil.bindManagedAndVisible(m_submitted, devicePlateGlassPane);
			FXUtil.bindEnabled(m_cancelable, cancelTaskButton);
		}
		
		public StringProperty titleProperty() {
			return new SimpleStringProperty();
		}
		
		@Override
		public StringProperty messageProperty() {
			return new SimpleStringProperty();
		}
		
		@Override
		public DoubleProperty progressProperty() {
			return devicePlateProgress.progressProperty();
		}
		
		@Override
		public BooleanProperty submittedProperty() {
			return m_submitted;
		}
		
		@Override
		public BooleanProperty cancelledProperty() {
			return m_cancelled;
		}
		
		public BooleanProperty cancelableProperty() {
			return m_cancelable;
		}
		
		public BooleanProperty visibleProperty() {
			return m_visible;
		}
		
		/**
		 * Accepts only a DeviceTask whose device is this very device object, compared by identity
		 * rather than equals.
		 */
		public boolean acceptTask(LocalTask<?> task)
		{
			if(task instanceof DeviceTask && ((DeviceTask) task).getDevice() == m_device)
			{
				return true;
			}
			return false;
		}
	}

}
