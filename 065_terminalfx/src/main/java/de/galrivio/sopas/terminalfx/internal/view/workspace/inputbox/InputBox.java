/*
 * Provides the terminal's single-line command input: a text field bound both ways to the model's
 * content, framed by labels that show the current framing's start and end bytes, with a history
 * drop-down and a context menu. Text typed or picked from history flows into the model's content
 * property, and Enter or the send menu item hands it to the model for sending. The Up and Down
 * keys walk the model's history. The field's caret position is remembered whenever the field loses
 * focus or a history entry is picked, and it is restored, clamped to the text length, whenever
 * focus returns. A hex formatter is attached only while the content type is set and is not ASCII.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.validation.HexInputFilter;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.terminalfx.internal.data.ContentType;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.data.framing.FramingType;
import de.galrivio.sopas.terminalfx.internal.history.HistoryEntry;
import de.galrivio.sopas.terminalfx.internal.view.common.icons.Icon;
import de.galrivio.sopas.terminalfx.internal.view.common.icons.IconSize;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

public class InputBox extends AnchorPane implements IInputBox, Initializable {

    /**
     * Mirrored onto the history combo box so that it can be styled as focused together with the
     * text field it sits next to.
     */
    private static final PseudoClass FOCUSED_PSEUDOCLASS = PseudoClass.getPseudoClass("focused");

    private static final String DEFAULT_STYLECLASS = "input-box";

    private static final Logger LOG = Logger.getLogger(InputBox.class.getName());

    @FXML
    private Label lblStartFrame;
    @FXML
    private TextField inputField;
    @FXML
    private Button clearButton;
    @FXML
    private Label lblEndFrame;
    @FXML
    private ComboBox<HistoryEntry> historyComboBox;

    private final IInputBoxModel m_model;
    private TextFormatter<String> m_textFormatter;
    /**
     * Caret to restore on refocus; it is updated on focus loss and on history selection, and it is
     * clamped only when it is used.
     */
    private int m_lastCaretPos = 0;

    public InputBox(final IInputBoxModel sendBoxModel) {
        super();

        m_model = sendBoxModel;

        getStyleClass().add(DEFAULT_STYLECLASS);
        // The @FXML fields stay null until the layout is loaded, so a load failure aborts
        // construction instead of leaving a half-built control.
        try {
            FXUtil.loadFXML(this, this);
        } catch (final IOException e) {
            LOG.log(Level.SEVERE, "Unable to load create SendBox: " + e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(final URL location, final ResourceBundle resources) {

        inputField.addEventHandler(KeyEvent.KEY_PRESSED, (event) -> {
            handleKeyPressed(event);
        });
        // Saving the caret on focus loss lets a later requestFocus or combo box close return the
        // user to the same spot.
        inputField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && !newValue) {
                m_lastCaretPos = inputField.getCaretPosition();
            }
        });

        // install a special text formatter which translates input ASCII
        // characters in real time to hex bytes
        final HexInputFilter l_hexFilter = new HexInputFilter();
        m_textFormatter = new TextFormatter<>(l_hexFilter);
        l_hexFilter.asciiToHexAssistantActiveProperty().bind(m_model.inputAssistantActiveProperty());
        // No formatter is attached when the content type is null or ASCII. For HEX, the shared
        // formatter is attached, and the binding swaps it in and out whenever the content type
        // changes.
        inputField.textFormatterProperty()
            .bind(Bindings.createObjectBinding(() -> m_model.getContentType() == null || m_model.getContentType()
                .equals(ContentType.ASCII) ? null : m_textFormatter, m_model.contentTypeProperty()));

        FXUtil.bindManagedAndVisible(m_model.contentProperty()
            .isNotEmpty(), clearButton);
        FXUtil.bindEnabled(m_model.sendingSupportedProperty(), inputField, historyComboBox);
        // Because the binding runs both ways, clearing or replacing the model content also updates
        // the field, and typing updates the model.
        inputField.textProperty().bindBidirectional(m_model.contentProperty());
        inputField.focusedProperty()
            .addListener((observable, oldState, newState) -> historyComboBox.pseudoClassStateChanged(FOCUSED_PSEUDOCLASS,
                newState));

        historyComboBox.getSelectionModel()
            .selectedItemProperty()
            .addListener((observable, oldEntry, newEntry) -> {
                if (newEntry != null) {
                    // This is set before the text is replaced, so that the onHidden handler puts
                    // the caret at the end; picking "AT+X" gives a caret of 4.
                    m_lastCaretPos = newEntry.getCommand().length();
                    FXUtil.runLaterAndWait(
                        () -> inputField.replaceText(0, inputField.getText().length(), newEntry.getCommand()));
                    // clear selection after combobox has been hid
                    Platform.runLater(() -> historyComboBox.getSelectionModel().clearSelection());
                }
            });
        // Closing the list always returns focus to the field at the remembered caret, whether or
        // not an entry was picked.
        historyComboBox.setOnHidden((event) -> focusInputField(m_lastCaretPos));
        historyComboBox.setCellFactory((listView) -> {
            return createHistoryListCell(listView);
        });
        historyComboBox.setItems(m_model.historyListProperty());

        m_model.framingProperty().addListener((observable, oldValue, newValue) -> {
            framingChanged(observable, oldValue, newValue);
        });
        // The listener fires only on later changes, so the current framing is applied once here by
        // hand.
        framingChanged(m_model.framingProperty(), null, m_model.framingProperty().getValue());

        final ContextMenu l_inputBoxContextMenu = new ContextMenu();
        // send command
        final MenuItem l_send = new MenuItem(resources.getString("contextmenu.send"));
        l_send.setOnAction(event -> m_model.sendContent(new FXMessageBoxHandler(getScene().getWindow())));
        l_send.setAccelerator(new KeyCodeCombination(KeyCode.ENTER));
        // Send is disabled if either the content is not sendable or the model does not support
        // sending.
        l_send.disableProperty()
            .bind(Bindings.or(m_model.contentSendableProperty().not(), m_model.sendingSupportedProperty().not()));
        l_send.setGraphic(new ImageView(Icon.getIcon(Icon.COMMAND_SEND, IconSize._16x16)));
        // clear content
        final MenuItem l_clear = new MenuItem(resources.getString("contextmenu.clearcommandline"));
        l_clear.setOnAction(event -> inputField.clear());
        l_clear.disableProperty().bind(inputField.textProperty().isEmpty());

        final MenuItem l_separator1 = new SeparatorMenuItem();

        // ascii input
        final ToggleGroup l_contentGroup = new ToggleGroup();
        final RadioMenuItem l_asciiContent = new RadioMenuItem(resources.getString("contextmenu.asciiinput"));
        l_asciiContent.setToggleGroup(l_contentGroup);
        // The radio items are set here and kept in sync by the listener below, so content-type
        // changes made elsewhere show in the menu.
        l_asciiContent
            .setSelected(m_model.getContentType() != null && m_model.getContentType().equals(ContentType.ASCII));
        l_asciiContent.setOnAction(event -> m_model.setContentType(ContentType.ASCII));
        // hex input
        final RadioMenuItem l_hexContent = new RadioMenuItem(resources.getString("contextmenu.hexinput"));
        l_hexContent.setToggleGroup(l_contentGroup);
        l_hexContent.setSelected(m_model.getContentType() != null && m_model.getContentType().equals(ContentType.HEX));
        l_hexContent.setOnAction(event -> m_model.setContentType(ContentType.HEX));

        m_model.contentTypeProperty()
            .addListener((observable, oldContentType, newContentType) -> {
                l_hexContent
                    .setSelected(m_model.getContentType() != null && m_model.getContentType().equals(ContentType.HEX));
                l_asciiContent.setSelected(
                    m_model.getContentType() != null && m_model.getContentType().equals(ContentType.ASCII));
            });

        // input assistance
        final CheckMenuItem l_inputAssistance = new CheckMenuItem(resources.getString("contextmenu.inputassistant"));
        l_inputAssistance.selectedProperty().bindBidirectional(m_model.inputAssistantActiveProperty());
        // The assistant only affects the hex formatter, which is not installed for a null or ASCII
        // content type, so the item is disabled then.
        l_inputAssistance.disableProperty()
            .bind(Bindings.createBooleanBinding(
                () -> m_model.getContentType() == null || m_model.getContentType().equals(ContentType.ASCII),
                m_model.contentTypeProperty()));
        // The modifier arguments are shift, control, alt, meta and shortcut, in that order, so
        // this combination is Ctrl+Space.
        l_inputAssistance
            .setAccelerator(new KeyCodeCombination(KeyCode.SPACE, KeyCombination.ModifierValue.UP,
                KeyCombination.ModifierValue.DOWN, KeyCombination.ModifierValue.UP, KeyCombination.ModifierValue.UP,
                KeyCombination.ModifierValue.UP));

        final MenuItem l_separator2 = new SeparatorMenuItem();
        // clear history
        final MenuItem l_clearHistory = new MenuItem(resources.getString("contextmenu.clearhistory"));
        // Clearing the model's history list empties the combo box too, since that list is its item
        // source.
        l_clearHistory.disableProperty().bind(Bindings.isEmpty(m_model.historyListProperty()));
        l_clearHistory.setOnAction(event -> m_model.historyListProperty().clear());
        l_clearHistory.setGraphic(new ImageView(Icon.getIcon(Icon.CLEAR_HISTORY, IconSize._16x16)));
        l_inputBoxContextMenu.getItems()
            .addAll(l_send, l_clear, l_separator1, l_asciiContent, l_hexContent, l_inputAssistance, l_separator2,
                l_clearHistory);
        inputField.setContextMenu(l_inputBoxContextMenu);

    }

    /**
     * Rebinds both frame labels to the new framing. The old bindings are dropped first and both
     * labels are hidden. A null framing therefore leaves both labels hidden and empty of bindings.
     */
    private void framingChanged(final ObservableValue<? extends Framing> observable, final Framing oldValue,
            final Framing newValue) {
        // A bound property cannot be set, so the unbinds must come before setVisible. They also
        // stop the labels from following the old framing.
        this.lblStartFrame.textProperty().unbind();
        this.lblStartFrame.visibleProperty().unbind();
        this.lblStartFrame.setVisible(false);
        this.lblEndFrame.textProperty().unbind();
        this.lblEndFrame.visibleProperty().unbind();
        this.lblEndFrame.setVisible(false);
        if (newValue != null) {
            lblStartFrame.textProperty()
                .bind(Bindings.createStringBinding(() -> {
                    // For a CUSTOM framing, the raw frame bytes are shown in hex. Other types show
                    // their own frame string. The value is recomputed only when the string
                    // property changes.
                    if (newValue.getType().equals(FramingType.CUSTOM)) {
                        return TerminalByteArrayUtil.arrayToString(newValue.getStartFrame(), DataRepresentation.HEX);
                    }
                    return newValue.getStartFrameString();
                }, newValue.startFrameStringProperty()));

            // A label is shown only while its frame string is non-empty, even for a CUSTOM
            // framing.
            lblStartFrame.visibleProperty().bind(newValue.startFrameStringProperty().isNotEmpty());
            this.lblEndFrame.textProperty()
                .bind(Bindings.createStringBinding(() -> {
                    if (newValue.getType().equals(FramingType.CUSTOM)) {
                        return TerminalByteArrayUtil.arrayToString(newValue.getEndFrame(), DataRepresentation.HEX);
                    }
                    return newValue.getEndFrameString();
                }, newValue.endFrameStringProperty()));

            lblEndFrame.visibleProperty().bind(newValue.endFrameStringProperty().isNotEmpty());
        }

    }

    @Override
    public void requestFocus() {
        // Focusing the pane is redirected to the text field, at the last caret position.
        focusInputField(m_lastCaretPos);
    }

    @FXML
    public void clearAction(final ActionEvent event) {
        // The bidirectional binding empties the field. The remembered caret is then clamped to 0
        // by focusInputField.
        m_model.clearContent();
        focusInputField();
    }

    /**
     * Handles Enter, Up and Down, and consumes all three even when nothing happens, so that the
     * field's default handling never sees them. Other keys pass through untouched.
     */
    private void handleKeyPressed(final KeyEvent event) {
        switch (event.getCode()) {
            case ENTER:
                // Content that is not sendable is silently ignored. After a send, the caret goes
                // to the start of the field.
                if (m_model.isContentSendable()) {
                    m_model.sendContent(new FXMessageBoxHandler(getScene().getWindow()));
                    focusInputField(0);
                }
                event.consume();
                break;
            case UP:
                // Up asks the model for the next history entry, and Down asks for the previous
                // one. A null result means there is nothing further, and the text is left as it
                // is.
                final HistoryEntry l_nextHistoryEntry = m_model.getNextHistoryEntry();
                if (l_nextHistoryEntry != null) {
                    inputField.setText(l_nextHistoryEntry.getCommand());
                    focusInputField(inputField.getText().length());
                }
                event.consume();
                break;
            case DOWN:
                final HistoryEntry l_previous = m_model.getPreviousHistoryEntry();
                if (l_previous != null) {
                    inputField.setText(l_previous.getCommand());
                    focusInputField(inputField.getText().length());
                    // The caret is moved to the end once more after the events already queued on
                    // the FX thread have run.
                    Platform.runLater(() -> inputField.positionCaret(inputField.getText().length()));
                }
                event.consume();
                break;
        }
    }

    @Override
    public int getLastCaretPosition() {
        return m_lastCaretPos;
    }

    /**
     * This overload takes no caret argument and falls back to the remembered position; clearAction
     * uses it.
     */
    public void focusInputField() {
        focusInputField(m_lastCaretPos);
    }

    @Override
    public void focusInputField(final int caretPosition) {
        // The requested position is clamped to the text range. With the text "ABC", a request of 7
        // becomes 3 and a request of -2 becomes 0. With null text, only the lower bound applies.
        int l_caretPosition = caretPosition;
        if (l_caretPosition < 0) {
            l_caretPosition = 0;
        } else if (inputField.getText() != null && l_caretPosition > inputField.getText().length()) {
            l_caretPosition = inputField.getText().length();
        }
        final int l_clampedCaretPosition = l_caretPosition;
        // Focus is requested before the caret is set, so the caret is placed in a field that
        // already has focus.
        FXUtil.runLaterAndWait(() -> inputField.requestFocus());
        FXUtil.runLaterAndWait(() -> inputField.positionCaret(l_clampedCaretPosition));
    }

    /**
     * Create a new history entry list cell.
     */
    private ListCell<HistoryEntry> createHistoryListCell(final ListView<HistoryEntry> entry) {
        // Empty or null cells clear both the text and the graphic, because cells are reused and
        // would otherwise show a stale command.
        final ListCell<HistoryEntry> l_entry = new ListCell<HistoryEntry>() {
            @Override
            protected void updateItem(final HistoryEntry item, final boolean empty) {
                super.updateItem(item, empty);
                if (!empty && item != null) {
                    setText(item.getCommand());
                } else {
                    setText(null);
                    setGraphic(null);
                }
            }
        };
        // Long commands are cut off with an ellipsis. The cell takes its width from the combo
        // box's preferred width.
        l_entry.setTextOverrun(OverrunStyle.ELLIPSIS);
        l_entry.prefWidthProperty().bind(historyComboBox.prefWidthProperty());
        return l_entry;
    }
}
