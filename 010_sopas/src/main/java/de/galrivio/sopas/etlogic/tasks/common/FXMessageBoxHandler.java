/*
 * Shows JavaFX message, decision and login dialogs and hands each one to the JavaFX application
 * thread. Every public method first resolves the owner window through verifyOwner on the calling
 * thread. It then either queues the dialog with Platform.runLater and returns at once, or builds
 * and shows it inside FXUtil.callLaterAndWait and blocks until a result comes back.
 * createMessageBox maps a MessageBoxContent onto the matching MessageBox builder, and the two
 * translate overloads convert between MessageOption and DialogOption. The inner DecisionDialog
 * draws one image button per option and records which enum value was clicked.
 */
package de.galrivio.sopas.etlogic.tasks.common;

import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.etlogic.auth.SlotPasswordsDialog;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class FXMessageBoxHandler implements IMessageBoxHandler {
	private static final Logger LOG = Logger.getLogger(FXMessageBoxHandler.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FXMessageBoxHandler.class);

	/**
	 * When set, the owner is re-read from this node's scene window on every call, so the node must
	 * be in a scene by then or getScene() yields null and verifyOwner fails.
	 */
	private final Node m_parent;
	/**
	 * Not final because verifyOwner overwrites it from m_parent; the dialogs built on the FX
	 * thread read it afterwards.
	 */
	private Window m_owner;

	/**
	 * Instantiates a new fx message box handler supplying a window as owner
	 * @param owner the owner
	 */
	public FXMessageBoxHandler(Window owner) {
		// A null window here leaves both fields null, so the first handler call throws
		// NullPointerException.
		this(owner, null);
	}

	/**
	 * Instantiates a new fx message box handler supplying a parent node whose window becomes the owner
	 * @param parent the parent node
	 */
	public FXMessageBoxHandler(Node parent) {
		this(null, parent);
	}

	/**
	 * Each public constructor supplies exactly one of owner or parent and passes null for the
	 * other.
	 */
	private FXMessageBoxHandler(Window owner, Node parent) {
		m_owner = owner;
		m_parent = parent;
	}

	/**
	 * Runs before anything is queued, so a missing owner reaches the caller as an exception
	 * instead of failing later on the FX thread.
	 */
	private void verifyOwner() {
		if (m_parent != null) {
			m_owner = m_parent.getScene().getWindow();
		}
		if (null != m_owner) {
			return;
		}
		throw new NullPointerException("Owner must not be null!");
	}

	@Override
	public final void handle(MessageBoxContent messageBoxContent) {
		verifyOwner();
		// The chosen option is discarded, and any failure while building the box happens on the FX
		// thread, not in the caller.
		Platform.runLater(() -> createMessageBox(messageBoxContent).showModal());
	}

	@Override
	public final MessageOption handleAndWait(MessageBoxContent messageBoxContent) {
		verifyOwner();
		try {
			// Blocks until the box closes; the DialogOption from showModal is mapped back, e.g.
			// DialogOption.YES becomes MessageOption.YES and null stays null.
			return translate(FXUtil.callLaterAndWait(() -> createMessageBox(messageBoxContent).showModal()));
		} catch (InvocationTargetException e) {
			LOG.log(Level.SEVERE, "Error on showing message box.", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public final <T extends Enum<T>> T handleAndWait(DecisionBoxContent<T> decisionBoxContent) {
		verifyOwner();
		try {
			return FXUtil.callLaterAndWait(() -> {
				DecisionDialog<T> l_dialog = new DecisionDialog<>(decisionBoxContent);
				DialogOption l_option = l_dialog.showModal();
				// Option buttons finish through onOKAction, so a click yields OK; closing the
				// dialog any other way returns null.
				if (l_option == DialogOption.OK)
					return l_dialog.getResult();
				return null;
			});
		} catch (InvocationTargetException e) {
			LOG.log(Level.SEVERE, "Error on showing message box.", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public final Credentials showLoginDialog(IETDevice device) {
		verifyOwner();
		try {
			return FXUtil.callLaterAndWait(() -> {
				LoginDialog l_loginDialog = new LoginDialog(m_owner, device, false);
				DialogOption l_option = l_loginDialog.showModal();
				// Both an OK close and a chosen user level are required; null tells the caller the
				// login was abandoned.
				if (l_option == DialogOption.OK && l_loginDialog.getUserLevel() != null) {
					return new Credentials(l_loginDialog.getUserLevel(), l_loginDialog.getPassword());
				}
				return null;
			});
		} catch (InvocationTargetException e) {
			LOG.log(Level.SEVERE, "Error on showing message box.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each type sets different fields: INFO takes a silent ID, ERROR adds the throwable and detail
	 * text, WARNING adds detail text, and QUESTION adds default option, silent option, timeout and
	 * an optional hidden cancel button.
	 */
	private MessageBox createMessageBox(MessageBoxContent messageBoxContent) {
		switch (messageBoxContent.getType()) {
		case INFO:
			return MessageBox.InfoBuilder.create()
					.owner(m_owner).dialogTitle(messageBoxContent.getDialogTitle())
					.title(messageBoxContent.getTitle()).message(messageBoxContent.getMessage())
					.silent(messageBoxContent.getSilentID())
					.size(messageBoxContent.getWidth(), messageBoxContent.getHeight()).build();

		case ERROR:
			return MessageBox.ErrorBuilder.create()
					.owner(m_owner).dialogTitle(messageBoxContent.getDialogTitle())
					.title(messageBoxContent.getTitle()).message(messageBoxContent.getMessage())
					.details(messageBoxContent.getThrowable())
					.size(messageBoxContent.getWidth(), messageBoxContent.getHeight())
					.detailsTxt(messageBoxContent.getDetailsText()).build();

		case WARNING:
			return MessageBox.WarningBuilder.create()
					.owner(m_owner).dialogTitle(messageBoxContent.getDialogTitle())
					.title(messageBoxContent.getTitle()).message(messageBoxContent.getMessage())
					.detailsTxt(messageBoxContent.getDetailsText())
					.size(messageBoxContent.getWidth(), messageBoxContent.getHeight())
					.build();

		case QUESTION:
			MessageBox.QuestionBuilder l_builder = MessageBox.QuestionBuilder.create()
					.owner(m_owner).size(messageBoxContent.getWidth(), messageBoxContent.getHeight())
					.dialogTitle(messageBoxContent.getDialogTitle()).title(messageBoxContent.getTitle())
					.message(messageBoxContent.getMessage()).defaultOption(translate(messageBoxContent.getDefaultOption()))
					.silent(messageBoxContent.getSilentID(), translate(messageBoxContent.getSilentOption()))
					.timeout(messageBoxContent.getTimeout());

			// The builder's own cancel setting is kept unless the content asks to hide it.
			if (messageBoxContent.isHideCancel()) {
				l_builder.hideCancel();
			}

			return l_builder.build();

		// Reached for any type outside the four handled cases.
		default:
			throw new IllegalArgumentException("Unknown MessageType: " + messageBoxContent.getType());
		}
	}

	/**
	 * OK, YES and NO map by name and every other constant becomes CANCEL; null passes through so
	 * an unset default or silent option stays unset.
	 */
	private static DialogOption translate(MessageOption messageOption) {
		if (messageOption == null)
			return null;

		switch (messageOption) {
		case OK:
			return DialogOption.OK;
		case YES:
			return DialogOption.YES;
		case NO:
			return DialogOption.NO;
		default:
			return DialogOption.CANCEL;
		}
	}

	/**
	 * Same rule in reverse: any DialogOption other than OK, YES or NO is reported as CANCEL.
	 */
	private static MessageOption translate(DialogOption messageOption) {
		if (messageOption == null)
			return null;

		switch (messageOption) {
		case OK:
			return MessageOption.OK;
		case YES:
			return MessageOption.YES;
		case NO:
			return MessageOption.NO;
		default:
			return MessageOption.CANCEL;
		}
	}

	/**
	 * Show a modal dialog to ask the user for some unknown slot passwords.
	 * @param system the system
	 * @param loginResults the login results of the visible slots. Containing the DAUserLevel of each relevant slot.
	 * @return a list of credentials for the single slots. Is empty on aborting the dialog or cancelling.
	 */
	@Override
	public List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults) {
		verifyOwner();
		DAUserLevelConverter l_converter = new DAUserLevelConverter(system);
		String l_targetUserLevelString;

		// The target level comes from the first login result; with results for slots at levels X
		// and Y, X's string is shown for all slots, and an empty list falls back to the system's
		// current level.
		if(loginResults.size() >0){
			l_targetUserLevelString = l_converter.toString(loginResults.get(0).getUserLevel());

		}else{
			l_targetUserLevelString = l_converter.toString(system.getUserLevel());
		}
		try {
			return FXUtil.callLaterAndWait(() -> {
				SlotPasswordsDialog l_loginDialog = new SlotPasswordsDialog(m_owner, system, l_targetUserLevelString, loginResults);
				DialogOption l_option = l_loginDialog.showModal();
				// An OK with a null or empty credential list counts as cancelling, so the caller
				// never receives null.
				if (l_option == DialogOption.OK && l_loginDialog.getSlotCredentials ( ) != null && !l_loginDialog.getSlotCredentials ( ).isEmpty ( )) {
					return l_loginDialog.getSlotCredentials();
				}
				return Collections.<SlotCredentials>emptyList();
			});
		} catch (InvocationTargetException e) {
			LOG.log(Level.SEVERE, "Error on showing message box.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The decision message box dialog implementation to show the decision message box.
	 */
	private class DecisionDialog<T extends Enum<T>> extends Dialog {

		private final DecisionBoxContent<T> m_content;
		private T m_result = null;

		DecisionDialog(DecisionBoxContent<T> content) {
			super(FXMessageBoxHandler.this.m_owner, true, false, content.getDialogTitle());
			m_content = content;
			// Starts invalid; a result exists only once an option button sets m_result.
			setValid(false);
		}

		@Override
		protected Node createContent() {
			// Title sits at the top-left corner and the option column is placed 43 px down and 20
			// px in.
			AnchorPane l_parent = new AnchorPane();
			Label l_titleLabel = new Label(m_content.getTitle());
			AnchorPane.setTopAnchor(l_titleLabel, 0.0);
			AnchorPane.setLeftAnchor(l_titleLabel, 0.0);

			VBox l_optionContainer = new VBox(20.0);
			AnchorPane.setTopAnchor(l_optionContainer, 43.0);
			AnchorPane.setLeftAnchor(l_optionContainer, 20.0);

			Label l_message = new Label(m_content.getMessage());
			l_message.setWrapText(true);
			// Zero minimum and preferred width with unbounded maximum lets the wrapping label
			// follow the container width; -1 heights are the computed-size setting, so height
			// follows the wrapped lines.
			l_message.setMinWidth(0.0);
			l_message.setPrefWidth(0.0);
			l_message.setMaxWidth(Double.MAX_VALUE);
			l_message.setMinHeight(-1.0);
			l_message.setPrefHeight(-1.0);
			l_message.setMaxHeight(Double.MAX_VALUE);
			AnchorPane.setLeftAnchor(l_message, 0.0);
			AnchorPane.setRightAnchor(l_message, 0.0);
			l_optionContainer.getChildren().add(l_message);

			// One row per option, in the order the content lists them.
			for (DecisionBoxContent.Option<T> l_option : m_content.getOptions()) {
				HBox l_hbox = new HBox(20.0);
				VBox l_vbox = new VBox(7.0);

				// The image is loaded from the URL's external form and scaled to 32 by 32.
				Image l_image = new Image(l_option.getImage().toExternalForm());
				ImageView l_imageView = new ImageView(l_image);
				l_imageView.setFitWidth(32.0);
				l_imageView.setFitHeight(32.0);

				Button l_button = new Button();
				l_button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
				l_button.setGraphic(l_imageView);
				// For example an option value CONFIRM gets the id "do-confirm".
				l_button.setId("do-" + l_option.getValue().name().toLowerCase());
				l_button.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						// Set before onOKAction so getResult already holds the value when
						// showModal returns OK.
						m_result = l_option.getValue();
						onOKAction(event);
					}
				});

				Label l_headlineLabel = new Label(l_option.getHeadline());
				Label l_detailsLabel = new Label(l_option.getDetails());

				l_vbox.getChildren().addAll(l_headlineLabel, l_detailsLabel);
				l_hbox.getChildren().addAll(l_button, l_vbox);
				l_optionContainer.getChildren().add(l_hbox);
			}

			// Each toggle is written straight to the remember option's silent flag, so it stays
			// changed even if the dialog is then cancelled.
			if (m_content.getRememberOption() != null) {
				CheckBox l_ckBoxRemember = new CheckBox();
				l_ckBoxRemember.setId("rememberOption");
				l_ckBoxRemember.setText(RES.getString("remember.option.text"));
				l_ckBoxRemember.selectedProperty().addListener(new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> ov, Boolean oldVal, Boolean newVal) {
						m_content.getRememberOption().setSilent(newVal);
					}
				});
				l_optionContainer.getChildren().add(l_ckBoxRemember);
			}

			l_parent.getChildren().addAll(l_titleLabel, l_optionContainer);
			return l_parent;
		}

		/**
		 * Null until an option button has been clicked.
		 */
		public T getResult() {
			return m_result;
		}
	}
}
