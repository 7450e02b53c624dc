package de.galrivio.sopas.et.sul2.pwrecovery;

import de.galrivio.sopas.et.common.FXFileSelectionHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.IPWRecoveryDialogHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.IPWRecoveryStateHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryCancelResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryCancelTask;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryCompleteResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryCompleteTask;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryGenerateRequestDocumentModel;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryGenerateRequestResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryGenerateRequestTask;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryStartResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryStartTask;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryStatusResultHandler;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryStatusTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.util.HexConverter;

import java.io.IOException;
import java.util.function.UnaryOperator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * This class represents the dialog for the case the user started the Password
 * Recovery functionality.
 *
 */
public class PWRecoveryDialog extends Dialog implements IPWRecoveryDialogHandler
{
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryDialog.class);

	/**
	 * The device to recover the password for. Never null.
	 */
	private final IETDevice m_device;

	/**
	 * The global task manager to execute tasks with. Never null.
	 */
	private final IGlobalTaskManager m_taskManager;

	/**
	 * The task display registry.
	 */
	private final TaskDisplayRegistry m_taskDisplayRegistry;

	/**
	 * The glass pane connected to the dialog.
	 */
	private PWRecoveryDialogGlasspane m_glassPane;

	/**
	 * The message box handler.
	 */
	private final IMessageBoxHandler m_msgBoxHandler;

	/**
	 * The order number of the selected device. Never null.
	 */
	private final String m_orderNumber;

	/**
	 * The userlevel name of the selected device. Never null.
	 */
	private final String m_userlevelName;

	/**
	 * The device name of the selected device. Never null.
	 */
	private final String m_deviceName;

	/**
	 * The location name of the selected device. May be null.
	 */
	private final String m_locationName;

	/**
	 * The serial number of the selected device. Never null.
	 */
	private final String m_serialNumber;

	/**
	 * The image representing the device in the common catalog. May be null.
	 */
	private final Image m_deviceImage;

	/**
	 * The model linked to this context.
	 */
	private PWRecoveryDialogModel m_pwRecoveryDialogModel;

	@FXML
	Label labelSubtitle;

	@FXML
	AnchorPane dialogstateEmpty;

	@FXML
	TextField locationnameField;

	@FXML
	TextField partnumberField;

	@FXML
	TextField serialnumberField;

	@FXML
	ImageView deviceImageView;

	@FXML
	BorderPane dialogstateRetryLoadingStatus;

	@FXML
	Button btnRetryLoadingStatus;

	@FXML
	AnchorPane dialogstateStart;

	@FXML
	Button btnStartRecoveryProcess;

	@FXML
	VBox dialogstateComplete;

	@FXML
	TextField devicecodeField;

	@FXML
	TextField resetkeyField;

	@FXML
	Button btnCreateDocument;

	@FXML
	Button btnCancelRecoveryProcess;

	@FXML
	Button btnFinalizePwRecovery;

	/**
	 * Creates a new dialog instance with the given parameters.
	 *
	 * @param owner
	 *            The dialog's parent window
	 * @param device
	 *            The device to validate the input for
	 * @param taskManager
	 *            The task manager to execute tasks with
	 * @param taskDisplayRegistry
	 *            The task display registry
	 * @param recoverableUserlevelName
	 *            The user level name to display
	 * @param orderNumber
	 *            The order number to display
	 * @param deviceImage
	 *            The image to show for the device
	 */
	public PWRecoveryDialog(Window owner, IETDevice device, IGlobalTaskManager taskManager, TaskDisplayRegistry taskDisplayRegistry, String recoverableUserlevelName, String orderNumber, Image deviceImage)
	{
		super(owner, false, true, RES.getString("pwrecovery.dialog.title"),
				RES.getString("pwrecovery.dialog.titlebar"), 650, 500, 650, 500);
		this.m_device = device;
		this.m_taskManager = taskManager;
		this.m_taskDisplayRegistry = taskDisplayRegistry;
		this.m_deviceImage = deviceImage;
		this.m_msgBoxHandler = new FXMessageBoxHandler(this);
		this.m_userlevelName = recoverableUserlevelName;
		this.m_orderNumber = orderNumber;
		// The device must be non-null here. Name, location and serial number are read once, so
		// later changes on the device are not reflected in the dialog.
		this.m_deviceName = device.getIdent().getName();
		this.m_locationName = device.getLocationName();
		this.m_serialNumber = device.getSerialNumber();
		// Each dialog owns its own model, which starts in EMPTY and matches the pane shown first
		// in createContent.
		m_pwRecoveryDialogModel = new PWRecoveryDialogModel();
	}

	/**
	 * Creates the content of this dialog.
	 * 
	 * @see Dialog#createContent()
	 */
	@Override
	protected Node createContent()
	{
		Node l_content = null;
		try
		{
			// Loading the FXML with this dialog as controller fills the @FXML fields. Every field
			// used below is null before this call.
			l_content = FXUtil.loadFXML(this).getRoot();
		}
		catch (IOException e)
		{
			// createContent cannot declare IOException, and the dialog is unusable without its
			// layout, so the failure is rethrown unchecked.
			throw new RuntimeException("Cannot create PWRecovery dialog", e);
		}
		// Set up pw state
		FXUtil.setManagedAndVisible(false, dialogstateComplete, dialogstateRetryLoadingStatus, dialogstateStart);
		// The listener below reacts only to changes, so the pane for the model's initial EMPTY
		// state has to be shown here by hand.
		FXUtil.setManagedAndVisible(dialogstateEmpty, true);
		// Exactly one of the four state panes is managed and visible at a time. The other three
		// are hidden and take no layout space.
		m_pwRecoveryDialogModel.pwRecoveryStateProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == IPWRecoveryStateHandler.PwRecoveryState.EMPTY)
			{
				FXUtil.setManagedAndVisible(false, dialogstateComplete, dialogstateRetryLoadingStatus, dialogstateStart);
				FXUtil.setManagedAndVisible(dialogstateEmpty, true);
			}
			else
			{
				if (newValue == IPWRecoveryStateHandler.PwRecoveryState.START)
				{
					FXUtil.setManagedAndVisible(false, dialogstateComplete, dialogstateEmpty, dialogstateRetryLoadingStatus);
					FXUtil.setManagedAndVisible(dialogstateStart, true);
				}
				else
				{
					if (newValue == IPWRecoveryStateHandler.PwRecoveryState.RETRY)
					{
						FXUtil.setManagedAndVisible(false, dialogstateComplete, dialogstateEmpty, dialogstateStart);
						FXUtil.setManagedAndVisible(dialogstateRetryLoadingStatus, true);
					}
					else
					{
						if (newValue == IPWRecoveryStateHandler.PwRecoveryState.COMPLETE)
						{
							FXUtil.setManagedAndVisible(false, dialogstateEmpty, dialogstateStart, dialogstateRetryLoadingStatus);
							FXUtil.setManagedAndVisible(dialogstateComplete, true);
						}
						else
						{
							// Any new PwRecoveryState constant needs its own branch here.
							// Otherwise the change listener throws when that state is set.
							throw new IllegalArgumentException("Unknown PwRecoveryState: " + newValue);
						}
					}
				}
			}
		});
		// Finalizing stays disabled while the reset key field is empty, so the complete handler
		// never sees empty text.
		btnFinalizePwRecovery.disableProperty().bind(resetkeyField.textProperty().isEmpty());
		// Create the formatter for the resetkeyField
		TextFormatter<Integer> l_resetkeyFormatter = new TextFormatter<Integer>(new UnaryOperator<TextFormatter.Change>() {

			@Override
			public TextFormatter.Change apply(TextFormatter.Change t)
			{
				// Empty text is always accepted so the field can be cleared completely.
				if (t.getControlNewText().isEmpty())
				{
					return t;
				}
				// The whole resulting text may hold only hex digits, whitespace and hyphens. For
				// example, "1A2B-3C4D" is accepted, but typing "G" is rejected. Returning null
				// drops the edit and keeps the previous text.
				if (t.getControlNewText().matches("[0-9A-Fa-f\\s\\-]+"))
				{
					return t;
				}
				return null;
			}
		});
		resetkeyField.setTextFormatter(l_resetkeyFormatter);
		// glass pane
		Node l_glassPane = getScene().lookup("#sick-stage-glass-pane");
		// This relies on the scene holding a "#sick-stage-glass-pane" node that is a Parent whose
		// first child is an ITaskProgressDisplay. Any other layout fails here with a null, cast or
		// index exception.
		ITaskProgressDisplay l_gppv = ((ITaskProgressDisplay) ((Parent) l_glassPane).getChildrenUnmodifiable().get(0));
		// The glass pane is only visible while a task is submitted, so the wait cursor appears
		// only during a running task.
		l_glassPane.setCursor(Cursor.WAIT);
		this.m_glassPane = new PWRecoveryDialogGlasspane();
		l_gppv.setTaskDisplay(m_glassPane);
		// The glass pane covers the dialog exactly while a task is submitted to m_glassPane.
		FXUtil.bindManagedAndVisible(m_glassPane.submittedProperty(), l_glassPane);
		// Registering lets the tasks accepted by acceptTask report to this display. close() undoes
		// this.
		m_taskDisplayRegistry.register(m_glassPane);
		return l_content;
	}

	/**
	 * Load the data initially.
	 * 
	 * @see Dialog#loadData()
	 */
	@Override
	protected void loadData()
	{
		super.loadData();
		// The message arguments are passed in this order: user level name, then device name.
		labelSubtitle.setText(RES.getMessage("pwrecovery.dialog.subtitle", this.m_userlevelName, this.m_deviceName));
		// The location name may be null.
		locationnameField.setText(this.m_locationName);
		deviceImageView.setImage(this.m_deviceImage);
		serialnumberField.setText(this.m_serialNumber);
		partnumberField.setText(m_orderNumber);
		setOKButtonText(RES.getString("pwrecovery.dialog.okbutton"));
		// The state panes stay at EMPTY until a result handler sets the model's state.
		enqueuePWRecoveryStatusTask();
	}

	/**
	 * Enqueues a PWRecoveryStatusTask to update the dialog to the current
	 * Password Recovery state of the device.
	 */
	private void enqueuePWRecoveryStatusTask()
	{
		// The dialog and the model are handed to the result handler so the task result can update
		// the dialog's fields and state.
		PWRecoveryStatusTask l_pwRecoveryStatusTask = new PWRecoveryStatusTask(this.m_device, new PWRecoveryStatusResultHandler(m_msgBoxHandler, this.m_device, this,
				m_pwRecoveryDialogModel), this.m_msgBoxHandler);
		m_taskManager.enqueue(l_pwRecoveryStatusTask);
	}

	/**
	 * Closes the dialog.
	 */
	@Override
	public void close()
	{
		// Unregistering first means the registry stops routing tasks to this dialog's glass pane
		// before the dialog closes.
		m_taskDisplayRegistry.unregister(m_glassPane);
		super.close();
	}

	/**
	 * Callback for the {@link #btnRetryLoadingStatus}. Enqueues the
	 * PwRecoveryStatusTask.
	 * 
	 * @param e
	 *            The callback event
	 */
	@FXML
	public void onLoadRecoveryStatus(ActionEvent e)
	{
		enqueuePWRecoveryStatusTask();
	}

	/**
	 * Callback for the {@link #btnStartRecoveryProcess}. Enqueues a
	 * PwRecoveryStartTask.
	 * 
	 * @param e
	 *            The callback event
	 */
	@FXML
	public void onStartRecoveryProcess(ActionEvent e)
	{
		// The recoverable user level name is passed to the start task.
		PWRecoveryStartTask l_pwRecoveryStatusTask = new PWRecoveryStartTask(this.m_device, new PWRecoveryStartResultHandler(m_msgBoxHandler, this, m_pwRecoveryDialogModel),
				m_msgBoxHandler, m_userlevelName);
		m_taskManager.enqueue(l_pwRecoveryStatusTask);
	}

	/**
	 * Callback for the {@link #btnCreateDocument}. Enqueues a
	 * PwRecoveryGenerateRequestTask.
	 * 
	 * @param e
	 *            The callback event
	 */
	@FXML
	public void onCreateRequestDocument(ActionEvent e)
	{
		StringBuilder l_sbDevicecodeFormatted = new StringBuilder(devicecodeField.getText());
		// This inserts a space after every four characters. The step is 5 because each insert
		// shifts the rest by one. For example, "ABCDEFGH" becomes "ABCD EFGH": after inserting at
		// 4, i becomes 9, which is not less than length 9. Text of four characters or fewer is
		// unchanged, and no trailing space is added.
		for (int i = 4; i < l_sbDevicecodeFormatted.length(); i += 5)
		{
			l_sbDevicecodeFormatted.insert(i, ' ');
		}
		PWRecoveryGenerateRequestDocumentModel l_documentModel = new PWRecoveryGenerateRequestDocumentModel(l_sbDevicecodeFormatted.toString(), this.m_serialNumber, this.m_orderNumber);
		PWRecoveryGenerateRequestTask l_pwRecoveryGenerateRequestTask = new PWRecoveryGenerateRequestTask(m_device, new PWRecoveryGenerateRequestResultHandler(m_msgBoxHandler),
				m_msgBoxHandler, new FXFileSelectionHandler(this), l_documentModel);
		m_taskManager.enqueue(l_pwRecoveryGenerateRequestTask);
	}

	/**
	 * Callback for the {@link #btnCancelRecoveryProcess}. Enqueues a
	 * PwRecoveryCancelTask.
	 * 
	 * @param e
	 *            The callback event
	 */
	@FXML
	public void onCancelPwRecovery(ActionEvent e)
	{
		PWRecoveryCancelTask l_pwRecoveryCancelTask = new PWRecoveryCancelTask(this.m_device, new PWRecoveryCancelResultHandler(m_msgBoxHandler, this, m_pwRecoveryDialogModel),
				m_msgBoxHandler);
		m_taskManager.enqueue(l_pwRecoveryCancelTask);
	}

	/**
	 * Callback for the {@link #btnFinalizePwRecovery}. Enqueues a
	 * PwRecoveryCompleteTask.
	 * 
	 * @param e
	 *            The callback event
	 */
	@FXML
	public void onFinalizePwRecovery(ActionEvent e)
	{
		PWRecoveryCompleteTask l_pwRecoveryCompleteTask = new PWRecoveryCompleteTask(this.m_device,
				new PWRecoveryCompleteResultHandler(this.m_device, m_msgBoxHandler, m_userlevelName,
						m_pwRecoveryDialogModel),
				m_userlevelName, HexConverter.hexStringToBytes(resetkeyField.getText()));
		m_taskManager.enqueue(l_pwRecoveryCompleteTask);
	}

	/**
	 * Sets the device code to the {@link #devicecodeField}.
	 * 
	 * @param devicecode
	 *            The device code
	 */
	public void setDeviceCode(String devicecode)
	{
		this.devicecodeField.setText(devicecode);
	}

	/**
	 * Sets the reset key to the {@link #resetkeyField}.
	 * 
	 * @param resetkey
	 *            The reset key
	 */
	public void setResetKey(String resetkey)
	{
		// Setting the reset key also updates the finalize button's enabled state through its
		// binding.
		this.resetkeyField.setText(resetkey);
	}

	/**
	 * A {@link ITaskDisplay} for the feedback of the
	 * Password Recovery handling.
	 *
	 */
	private class PWRecoveryDialogGlasspane implements ITaskDisplay
	{
		/**
		 * The task title.
		 */
		private final StringProperty m_taskTitle;

		/**
		 * The message of a task.
		 */
		private final StringProperty m_message;

		/**
		 * The progress of a task.
		 */
		private final DoubleProperty m_progress;

		/**
		 * The current task submission state of the glasspane.
		 */
		private final BooleanProperty m_submitted;

		/**
		 * The current task cancel state of the glasspane.
		 */
		private final BooleanProperty m_cancelled;

		/**
		 * The current cancel ability of the glasspane.
		 */
		private final BooleanProperty m_cancelable;

		/**
		 * The current visibility of the glasspane.
		 */
		private final BooleanProperty m_visible;

		/**
		 * Creates a new glasspane for this dialog.
		 */
		private PWRecoveryDialogGlasspane()
		{
			this.m_taskTitle = new SimpleStringProperty(null);
			this.m_message = new SimpleStringProperty(null);
			this.m_progress = new SimpleDoubleProperty(0.0);
			// A new glass pane starts unsubmitted, so it stays hidden until a task is submitted.
			this.m_submitted = new SimpleBooleanProperty(false);
			this.m_cancelled = new SimpleBooleanProperty(false);
			this.m_cancelable = new SimpleBooleanProperty(false);
			this.m_visible = new SimpleBooleanProperty(false);
		}

		/**
		 * The title property.
		 * 
		 * @see ITaskDisplay#titleProperty()
		 */
		public StringProperty titleProperty()
		{
			return this.m_taskTitle;
		}

		/**
		 * The message property.
		 * 
		 * @see ITaskDisplay#messageProperty()
		 */
		public StringProperty messageProperty()
		{
			return this.m_message;
		}

		/**
		 * The progress property.
		 * 
		 * @see ITaskDisplay#progressProperty()
		 */
		@Override
		public DoubleProperty progressProperty()
		{
			return this.m_progress;
		}

		/**
		 * The submitted property.
		 * 
		 * @see ITaskDisplay#submittedProperty()
		 */
		@Override
		public BooleanProperty submittedProperty()
		{
			return this.m_submitted;
		}

		/**
		 * The cancelled property.
		 * 
		 * @see ITaskDisplay#cancelledProperty()
		 */
		@Override
		public BooleanProperty cancelledProperty()
		{
			return this.m_cancelled;
		}

		/**
		 * The cancelable property.
		 * 
		 * @see ITaskDisplay#cancelableProperty()
		 */
		public BooleanProperty cancelableProperty()
		{
			return this.m_cancelable;
		}

		/**
		 * The visible property.
		 * 
		 * @see ITaskDisplay#visibleProperty()
		 */
		public BooleanProperty visibleProperty()
		{
			return this.m_visible;
		}

		/**
		 * Checks for a task that can be accept by this display.
		 * 
		 * @see ITaskDisplay#acceptTask(LocalTask)
		 */
		public boolean acceptTask(LocalTask<?> task)
		{
			// Only these five recovery task types are displayed on this glass pane. A new recovery
			// task must be added here to cover the dialog while it runs.
			return task instanceof PWRecoveryStatusTask || task instanceof PWRecoveryStartTask || task instanceof PWRecoveryCancelTask || task instanceof PWRecoveryGenerateRequestTask
					|| task instanceof PWRecoveryCompleteTask;
		}
	}
}
