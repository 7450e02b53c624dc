/*
 * Shows a dialog where the user picks a user level, enters a password and chooses which of the
 * project's available devices to log in to. createContent loads the FXML layout, hides panels that
 * do not apply and fills the device table. It then binds the dialog's validity to "at least one
 * row checked and a valid user level". loadData presets the level and password from user settings.
 * On OK, applyChanges enqueues one login task per checked device when login-on-OK is enabled;
 * otherwise callers read the choice through getUserLevel and getPassword. A details button shows
 * or hides the device table and resizes the window.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.IPWRecoveryDialogOpener;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.framework.device.GroupItem;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Window;

public class LoginDialog extends Dialog {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LoginDialog.class);

	/**
	 * One row per project device that is available when initTable runs; the rows' selected flags
	 * decide which devices get a login and drive CountSelectedBinding.
	 */
	private final ObservableList<GroupItem> m_items;
	private final IETDevice m_device;
	/**
	 * Devices preselected by the caller; when the caller passes null or an empty list it holds
	 * just m_device, so its size is never zero.
	 */
	private final List<IETDevice> m_selectedDevices;
	private final Project m_project;
	
	private final IForceChangePasswordDialogCallback m_forceChangePwCallback;
	private final IPWRecoveryDialogOpener m_pwRecoveryDialogOpener;

	/**
	 * Tracks whether the device-group panel is expanded; only onDetailsButtonAction changes it
	 * after construction.
	 */
	private boolean m_groupsVisible = false;
	/**
	 * When false, applyChanges starts no login and the caller is expected to use the getters.
	 */
	private boolean m_doLoginOnOk;
	/**
	 * Plain label from the FXML, kept so the ">> " or "<< " prefix can be swapped without piling
	 * up prefixes.
	 */
	private String m_detailsButtonText;

	@FXML
	PasswordField passwordField;
	@FXML
	UserLevelComboBox userlevelCombo;
	@FXML
	Label deviceNameLabel;
	@FXML
	Label userlevelLabel;
	@FXML
	Label passwordLabel;
	@FXML
	Label deviceLabel;
	@FXML
	private TableView<GroupItem> deviceTable;
	@FXML
	private TableColumn<GroupItem, Boolean> selectedColumn;
	@FXML
	private TableColumn<GroupItem, String> deviceColumn;
	@FXML
	private HBox pwRecoveryButtonPanel;
	@FXML
	private Button pwRecoveryButton;
	@FXML
	private HBox detailsButtonPanel;
	@FXML
	private Button detailsButton;
	@FXML
	private VBox groupPanel;
	@FXML
	private AnchorPane root;

	public LoginDialog(final Window owner, final IETDevice device, final IForceChangePasswordDialogCallback forceChangePwCallback, 
			final IPWRecoveryDialogOpener pwRecoveryDialogOpener) {
		this(owner, device, true, new ArrayList<>(), forceChangePwCallback, pwRecoveryDialogOpener);
	}

	/**
	 * Passes null for both callbacks, so the password recovery button is hidden.
	 */
	public LoginDialog(final Window owner, final IETDevice device, final boolean doLoginOnOk) {
		this(owner, device, doLoginOnOk, new ArrayList<>(), null, null);
	}

	public LoginDialog(final Window owner, final IETDevice device, final List<IETDevice> selectedDevices,
			final IForceChangePasswordDialogCallback forceChangePwCallback, final IPWRecoveryDialogOpener pwRecoveryDialogOpener) {
		this(owner, device, true, selectedDevices, forceChangePwCallback, pwRecoveryDialogOpener);
	}

	private LoginDialog(final Window owner, final IETDevice device, final boolean doLoginOnOk, final List<IETDevice> selectedDevices,
			final IForceChangePasswordDialogCallback forceChangePwCallback, final IPWRecoveryDialogOpener pwRecoveryDialogOpener) {
		super(owner, true, false, RES.getString("login.dialog.title"), RES.getString("login.dialog.titlebar"));
		m_device = device;
		m_doLoginOnOk = doLoginOnOk;
		m_forceChangePwCallback = forceChangePwCallback;
		m_pwRecoveryDialogOpener = pwRecoveryDialogOpener;
		m_project = AppContext.getBean("Project", Project.class);
		m_items = FXCollections.observableArrayList();
		// A null or empty selection falls back to the single given device, which makes initTable
		// take the group-expansion path.
		if (selectedDevices != null && !selectedDevices.isEmpty()) {
			m_selectedDevices = selectedDevices;
		} else {
			m_selectedDevices = new ArrayList<>();
			m_selectedDevices.add(device);
		}
	}

	@Override
	protected Node createContent() {
		Node l_content = null;
		try {
			l_content = FXUtil.loadFXML(this).getRoot();
		} catch (IOException e) {
			throw new RuntimeException("Cannot create login dialog", e);
		}
		// The checks run left to right, so a missing opener or a null device stops the test before
		// getCoreDevice is called; the button shows only for an available, online device whose
		// authenticator reports a recoverable level.
		if (m_pwRecoveryDialogOpener == null || m_device == null || !m_device.isAvailable() 
				|| !m_device.getCoreDevice().isOnline() || m_device.getCoreDevice().getAuthenticator().getRecoverableUserlevel() == null) {
			// no recoverable user level or offline, there is no need to show the pw recovery button then
			pwRecoveryButtonPanel.setVisible(false);
			// Unmanaging the panel as well as hiding it frees its layout space.
			pwRecoveryButtonPanel.setManaged(false);
		}

		// Read before the prefix is added below, so it holds the unprefixed text.
		m_detailsButtonText = detailsButton.getText();
		// Hide group details button if there are not several devices
		if (m_project.getAvailableDevices().size() <= 1) {
			detailsButtonPanel.setVisible(false);
			detailsButtonPanel.setManaged(false);
		} else {
			// For example, a label "Details" becomes ">> Details" while the group panel is
			// collapsed, with a 300 minimum height for that state.
			detailsButton.setText(">> " + m_detailsButtonText);
			setMinHeight(300d);
		}

		// The group panel always starts collapsed, matching m_groupsVisible being false.
		groupPanel.setVisible(false);
		groupPanel.setManaged(false);

		setOKButtonText(RES.getString("login.dialog.title"));
		userlevelCombo.setDevice(m_device);
		// The listener removes itself after its first call, so focus is requested only when the
		// dialog first becomes visible.
		showingProperty().addListener(new ChangeListener<Boolean>() {
			// Set the focus explicitly to the userlevel combobox once the dialog is shown
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue,
					final Boolean newValue) {
				if (newValue) {
					userlevelCombo.requestFocus();
				}
				showingProperty().removeListener(this);
			}
		});
		deviceNameLabel.setText(m_device.getLabel());
		// Must run before the validity binding below, because CountSelectedBinding binds to the
		// rows present when it is constructed.
		initTable();
		// OK is valid only while at least one device row is checked and the user-level combo
		// reports a valid choice.
		validProperty().bind(new CountSelectedBinding().greaterThan(0).and(userlevelCombo.validProperty()));
		// The filter sees pressed, released and typed Enter events and consumes all of them, but
		// acts only on KEY_PRESSED, so one key press triggers one action.
		addEventFilter(KeyEvent.ANY, event -> {
			if (event.getCode() == KeyCode.ENTER) {
				/*
				 * Consume Enter events so the dialog does not handle them by default.
				 */
				event.consume();
				if (event.getEventType() == KeyEvent.KEY_PRESSED) {
					/*
					 * Simulate a click on the Cancel button via Enter key if it is the target.
					 */
					if (cancelButton != null && cancelButton.equals(event.getTarget())) {
						onCancelAction(null);
					} else {
						/*
						 * Simulate a click on the OK button otherwise.
						 */
						okButton.requestFocus();
						onOKAction(null);
					}
				}
			}
		});
		return l_content;
	}

	@Override
	protected void loadData() {
		// Nothing is preset unless a level string is stored; the password is applied only together
		// with a level that parses.
		final String l_userLevelStr = ETPrefs.getUserSetting("SuggestUserLevel");
		final String l_presetPassword = ETPrefs.getUserSetting("SuggestPassword");
		if (l_userLevelStr == null) {
			return;
		}

		// An unparsable level string gives null here, and the stored password is then ignored as
		// well.
		final DAUserLevel l_level = new DAUserLevelConverter(null).fromString(l_userLevelStr);
		if (l_level == null) {
			return;
		}

		userlevelCombo.getSelectionModel().select(l_level);
		passwordField.setText(l_presetPassword);
	}

	@Override
	protected boolean applyChanges() {

		if (m_doLoginOnOk) {
			this.doLogin();
		}
		// Returns true whether or not a login was started.
		return true;
	}

	private void doLogin() {

		// Each checked row gets its own login task, all with the same level and password.
		for (final GroupItem l_item : this.m_items) {
			if (l_item.isSelected()) {
				this.performLogin(l_item.getDevice());
			}
		}
	}

	private void performLogin(final IETDevice device) {

		// A null password is written back as an empty string, so the login task never gets null
		// and getPassword returns "" afterwards.
		if (this.passwordField.getText() == null) {
			passwordField.setText("");
		}
		// The task is only enqueued on the global task manager; errors are reported through a
		// message box handler owned by this dialog's owner window.
		AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class)
				.enqueue(device.getTaskFactory().createLoginTask(userlevelCombo.getUserLevel(), passwordField.getText(),
						new FXMessageBoxHandler(getOwner()), m_forceChangePwCallback, null));

	}

	private void initTable() {
		deviceTable.setEditable(true);
		// The "selected" property name binds each checkbox to the GroupItem's selected property,
		// so ticking a box updates the item.
		selectedColumn.setCellValueFactory(new PropertyValueFactory<>("selected"));
		selectedColumn.setCellFactory(CheckBoxTableCell.forTableColumn(selectedColumn));
		selectedColumn.setEditable(true);

		deviceColumn.setCellValueFactory(new PropertyValueFactory<>("deviceName"));

		final ObservableList<IETDevice> l_availableDevices = m_project.getAvailableDevices();

		for (final IETDevice l_device : l_availableDevices) {
			m_items.add(new GroupItem(l_device));
		}

		deviceTable.setItems(m_items);
		deviceTable.setPlaceholder(new Text(RES.getString("group.dialog.nodevices")));

		// With one preselected device, if device D is in the project group {D, E}, both D and E
		// are checked; if D is not in the group, only D is. With several preselected devices,
		// exactly those that are also available are checked.
		if (m_selectedDevices.size() == 1) {
			final ObservableList<IETDevice> l_groupDevices = m_project.getDeviceGroup();

			/*
			 * If the current device is not in the group, select only
			 * the current device.
			 */
			if (!l_groupDevices.contains(m_device)) {
				for (final GroupItem l_item : m_items) {
					if (m_device.equals(l_item.getDevice())) {
						l_item.setSelected(true);
					}
				}
				return;
			}

			/* Select all devices in the group */
			for (final GroupItem l_item : m_items) {
				if (l_groupDevices.contains(l_item.getDevice())) {
					l_item.setSelected(true);
				}
			}
		} else {
			for (final GroupItem l_item : m_items) {
				if (m_selectedDevices.contains(l_item.getDevice())) {
					l_item.setSelected(true);
				}
			}
		}
	}

	@FXML
	public void onPwRecoveryButtonAction(final ActionEvent e) {
		// The recovery dialog is opened through Platform.runLater, so it runs after this handler
		// returns and the close has been issued.
		close();
		Platform.runLater(() -> m_pwRecoveryDialogOpener.open());
	}

	@FXML
	public void onDetailsButtonAction(final ActionEvent e) {
		// When collapsing, the minimum height is lowered to 300 before the height is set to 300,
		// so the old 500 minimum does not hold the window open.
		if (m_groupsVisible) {
			groupPanel.setVisible(false);
			groupPanel.setManaged(false);
			m_groupsVisible = false;
			setMinHeight(300d);
			setHeight(300d);
			root.layout();
			detailsButton.setText(">> " + m_detailsButtonText);
		} else {
			groupPanel.setVisible(true);
			groupPanel.setManaged(true);
			m_groupsVisible = true;
			setHeight(500d);
			setMinHeight(500d);
			detailsButton.setText("<< " + m_detailsButtonText);
		}
	}

	@FXML
	public void onSelectAllAction(final ActionEvent e) {
		for (final GroupItem l_item : m_items) {
			l_item.setSelected(true);
		}
	}

	@FXML
	public void onSelectNoneAction(final ActionEvent e) {
		for (final GroupItem l_item : m_items) {
			l_item.setSelected(false);
		}
	}

	/**
	 * Reads the combo directly, so it reflects the choice at call time; used by callers that
	 * passed doLoginOnOk as false.
	 */
	public DAUserLevel getUserLevel() {
		return userlevelCombo.getUserLevel();
	}

	public String getPassword() {
		return passwordField.getText();
	}

	/**
	 * Despite its name the value is only 0 or 1: it is 1 as soon as any row is checked. It listens
	 * only to rows present at construction.
	 */
	private class CountSelectedBinding extends IntegerBinding {
		CountSelectedBinding() {
			for (final GroupItem i : m_items) {
				bind(i.selectedProperty());
			}
			// Marks the value stale so the first read computes it from the current selection.
			invalidate();
		}

		@Override
		protected int computeValue() {
			for (final GroupItem i : m_items) {
				if (i.isSelected()) {
					return 1;
				}
			}
			return 0;
		}
	}

}
