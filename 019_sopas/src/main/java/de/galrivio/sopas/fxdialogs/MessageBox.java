/*
 * Builds and shows a window-modal dialog whose layout comes from one of four FXML files and whose
 * result is a DialogOption. A nested builder collects owner, titles, message and size, and its
 * build passes them to the private constructor. The constructor loads the FXML with this instance,
 * decorates the stage and marks the default and escape buttons, after which the concrete builder
 * applies extras such as details, a silent ID, cancel visibility, button titles and a timeout.
 * showModal then either returns a remembered silent answer or shows the stage and blocks until a
 * button handler records m_option and closes it. Button handlers, the window-hiding handler and
 * the countdown timer all share m_option and m_timeout.
 */
package de.galrivio.sopas.fxdialogs;

import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.stage.DialogDecorator;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;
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

/**
 * Message box with a designer friendly layout.
 *
 * Supports additional exception details and text info. The message box is resizable
 * while showing these details. Silent option and timeout is also supported.
 */
public class MessageBox extends Stage {

    private static final Logger LOG = Logger.getLogger(MessageBox.class.getName());

    /** Resource driver */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MessageBox.class);

    /** minimal timeout in secs, the user should have the opportunity to interact */
    private static final int TIMEOUT_MIN = 3;

    /**
     * Button for the default option, fixed in the constructor; setTimeout binds its text and
     * showModal gives it focus.
     */
    private final Button m_defaultButton;
    /**
     * Starts as the default option, so a close without any button press, as by the timer, reports
     * the default; each button handler overwrites it.
     */
    private DialogOption m_option;
    /**
     * Stays null unless setSilentID received a non-null ID; showModal checks it to decide whether
     * to skip showing.
     */
    private String m_silentID;
    /**
     * Whether the details text area is shown; toggled by the details button and bound to the
     * area's visibility in setDetails.
     */
    private BooleanProperty m_expanded = new SimpleBooleanProperty();
    /**
     * Remaining seconds of the countdown; 0 for every builder except the question builder, which
     * passes -1 unless a timeout was set. Values below TIMEOUT_MIN start no timer, and any value
     * above 0 appears in the default button text.
     */
    private IntegerProperty m_timeout = new SimpleIntegerProperty();

    /**
     * These fields are used right after the FXML load in the constructor, so every FXML must
     * supply the elements the chosen builder touches.
     */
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
     * Maps an option to its injected button; any other constant throws. A button absent from the
     * loaded FXML comes back null, and the caller's setDefaultButton or setCancelButton would then
     * fail with a NullPointerException.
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
            default:
                throw new RuntimeException("Button for option " + option + " not found");
        }

    }

    /**
     * Each action handler records its option before close(), so showModal returns it and the
     * WINDOW_HIDING handler from setSilentID can read it while the stage closes.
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
    public void onDetailsTextAreaClicked(MouseEvent e) {

        // Any primary-button click count of two or more copies, so a triple click copies as well.
        if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() >= 2) {
            // double click copies content to the system clipboard

            ClipboardContent l_content = new ClipboardContent();
            l_content.putString(detailsTextArea.getText());
            Clipboard.getSystemClipboard().setContent(l_content);
        }
    }

    private MessageBox(Window owner,
            String dialogTitle, String title,
            String fxml, String message,
            DialogOption defaultOption, DialogOption escapeOption,
            Double width, Double height) {

        // Modality and owner must be set before the stage is first shown, which is why they come
        // first here.
        initModality(Modality.WINDOW_MODAL);
        initOwner(owner);
        setTitle(dialogTitle);
        setResizable(false);
        // A null width or height leaves that dimension to the stage's own sizing.
        if (width != null) {
            setWidth(width);
        }
        if (height != null) {
            setHeight(height);
        }

        try {
            // Class.getResource resolves the bare FXML name relative to this class's package, so
            // "MessageBoxError.fxml" must sit beside MessageBox.
            FXMLLoader l_loader = FXUtil.loadFXML(getClass().getResource(fxml),
                    RES.getTextResourceBundle(),
                    this);
            Parent l_parent = (Parent) l_loader.getRoot();

            // The owner's icons are reused only when the owner is a Stage; any other window passes
            // null.
            DialogDecorator.decorate(this,
                    dialogTitle,
                    owner instanceof Stage ? ((Stage) owner).getIcons() : null,
                    l_parent);

            titleLabel.setText(title);
            messageLabel.setText(message);

            // Presetting the result means that closing without a button press reports the default
            // option.
            m_option = defaultOption;
            m_defaultButton = getButtonForOption(defaultOption);
            m_defaultButton.setDefaultButton(true);

            // The escape button is marked as the cancel button so that the Escape key fires it,
            // and a close request from the window frame fires it too, so its handler sets m_option
            // in both cases.
            getButtonForOption(escapeOption).setCancelButton(true);
            setOnCloseRequest(event -> getButtonForOption(escapeOption).fire());
        }
        catch (IOException e) {
            // The IOException is wrapped unchecked so the builders' build methods need not declare
            // it.
            throw new RuntimeException("Failed to create message window", e);
        }

    }

    /**
     * Configures the details area from a throwable, a text or both; when both are null, the
     * details button and label are hidden and the stage stays non-resizable. The area starts
     * hidden because m_expanded starts false.
     */
    private void setDetails(final Throwable details, String txt) {

        // show or hide details button
        FXUtil.setManagedAndVisible(detailsButton, details != null || txt != null);
        FXUtil.setManagedAndVisible(detailsLabel, details != null || txt != null);

        // show or hide details text area aka exception stack trace
        FXUtil.bindManagedAndVisible(m_expanded, detailsTextArea);
        setResizable(details != null || txt != null);

        if (details != null || txt != null) {
            // Shows a chevron pointing up while expanded and down while collapsed.
            detailsButton.graphicProperty().bind(Bindings
                    .when(m_expanded)
                    .then(new GlyphIcon(FontAwesomeGlyphs.CHEVRON_UP))
                    .otherwise(new GlyphIcon(FontAwesomeGlyphs.CHEVRON_DOWN)
                    ));
        }

        // The area holds the stack trace first and then the text, each followed by a newline.
        detailsTextArea.clear();
        if (details != null) {
            StringWriter l_sw = new StringWriter();
            details.printStackTrace(new PrintWriter(l_sw));
            detailsTextArea.appendText(l_sw.toString() + "\n");
        }
        if (txt != null) {
            detailsTextArea.appendText(txt + "\n");
        }

        // The first change measures the collapsed layout. Because m_expanded starts false, that
        // first change is always to true, so the stage height captured then is the collapsed
        // height.
        m_expanded.addListener(new ChangeListener<Boolean>() {

            private boolean m_initialized;
            private double m_detailsHeight;
            private double m_collapsedHeight;
            private double m_collapsedButtonPaneHeight;

            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                    Boolean oldValue,
                    Boolean newValue) {

                if (!m_initialized) {
                    Insets l_margin = BorderPane.getMargin(detailsTextArea);
                    m_collapsedHeight = getHeight();
                    m_collapsedButtonPaneHeight = buttonPane.getPrefHeight();
                    // Example: a collapsed stage of 200, a text area preferring 150 and margins of
                    // 10 above and below give a details height of 170, so expanding sets height
                    // and minimum height to 370 and collapsing returns both to 200.
                    m_detailsHeight = detailsTextArea.getPrefHeight() + l_margin.getTop() + l_margin.getBottom();

                    m_initialized = true;
                }

                if (newValue) {
                    buttonPane.setPrefHeight(m_collapsedButtonPaneHeight + m_detailsHeight);
                    setHeight(m_collapsedHeight + m_detailsHeight);
                    // Raising the minimum height together with the height keeps the user from
                    // shrinking the resizable stage below the expanded content.
                    setMinHeight(m_collapsedHeight + m_detailsHeight);
                }
                else {
                    buttonPane.setPrefHeight(m_collapsedButtonPaneHeight);
                    setHeight(m_collapsedHeight);
                    setMinHeight(m_collapsedHeight);
                }

            }
        });
    }

    /**
     * Only the question builder calls this; when cancel is hidden, it also makes NO the escape
     * option.
     */
    private void setShowCancel(boolean cancel) {
        FXUtil.setManagedAndVisible(cancelButton, cancel);
    }

    private void setYesButtonTitle(String title) {
        yesButton.setText(title);
    }

    private void setNoButtonTitle(String title) {
        noButton.setText(title);
    }

    /**
     * Called only by the question builder.
     */
    private void setTimeout(int timeout) {
        m_timeout.set(timeout);

        // bind with timeout text
        String l_text = m_defaultButton.getText();
        m_defaultButton.textProperty().bind(Bindings
                .when(Bindings.greaterThan(m_timeout, 0))
                .then(Bindings.concat(l_text, " [", m_timeout, "]"))
                .otherwise(l_text));
    }

    /**
     * Without an ID, the checkbox is hidden and removed from its parent, which must be a Pane for
     * the cast to succeed.
     */
    private void setSilentID(String silentID, final DialogOption silentOption) {

        if (silentID == null) {
            FXUtil.setManagedAndVisible(silentCheckBox, false);
            ((Pane) silentCheckBox.getParent()).getChildren().remove(silentCheckBox);
        }
        else {
            m_silentID = silentID;
            addEventHandler(WindowEvent.WINDOW_HIDING,
                    new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent e) {
                    // The answer is remembered only when the checkbox is ticked and the result is
                    // not CANCEL. It stores silentOption when given, otherwise the chosen option,
                    // and showModal reads it back with DialogOption.valueOf, which expects the
                    // constant's name.
                    if (silentCheckBox.isSelected() && m_option != DialogOption.CANCEL) {

                        Dialogs.getPreferences().put(m_silentID, silentOption == null ? m_option.toString()
                                : silentOption.toString());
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

    /**
     * Returns the remembered answer at once without ever showing the stage when a silent ID has a
     * stored preference; otherwise it blocks until the stage closes.
     */
    public DialogOption showModal() {

        // apply silent option
        if (m_silentID != null && Dialogs.getPreferences() != null) {
            String l_option = Dialogs.getPreferences().get(m_silentID, null);
            if (l_option != null) {
                return DialogOption.valueOf(l_option);
            }
        }

        // apply default button
        m_defaultButton.requestFocus();

        // Only the question builder can reach this, because the other builders leave the timeout
        // at 0.
        if (m_timeout.get() >= TIMEOUT_MIN) {
            final Timer l_timer = new Timer("MessageBox-Timeout");

            // decrease timer by 1 and auto close after timeout
            l_timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {

                            // Example with 3: after one second it drops to 2, after two to 1, and
                            // at the third tick the value is below 2, so the timer is cancelled
                            // and the stage closes with m_option still holding the default unless
                            // a button set it.
                            if (m_timeout.get() < 2) {
                                l_timer.cancel();
                                close();
                            }
                            else {
                                m_timeout.set(m_timeout.get() - 1);
                            }
                        }
                    });
                }
            }, 1000, 1000);

        }

        // center window
        showingProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Runs once the stage is showing and its size is known, so the current width
                // becomes the minimum width and centering uses the real size.
                if (newValue) {
                    // forbid shrinking if all elements are shown
                    setMinWidth(getWidth());
                    de.galrivio.sopas.one.toolkit.fx.FXUtil.centerInOwner(MessageBox.this);
                }
            }
        });

        // showAndWait returns only after the stage hides, by a button, the timer or a close
        // request.
        showAndWait();
        return getOption();
    }

    /**
     * Base builder pattern - fluent API
     */
    private static abstract class Builder<T extends Builder<T>> {

        private Window m_owner;
        private String m_dialogTitle;
        private String m_title;
        private String m_message;
        private Double m_width;
        private Double m_height;

        public T owner(Window owner) {
            this.m_owner = owner;
            // Returns this cast to the concrete builder type so chained calls keep the subclass's
            // own methods available.
            return (T) this;
        }

        /**
         * The node must already belong to a scene; otherwise getScene() returns null and this
         * throws a NullPointerException.
         */
        public T owner(Node owner) {
            this.m_owner = owner.getScene().getWindow();
            return (T) this;
        }

        public T dialogTitle(String dt) {
            this.m_dialogTitle = dt;
            return (T) this;
        }

        public T title(String title) {
            this.m_title = title;
            return (T) this;
        }

        public T message(String msg) {
            this.m_message = msg;
            return (T) this;
        }

        public T size(double width, double height) {
            m_width = width;
            m_height = height;
            return (T) this;
        }

        /**
         * The boxed overload lets a caller pass null for either axis to keep that dimension
         * automatic.
         */
        public T size(Double width, Double height) {
            m_width = width;
            m_height = height;
            return (T) this;
        }

        /**
         * Package-private; each concrete builder calls it with its FXML name and its default and
         * escape options, then applies its own extras.
         */
        MessageBox build(String fxml, DialogOption defaultOption, DialogOption escapeOption) {
            return new MessageBox(m_owner,
                    m_dialogTitle,
                    m_title,
                    fxml,
                    m_message,
                    defaultOption,
                    escapeOption,
                    m_width,
                    m_height);
        }
    }

    /**
     * Create error message type with OK only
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
            this.m_details = details;
            return this;
        }

        public ErrorBuilder detailsTxt(String txt) {
            this.m_txt = txt;
            return this;
        }

        public MessageBox build() {

            // OK is both default and escape option; details may come from a throwable, a text or
            // both.
            MessageBox l_mb = super.build("MessageBoxError.fxml", DialogOption.OK, DialogOption.OK);
            l_mb.setDetails(m_details, m_txt);
            return l_mb;
        }
    }

    /**
     * Create warning message type with OK only
     */
    public static final class WarningBuilder extends Builder<WarningBuilder> {

        private String m_txt;

        public WarningBuilder() {
        }

        public static WarningBuilder create() {
            return new WarningBuilder();
        }

        public WarningBuilder detailsTxt(String txt) {
            this.m_txt = txt;
            return this;
        }

        public MessageBox build() {
            MessageBox l_mb = super.build("MessageBoxWarning.fxml", DialogOption.OK, DialogOption.OK);
            // Only text details are supported here, so no stack trace is shown.
            l_mb.setDetails(null, m_txt);
            return l_mb;
        }
    }

    /**
     * Create info message type with OK only
     */
    public static final class InfoBuilder extends Builder<InfoBuilder> {

        private String m_silentID;

        public InfoBuilder() {
        }

        public static InfoBuilder create() {
            return new InfoBuilder();
        }

        public InfoBuilder silent(String silentID) {
            this.m_silentID = silentID;
            return this;
        }

        public MessageBox build() {

            MessageBox l_mb = super.build("MessageBoxInfo.fxml", DialogOption.OK, DialogOption.OK);
            // The remembered silent answer is fixed to OK, whatever closed the box.
            l_mb.setSilentID(m_silentID, DialogOption.OK);
            return l_mb;
        }
    }

    /**
     * Create question message type with yes/no/cancel option
     */
    public static final class QuestionBuilder extends Builder<QuestionBuilder> {

        private String m_silentID;
        private DialogOption m_silentOption;
        private boolean m_hideCancel;
        private DialogOption m_defaultOption = DialogOption.YES;
        /**
         * -1 means no timeout; setTimeout still binds the button text, which then shows the plain
         * title.
         */
        private int m_timeout = -1;
        private String m_yesButtonTitle;
        private String m_noButtonTitle;

        public QuestionBuilder() {
        }

        public static QuestionBuilder create() {
            return new QuestionBuilder();
        }

        /**
         * Set silent option to be shown and remember the result so that the box
         * is no more shown. Use this method to return the same option as selected
         * previously.
         *
         * @param silentID silent ID
         * @return this
         */
        public QuestionBuilder silent(String silentID) {
            this.m_silentID = silentID;
            return this;
        }

        /**
         * Set silent option to be shown and remember the result so that the box
         * is no more shown. Set option to return the silent option if selected
         * on next call.
         *
         * @param silentID
         * @param silentOption
         * @return this
         */
        public QuestionBuilder silent(String silentID, DialogOption silentOption) {
            this.m_silentID = silentID;
            this.m_silentOption = silentOption;
            return this;
        }

        /**
         * Hide cancel option. CANCEL is default.
         *
         * @return this
         */
        public QuestionBuilder hideCancel() {
            this.m_hideCancel = true;
            return this;
        }

        /**
         * Set different text for Yes button
         *
         * @param title Yes button title
         * @return this
         */
        public QuestionBuilder yesButtonTitle(String title) {
            this.m_yesButtonTitle = title;
            return this;
        }

        /**
         * Set different text for No button
         *
         * @param title No button title
         * @return this
         */
        public QuestionBuilder noButtonTitle(String title) {
            this.m_noButtonTitle = title;
            return this;
        }

        /**
         * Default option for empty ENTER key
         *
         * @param option
         * @return this
         */
        public QuestionBuilder defaultOption(DialogOption option) {
            this.m_defaultOption = option;
            return this;
        }

        /**
         * Timeout in secs. Automatically applies default option after
         * timeout. Only values >= 3 sec are accepted
         *
         * @param secs timeout in secs
         * @return this
         */
        public QuestionBuilder timeout(int secs) {
            // Values below the minimum are logged and ignored, keeping the previous value, -1 or
            // an earlier valid timeout.
            if (secs < TIMEOUT_MIN) {
                LOG.info("The timeout value must be at least 3 seconds. Ignore the timeout");
            }
            else {
                this.m_timeout = secs;
            }
            return this;
        }

        public MessageBox build() {
            // With cancel hidden, NO becomes the escape option, so Escape and a close request from
            // the window frame answer NO instead of a hidden CANCEL.
            MessageBox l_mb = super.build("MessageBoxQuestion.fxml", m_defaultOption, m_hideCancel ? DialogOption.NO : DialogOption.CANCEL);
            l_mb.setSilentID(m_silentID, m_silentOption);
            l_mb.setShowCancel(!m_hideCancel);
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
}
