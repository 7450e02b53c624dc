/*
 * Builds the status bar node from statusBar.fxml with this object as controller, then shows
 * messages from StatusBarMessageEvent posts in two labels and runs a cloud login button.
 * initialize registers the object on the EventBus and binds the button text to the cloud user
 * service's user property. onStatusBarMessage picks a label by the event's location and installs
 * that event's click handler. onCloudLoginAction opens the user details dialog when logged in and
 * otherwise enqueues a login task on the task manager.
 */
package de.galrivio.sopas.et;

import com.google.common.eventbus.Subscribe;

import de.galrivio.sopas.et.cloud.auth.AuthorizationCodeCallback;
import de.galrivio.sopas.et.cloud.auth.CloudUserDetailsDialog;
import de.galrivio.sopas.etlogic.StatusBarMessageEvent;
import de.galrivio.sopas.etlogic.auth.CloudLoginTask;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.eventbus.RunInFXAT;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;

import java.io.IOException;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class SopasStatusBar {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SopasStatusBar.class);

	@FXML
	Label leftLabel;

	@FXML
	Label rightLabel;

	@FXML
	private Button cloudstatusButton;

	private final Stage m_parent;

	private final ICloudUserService m_cloudUserService;

	private final IGlobalTaskManager m_taskManager;

	private final Node m_statusBar;

	public SopasStatusBar(Stage parent, ICloudUserService cloudUserService, IGlobalTaskManager taskManager) {
		// Only the service and the task manager are checked for null; the parent stage is used
		// only as the owner passed to the dialog, message box handler and callback in
		// onCloudLoginAction.
		m_cloudUserService = Objects.requireNonNull(cloudUserService, "CloudUserService is null.");
		m_taskManager = Objects.requireNonNull(taskManager, "GlobalTaskManager is null.");
		m_parent = parent;
		try {
			// The FXML is loaded with this object as controller, which fills the @FXML fields; an
			// IOException is rethrown unchecked, so a missing or broken FXML file makes
			// construction fail.
			m_statusBar = (Node) FXUtil.loadFXML(SopasStatusBar.class.getResource("statusBar.fxml"), this).getRoot();
		} catch (IOException e) {
			throw new RuntimeException("Failed to load FXML for SopasStatusBar!", e);
		}
	}

	@FXML
	protected void initialize() {
		// Clears any text set in the FXML, so both labels stay empty until the first event
		// arrives.
		leftLabel.setText(null);
		rightLabel.setText(null);

		EventBus.register(this);

		// The binding recomputes whenever userProperty changes: a user shows its name, and a null
		// user shows the localized not-logged-in text.
		cloudstatusButton.textProperty().bind(Bindings.createStringBinding(() -> m_cloudUserService.getUser() != null ? m_cloudUserService.getUser().getName() : RES.getString("cloud.notloggedin.username.text"), m_cloudUserService.userProperty()));
	}

	public Node getStatusBar() {
		return m_statusBar;
	}

	@Subscribe
	@RunInFXAT
	public void onStatusBarMessage(StatusBarMessageEvent e) {
		Label l_label;
		// LEFT maps to leftLabel; RIGHT and every other location map to rightLabel.
		switch (e.getLocation()) {
		case LEFT:
			l_label = leftLabel;
			break;
		case RIGHT:
			l_label = rightLabel;
			break;
		default:
			l_label = rightLabel;
			break;
		}

		// The hand cursor is set only when the event carries a handler, as a hint that clicking
		// the label does something.
		if (e.getHandler() != null) {
			l_label.setCursor(Cursor.HAND);
		}
		l_label.setGraphic(e.getImage());
		l_label.setText(e.getMessage());
		// Each event replaces the label's click handler, so only the latest message's handler can
		// run; it fires on primary clicks only and is queued with Platform.runLater rather than
		// run inside the mouse event.
		l_label.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (event.getButton() == MouseButton.PRIMARY && e.getHandler() != null) {
					Platform.runLater(e.getHandler());
				}
			}
		});
	}

	@FXML
	public final void onCloudLoginAction(ActionEvent e) {
		// A logged-in user gets the modal details dialog; otherwise a CloudLoginTask runs through
		// the task manager with message boxes and the authorization-code callback owned by the
		// parent stage.
		if (m_cloudUserService.isLoggedIn()) {
			new CloudUserDetailsDialog(m_parent, m_cloudUserService, m_taskManager).showModal();
		} else {
			m_taskManager.enqueue(new CloudLoginTask(new FXMessageBoxHandler(m_parent), new AuthorizationCodeCallback(m_parent), m_cloudUserService));
		}
	}

}
