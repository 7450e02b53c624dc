package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.cloud.auth.AuthorizationCodeCallback;
import de.galrivio.sopas.et.cloud.auth.CloudUserDetailsDialog;
import de.galrivio.sopas.et.sul2.ForceChangePasswordDialogHandler;
import de.galrivio.sopas.etlogic.auth.CloudLoginTask;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;

import java.io.IOException;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Stage;

/**
 * This is the view for the status bar of the applications.
 * 
 * It shows the device status lights, the device userlevel and the cloud login state
 * of the passed device.
 */
public class DeviceStatusBar
{
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceStatusBar.class);	

	private final Node m_statusBar;
	private final Stage m_parent;
	private final IETDevice m_device;
	private final DAUserLevelConverter m_userlevelConverter;
	private final ReadOnlyObjectProperty<DFXUserLevel> m_userlevelProperty;
	private final ICloudUserService m_cloudUserService;

	@FXML
	private Button userlevelButton;

	@FXML
	private TrafficLight statusLights;

	@FXML
	private Button statusLightsButton;

	@FXML
	private Button cloudstatusButton;

	/**
	 * Constructor
	 * 
	 * @param _parent The parent window
	 * @param _device The device
	 * @param _userlevelProperty A userlevel property for updates on changes
	 * @param _cloudUserService The cloud user service
	 */
	public DeviceStatusBar(Stage _parent, IETDevice _device, ReadOnlyObjectProperty<DFXUserLevel> _userlevelProperty, ICloudUserService _cloudUserService)
	{
		m_parent = _parent;
		m_device = _device;
		m_userlevelConverter = new DAUserLevelConverter(_device);
		m_userlevelProperty = _userlevelProperty;
		m_cloudUserService = _cloudUserService;
		
		try
		{
			// Loading with this as controller injects the @FXML fields and calls initialize(),
			// which reads m_device, the user level and the cloud service. Those fields must
			// therefore be assigned before this line. A load failure makes the constructor throw.
			m_statusBar = FXUtil.loadFXML(DeviceStatusBar.class.getResource("statusBar.fxml"), this).getRoot();
		}
		catch (IOException _e)
		{
			throw new RuntimeException("Failed to load FXML for DeviceStatusBar!", _e);
		}
	}

	/**
	 * Initializes the view.
	 * 
	 */
	@FXML
	protected void initialize()
	{
		statusLights.statusProperty().bind(m_device.getAggregatedDeviceStates().statusLightsProperty());

		statusLightsButton.textProperty().bind(Bindings.createStringBinding(() ->
		{
			// The connection id is appended only when it is non-null and non-empty, giving
			// "<status> (<id>)". Otherwise the plain status text is shown.
			if ((m_device.getConnectionId() != null) && !m_device.getConnectionId().isEmpty())
			{
				return String.format("%s (%s)", m_device.getAggregatedDeviceStates().statusTextBinding().get(), m_device.getConnectionId());
			}
			else
			{
				return m_device.getAggregatedDeviceStates().statusTextBinding().get();
			}
		}, m_device.getAggregatedDeviceStates().statusTextBinding(), m_device.connectionIdProperty()));

		userlevelButton.textProperty().bind(Bindings.createStringBinding(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				// The user level is converted to its DA form before the converter turns it into
				// display text.
				return m_userlevelConverter.toString(DFXUserLevel.toDA(m_userlevelProperty.getValue()));
			}
		}, m_userlevelProperty));

		// The status lights button is enabled only while the aggregated states report a mapping.
		statusLightsButton.disableProperty().bind(Bindings.createBooleanBinding(() ->
		{
			if (m_device.getAggregatedDeviceStates().getIsMappedBinding().get())
			{
				return false;
			}
			else
			{
				return true;
			}
		}, m_device.getAggregatedDeviceStates().getIsMappedBinding()));

		cloudstatusButton.textProperty().bind(Bindings.createStringBinding(() ->
		{
			// Only loggedInProperty triggers a refresh. A change of user name while still logged
			// in is not shown until the login state changes.
			return m_cloudUserService.isLoggedIn() ?
					m_cloudUserService.getUser().getName() :
					RES.getString("cloud.notloggedin.username.text");
		}, m_cloudUserService.loggedInProperty()));
	}

	/**
	 * Event handler for left-clicking the device userlevel button.
	 * 
	 * If clicked, opens the login dialog and tries to login to the current device.
	 * 
	 * @param e The event
	 */
	@FXML
	public final void onDeviceLoginAction(ActionEvent e)
	{
		LoginDialog l_dialog = new LoginDialog(m_parent, m_device, new ForceChangePasswordDialogHandler(m_parent, m_device), null);
		l_dialog.showModal();
	}

	/**
	 * Event handler for left-clicking the cloud userlevel button.
	 * 
	 * If logged in, shows the cloud user details, otherwise starts the cloud login.
	 * 
	 * @param e The event
	 */
	@FXML
	public final void onCloudLoginAction(ActionEvent e)
	{
		if (m_cloudUserService.isLoggedIn())
		{
			CloudUserDetailsDialog l_dialog = new CloudUserDetailsDialog(
					m_parent, m_cloudUserService, (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager"));
			l_dialog.showModal();
		}
		else
		{
			final IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
			// The cloud login runs as a queued task in the global task manager, not directly in
			// this click handler.
			l_globalTaskManager.enqueue(new CloudLoginTask(
					new FXMessageBoxHandler(m_parent),

					new AuthorizationCodeCallback(m_parent),
					m_cloudUserService));
		}
	}

	/**
	 * Event handler for left-clicking the device connect option.
	 * 
	 * If clicked, connects the current device to the PC (if the device is in {@link ModelState#COMMUNICATION_SET}).
	 * 
	 * If clicked, disconnects the current device to the PC (if the device is in {@link ModelState#ONLINE}).
	 * 
	 * @param e The event
	 */
	@FXML
	public final void onDeviceGoOnlineOfflineAction(ActionEvent e)
	{
		// Only ONLINE and COMMUNICATION_SET trigger an action. In every other state the click does
		// nothing.
		if (m_device.getModelState() == ModelState.ONLINE)
		{
			final IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
			l_globalTaskManager.enqueue(
					m_device.getTaskFactory().createGoOfflineTask(
							new FXMessageBoxHandler(m_parent)));
		}
		else if (m_device.getModelState() == ModelState.COMMUNICATION_SET)
		{
			final IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
			// Going online uses the SYNCHRONIZE strategy. A forced password change is handled by a
			// dialog owned by the parent window.
			l_globalTaskManager.enqueue(
					m_device.getTaskFactory().createGoOnlineTask(
							GoOnlineStrategy.SYNCHRONIZE, 
							new FXMessageBoxHandler(m_parent), 
							new SynchCheckHandler(1),
							new ForceChangePasswordDialogHandler(m_parent, m_device),
							null));
		}
	}

	public Node getStatusBar()
	{
		return m_statusBar;
	}

}
