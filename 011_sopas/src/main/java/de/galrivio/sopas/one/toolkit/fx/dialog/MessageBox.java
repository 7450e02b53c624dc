/*
 * Shows a modal message window whose layout comes from an FXML file, with nested builders for
 * error, info, question and warning variants. A builder gathers the shared settings and calls the
 * private constructor, which loads the layout, fills the labels and marks the default and escape
 * buttons. The variant builder then adds details, a silent ID, button visibility or a countdown.
 * showModal either returns an answer stored earlier in the preferences, or shows the window and
 * blocks until it closes. It then returns m_option, which starts as the default option and is
 * overwritten by whichever button handler closes the window.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;
import de.galrivio.sopas.one.toolkit.fx.stage.DialogDecorator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class MessageBox extends Stage {

	private static final Logger LOG = Logger.getLogger(MessageBox.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MessageBox.class);

	/**
	 * Smallest countdown in seconds: QuestionBuilder.timeout ignores lower values, and showModal
	 * only starts the timer when m_timeout is at least this.
	 */
	private static final int TIMEOUT_MIN = 3;

	/**
	 * Button of the default option; setTimeout binds its text so it shows the remaining seconds.
	 */
	private final Button m_defaultButton;

	/**
	 * The answer showModal returns; a close without a button press, such as the countdown ending,
	 * leaves the default option set in the constructor.
	 */
	private DialogOption m_option;

	/**
	 * Preferences key for remembering the answer; it stays null unless setSilentID receives a
	 * non-null ID, and then showModal skips the silent lookup.
	 */
	private String m_silentID;

	/**
	 * Whether the details area is shown; setDetails binds the area's visibility to it, so it
	 * starts collapsed.
	 */
	private BooleanProperty m_expanded = new SimpleBooleanProperty();

	/**
	 * Seconds left before the dialog closes itself; any value above zero is appended to the
	 * default button's text.
	 */
	private IntegerProperty m_timeout = new SimpleIntegerProperty();

	@FXML
	public Label titleLabel;

	@FXML
	public Label messageLabel;

	@FXML
	public Button okButton;

	@FXML
	public Button detailsButton;

	@FXML
	public Label detailsLabel;

	@FXML
	public BorderPane buttonPane;

	@FXML
	public TextArea detailsTextArea;

	@FXML
	public Button yesButton;

	@FXML
	public Button noButton;

	@FXML
	public Button cancelButton;

	@FXML
	public CheckBox silentCheckBox;

	/**
	 * Only these four options have a button, so any other option ends in a RuntimeException; this
	 * includes a builder's default or escape option.
	 */
	private Button getButtonForOption(DialogOption option) {
		switch (option) {
		case OK:
			return okButton;
		case YES:
			return yesButton;
		case NO:
			return noButton;
		case CANCEL:
			return cancelButton;
		}
		throw new RuntimeException("Button for option " + option + " not found");
	}

	/**
	 * Each button handler stores its option before closing, so the showAndWait call in showModal
	 * returns with that choice.
	 */
	@FXML
	public void onOKAction(ActionEvent e) {
		m_option = DialogOption.OK;
		close();
	}

	@FXML
	public void onYesAction(ActionEvent e) {
		m_option = DialogOption.YES;
		close();
	}

	@FXML
	public void onNoAction(ActionEvent e) {
		m_option = DialogOption.NO;
		close();
	}

	@FXML
	public void onCancelAction(ActionEvent e) {
		m_option = DialogOption.CANCEL;
		close();
	}

	@FXML
	public void onDetailsAction(ActionEvent e) {
		toggleExpanded();
	}

	@FXML
	public void onDetailsLabelClicked(MouseEvent e) {
		toggleExpanded();
	}

	@FXML
	public void onDetailsTextAreaClicked(MouseEvent e) {
		// A primary double click copies the whole details text, stack trace included, to the
		// system clipboard.
		if ((e.getButton() == MouseButton.PRIMARY) && (e.getClickCount() >= 2)) {
			final ClipboardContent l_content = new ClipboardContent();
			l_content.putString(detailsTextArea.getText());
			Clipboard.getSystemClipboard().setContent(l_content);
		}
	}

	/**
	 * A null width or height leaves that dimension to the loaded layout.
	 */
	private MessageBox(Window owner, String dialogTitle, String title, String fxml, String message, DialogOption defaultOption, DialogOption escapeOption, Double width, Double height) {
		initModality(Modality.WINDOW_MODAL);
		initOwner(owner);
		setTitle(dialogTitle);
		setResizable(false);
		if (width != null) {
			setWidth(width);
		}
		if (height != null) {
			setHeight(height);
		}
		try {
			FXMLLoader l_loader = FXUtil.loadFXML(getClass().getResource(fxml), RES.getTextResourceBundle(), this);
			Parent l_parent = l_loader.getRoot();
			// Only a Stage owner has icons to pass on; for other owners the decorator gets null.
			List<Image> l_favicons = owner instanceof Stage ? ((Stage) owner).getIcons() : null;
			DialogDecorator.decorate(this, dialogTitle, l_favicons, l_parent);
			titleLabel.setText(title);
			messageLabel.setText(message);
			m_option = defaultOption;

			m_defaultButton = getButtonForOption(defaultOption);
			m_defaultButton.setDefaultButton(true);
			// The escape button reacts to the Esc key, and the window's own close request fires
			// the same button, so closing from the title bar records the escape option rather than
			// the default.
			getButtonForOption(escapeOption).setCancelButton(true);
			setOnCloseRequest(event -> getButtonForOption(escapeOption).fire());
		} catch (IOException e) {
			throw new RuntimeException("Failed to create message window", e);
		}
	}

	// Visibility and collapsing details view
	private void setDetails(Throwable details, String txt) {
		// The details controls appear, and the window becomes resizable, only when there is an
		// exception or extra text.
		FXUtil.setManagedAndVisible(detailsButton, details != null || txt != null);
		FXUtil.setManagedAndVisible(detailsLabel, details != null || txt != null);
		FXUtil.bindManagedAndVisible(m_expanded, detailsTextArea);
		setResizable(details != null || txt != null);
		if (details != null || txt != null) {
			detailsButton.graphicProperty().bind(Bindings.when(m_expanded).then(new GlyphIcon(FontAwesomeGlyphs.CHEVRON_UP))
					.otherwise(new GlyphIcon(FontAwesomeGlyphs.CHEVRON_DOWN)));
		}

		detailsTextArea.clear();
		if (details != null) {
			// The exception's stack trace is printed into a string, and then any extra text
			// follows; each ends with a newline.
			final StringWriter l_sw = new StringWriter();
			details.printStackTrace(new PrintWriter(l_sw));
			detailsTextArea.appendText(l_sw.toString() + "\n");
		}
		if (txt != null) {
			detailsTextArea.appendText(txt + "\n");
		}

		// The first change, an expand from the collapsed start, measures the collapsed window
		// height, the button pane height and the details area height plus its top and bottom
		// margins. Later toggles reuse these measurements.
		m_expanded.addListener(new ChangeListener<Boolean>() {

			private boolean m_initialized;
			private double m_detailsHeight;
			private double m_collapsedHeight;
			private double m_collapsedButtonPaneHeight;

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

				if (!m_initialized) {
					final Insets l_margin = BorderPane.getMargin(detailsTextArea);
					m_collapsedHeight = getHeight();
					m_collapsedButtonPaneHeight = buttonPane.getPrefHeight();
					m_detailsHeight = detailsTextArea.getPrefHeight() + l_margin.getTop() + l_margin.getBottom();
					m_initialized = true;
				}

				// Example: a collapsed height of 200 and a details area of 150 with margins of 5
				// and 5 give a height and minimum height of 360 when expanded. Collapsing restores
				// 200, so the user cannot shrink the expanded window below the area.
				if (newValue) {
					buttonPane.setPrefHeight(m_collapsedButtonPaneHeight + m_detailsHeight);
					setHeight(m_collapsedHeight + m_detailsHeight);
					setMinHeight(m_collapsedHeight + m_detailsHeight);

				} else {
					buttonPane.setPrefHeight(m_collapsedButtonPaneHeight);
					setHeight(m_collapsedHeight);
					setMinHeight(m_collapsedHeight);
				}
			}
		});
	}

	private void setShowCancel(boolean cancel) {
		FXUtil.setManagedAndVisible(cancelButton, cancel);
	}

	private void setShowYes(boolean yes) {
		FXUtil.setManagedAndVisible(yesButton, yes);
	}

	private void setShowNo(boolean no) {
		FXUtil.setManagedAndVisible(noButton, no);
	}

	private void setShowOk(boolean ok) {
		FXUtil.setManagedAndVisible(okButton, ok);
	}

	private void setYesButtonTitle(String title) {
		yesButton.setText(title);
	}

	private void setNoButtonTitle(String title) {
		noButton.setText(title);
	}

	/**
	 * Captures the current text and binds it. For example, "Yes" with a timeout of 5 shows "Yes
	 * [5]", while the builder's -1 leaves "Yes". Once the text is bound, setText on this button
	 * throws, so any title change must come first.
	 */
	private void setTimeout(int timeout) {
		m_timeout.set(timeout);
		final String l_text = m_defaultButton.getText();
		m_defaultButton.textProperty().bind(Bindings.when(Bindings.greaterThan(m_timeout, 0)).then(Bindings.concat(l_text, " [", m_timeout, "]")).otherwise(l_text));
	}

	// Visibility and silent mode info box
	private void setSilentID(final String silentID, final DialogOption silentOption) {
		// Without an ID, the checkbox is removed from its parent pane so it takes no space.
		if (silentID == null) {
			FXUtil.setManagedAndVisible(silentCheckBox, false);
			((Pane) silentCheckBox.getParent()).getChildren().remove(silentCheckBox);
		} else {
			m_silentID = silentID;

			// When the window hides with the box checked, the choice is stored unless it was
			// CANCEL. A given silentOption is stored instead of the actual choice.
			addEventHandler(WindowEvent.WINDOW_HIDING, new EventHandler<WindowEvent>() {

				@Override
				public void handle(WindowEvent e) {
					if (silentCheckBox.isSelected() && m_option != DialogOption.CANCEL) {
						Dialogs.getPreferences().put(m_silentID, silentOption == null ? m_option.toString() : silentOption.toString());
					}
				}
			});
		}
	}

	private void toggleExpanded() {
		m_expanded.set(!m_expanded.get());
	}

	public DialogOption getOption() {
		return m_option;
	}

	public DialogOption showModal() {
		// Do the silent mode, if it is enabled
		if (m_silentID != null && Dialogs.getPreferences() != null) {
			final String l_option = Dialogs.getPreferences().get(m_silentID, null);
			if (l_option != null) {
				try {
					return DialogOption.valueOf(l_option);
				} catch (IllegalArgumentException e) {
					LOG.log(Level.INFO, String.format("Silent option=%s given for silentID=%s is not available: %s\n" + "Therefore, neglect the invalid silent option and raise the dialog.", l_option, m_silentID, e.getMessage()));
					LOG.log(Level.FINEST, "Silent option is not available!", e);
					// continue!
				}
			}
		}

		m_defaultButton.requestFocus();

		// Set the timeout if enabled
		final Timer l_timer;
		// The timer thread ticks once a second, but each change runs on the FX thread through
		// runLater. Example: starting at 5, the ticks show 4, 3, 2, 1, and the fifth tick finds a
		// value below 2, cancels the timer and closes the dialog with the default option.
		if (m_timeout.get() >= TIMEOUT_MIN) {
			l_timer = new Timer("MessageBox-Timeout");
			l_timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							if (m_timeout.get() < 2) {
								l_timer.cancel();
								close();
							} else {
								m_timeout.set(m_timeout.get() - 1);
							}
						}
					});
				}
			}, 1000, 1000);
		}

		// On first display the current width becomes the minimum width, and the window is centred
		// over its owner.
		showingProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					setMinWidth(getWidth());
					FXUtil.centerInOwner(MessageBox.this);
				}
			}
		});

		showingProperty().addListener((observable, oldValue, newValue) -> {
		});

		showAndWait();
		return getOption();
	}

	/**
	 * The self-referencing type parameter lets chained setters return the concrete builder. The
	 * private constructor limits subclasses to the nested builders.
	 */
	public static abstract class Builder<T extends Builder<T>> {

		private Window m_owner;
		private String m_dialogTitle;
		private String m_title;
		private String m_message;
		private Double m_width;
		private Double m_height;

		private Builder() {
		}

		public T owner(Window owner) {
			m_owner = owner;
			return (T) this;
		}

		/**
		 * The node must already be in a scene that is attached to a window, or getScene() or
		 * getWindow() gives null.
		 */
		public T owner(Node owner) {
			m_owner = owner.getScene().getWindow();
			return (T) this;
		}

		public T dialogTitle(String dt) {
			m_dialogTitle = dt;
			return (T) this;
		}

		public T title(String title) {
			m_title = title;
			return (T) this;
		}

		public T message(String msg) {
			m_message = msg;
			return (T) this;
		}

		public T size(double width, double height) {
			m_width = width;
			m_height = height;
			return (T) this;
		}

		/**
		 * Unlike the primitive overload, this one accepts null to keep the layout's size.
		 */
		public T size(Double width, Double height) {
			m_width = width;
			m_height = height;
			return (T) this;
		}

		MessageBox build(String fxml, DialogOption defaultOption, DialogOption escapeOption) {
			return new MessageBox(m_owner, m_dialogTitle, m_title, fxml, m_message, defaultOption, escapeOption, m_width, m_height);
		}
	}

	/**
	 * Error dialog with only OK as both the default and escape answer; details come from an
	 * exception, free text or both.
	 */
	public static final class ErrorBuilder extends Builder<ErrorBuilder> {

		private Throwable m_details;
		private String m_txt;

		public ErrorBuilder() {
		}

		public static ErrorBuilder create() {
			return new ErrorBuilder();
		}

		public ErrorBuilder details(Throwable details) {
			m_details = details;
			return this;
		}

		public ErrorBuilder detailsTxt(String txt) {
			m_txt = txt;
			return this;
		}

		public MessageBox build() {
			MessageBox l_mb = super.build("MessageBoxError.fxml", DialogOption.OK, DialogOption.OK);
			l_mb.setDetails(m_details, m_txt);
			return l_mb;
		}
	}

	/**
	 * Info dialog with OK only; when silenced, it stores OK as the remembered answer.
	 */
	public static final class InfoBuilder extends Builder<InfoBuilder> {

		private String m_silentID;

		public InfoBuilder() {
		}

		public static InfoBuilder create() {
			return new InfoBuilder();
		}

		public InfoBuilder silent(String silentID) {
			m_silentID = silentID;
			return this;
		}

		public MessageBox build() {
			MessageBox l_mb = super.build("MessageBoxInfo.fxml", DialogOption.OK, DialogOption.OK);
			l_mb.setSilentID(m_silentID, DialogOption.OK);
			return l_mb;
		}
	}

	/**
	 * Question dialog that defaults to YES; with cancel hidden, Esc and window close answer NO
	 * instead of CANCEL.
	 */
	public static final class QuestionBuilder extends Builder<QuestionBuilder> {

		private String m_silentID;
		private DialogOption m_silentOption;

		private boolean m_hideCancel;

		public QuestionBuilder() {
		}

		private DialogOption m_defaultOption = DialogOption.YES;
		private int m_timeout = -1; // No timeout, if no value is given
		private String m_yesButtonTitle;
		private String m_noButtonTitle;

		public static QuestionBuilder create() {
			return new QuestionBuilder();
		}

		public QuestionBuilder silent(String silentID) {
			m_silentID = silentID;
			return this;
		}

		public QuestionBuilder silent(String silentID, DialogOption silentOption) {
			m_silentID = silentID;
			m_silentOption = silentOption;
			return this;
		}

		public QuestionBuilder hideCancel() {
			m_hideCancel = true;
			return this;
		}

		public QuestionBuilder yesButtonTitle(String title) {
			m_yesButtonTitle = title;
			return this;
		}

		public QuestionBuilder noButtonTitle(String title) {
			m_noButtonTitle = title;
			return this;
		}

		public QuestionBuilder defaultOption(DialogOption option) {
			m_defaultOption = option;
			return this;
		}

		public QuestionBuilder timeout(int secs) {
			// A value below the minimum is logged and dropped, leaving the earlier timeout, or -1,
			// in place.
			if (secs < TIMEOUT_MIN) {
				LOG.info("The timeout value must be at least " + TIMEOUT_MIN + " seconds. Ignore the timeout");
				return this;
			}
			m_timeout = secs;
			return this;
		}

		public MessageBox build() {
			MessageBox l_mb = super.build("MessageBoxQuestion.fxml", m_defaultOption, m_hideCancel ? DialogOption.NO : DialogOption.CANCEL);
			l_mb.setSilentID(m_silentID, m_silentOption);
			l_mb.setShowCancel(!m_hideCancel);

			// Custom titles are set before setTimeout binds the default button's text; setting
			// them afterwards would throw on that button.
			if (m_yesButtonTitle != null) {
				l_mb.setYesButtonTitle(m_yesButtonTitle);
			}
			if (m_noButtonTitle != null) {
				l_mb.setNoButtonTitle(m_noButtonTitle);
			}

			l_mb.setTimeout(m_timeout);
			return l_mb;
		}
	}

	public static final class WarningBuilder extends Builder<WarningBuilder> {

		private String m_txt;
		private boolean m_answerable;

		public WarningBuilder() {
		}

		public static WarningBuilder create() {
			return new WarningBuilder();
		}

		public WarningBuilder detailsTxt(String txt) {
			m_txt = txt;
			return this;
		}

		public WarningBuilder answerable(boolean value) {
			m_answerable = value;
			return this;
		}

		public MessageBox build() {
			// An answerable warning shows Yes and No, with NO as both the default and escape
			// answer; otherwise it shows only OK.
			final DialogOption l_defaultOption = m_answerable ? DialogOption.NO : DialogOption.OK;
			final MessageBox l_mb = super.build("MessageBoxWarning.fxml", l_defaultOption, l_defaultOption);
			l_mb.setDetails(null, m_txt);
			l_mb.setShowOk(!m_answerable);
			l_mb.setShowYes(m_answerable);
			l_mb.setShowNo(m_answerable);
			return l_mb;
		}
	}
}
