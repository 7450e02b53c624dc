/*
 * Toolbar above the input field that chooses the send target, switches the content between ASCII
 * and hex, sends content or a file, and clears the history. It loads its own FXML as both root and
 * controller, then initialize binds the controls to the model's properties. On a type switch,
 * switchContentType converts the current text, moves the caret to match and hands focus back
 * through the input box.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.compound.RadioggleButton;
import de.galrivio.sopas.terminalfx.internal.data.ContentType;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;

public class InputBoxToolbar extends AnchorPane implements Initializable {
  private static final Logger LOG = Logger.getLogger(InputBoxToolbar.class.getName());

  /* ================================ FXML ================================ */

  @FXML
  private Label targetLabel;

  @FXML
  private ComboBox<String> targetComboBox;

  @FXML
  private Separator targetSeparator;

  @FXML
  private RadioggleButton asciiToggle;

  @FXML
  private RadioggleButton hexToggle;

  @FXML
  private ToggleButton inputAssistantToggle;

  @FXML
  private Button clearHistoryButton;

  @FXML
  private Button sendCommandButton;

  @FXML
  private Button sendFileButton;

  /* ================================ MODEL ================================ */

  private final IInputBoxModel m_model;

  private final IInputBox m_inputBox;

  /* ================================ INPUT BOX TOOLBAR ================================ */

  public InputBoxToolbar(IInputBox sendBox, IInputBoxModel p_model) {
    m_inputBox = sendBox;
    m_model = p_model;

    // Both fields are assigned before the FXML load, because initialize reads them and may run
    // during loading.
    try {
      FXUtil.loadFXML(this, this);
    } catch (IOException e) {
      LOG.log(Level.SEVERE, "Unable to create workspace toolbar: " + e);
      // Rethrown unchecked, so a failed load makes construction fail.
      throw new RuntimeException(e);
    }
  }

  /* ================================ INITIALIZABLE ================================ */

  @Override
  public void initialize(URL p_location, ResourceBundle p_resources) {
    /* ================================ GENERAL ================================ */

    this.disableProperty().bind(m_model.sendingSupportedProperty().not());

    /* ================================ TARGET ================================ */

    targetComboBox.setItems(m_model.targetListProperty());
    // On any change to the target list, the first entry is selected again, and the model's target
    // follows through the binding below.
    targetComboBox.getItems().addListener(new ListChangeListener<String>() {
      @Override
      public void onChanged(Change<? extends String> p_c) {
        // added by callback method, so the event of setting an index 0 will be after adding the new item
        FXUtil.runLaterAndWait(() -> targetComboBox.getSelectionModel().clearAndSelect(0));
      }
    });

    // Label, combo box and separator are hidden and take no layout space unless there are at least
    // two targets; a single target is still selected by the listener above.
    FXUtil.bindManagedAndVisible(Bindings.size(m_model.targetListProperty()).greaterThan(1), targetLabel, targetComboBox, targetSeparator);

    m_model.targetProperty().bind(targetComboBox.getSelectionModel().selectedItemProperty());

    /* ================================ SENDING STATES ================================ */

    sendFileButton.disableProperty().bind(m_model.sendingSupportedProperty().not());

    // Disabled if either condition holds: a sendable content is still blocked when sending is
    // unsupported.
    sendCommandButton.disableProperty().bind(Bindings.or(m_model.contentSendableProperty().not(), m_model.sendingSupportedProperty().not()));

    /* ================================ INPUT ASSISTANT ================================ */

    inputAssistantToggle.disableProperty().bind(hexToggle.selectedProperty().not());
    // The line above only disables the toggle outside hex mode and does not deselect it, so
    // switchContentType clears it when switching to ASCII.
    inputAssistantToggle.selectedProperty().bindBidirectional(m_model.inputAssistantActiveProperty());

    // The FXML must give this toggle a tooltip, because getTooltip is dereferenced here; the text
    // offers the action opposite to the current state.
    inputAssistantToggle.getTooltip().textProperty()
      .bind(Bindings.createStringBinding(() -> inputAssistantToggle.isSelected()
        ? p_resources.getString("tooltip.inputassistant.disable")
        : p_resources.getString("tooltip.inputassistant.enable"), inputAssistantToggle.selectedProperty()));

    /* ================================ HISTORY ================================ */

    clearHistoryButton.disableProperty().bind(Bindings.isEmpty(m_model.historyListProperty()));

    /* ================================ LISTENERS ================================ */

    m_model.contentTypeProperty().addListener((p_observable, p_oldValue, p_newValue) -> contentTypeChanged(p_observable, p_oldValue, p_newValue));
  }

  /* ================================ FXML ================================ */

  @FXML
  public void sendFileAction(ActionEvent p_event) {
    // The scene's window is passed as owner to both handlers, so the toolbar must already be in a
    // shown scene.
    m_model.sendFile(new FXFileSelectionHandler(getScene().getWindow()), new FXMessageBoxHandler(getScene().getWindow()));
  }

  @FXML
  public void sendContentAction(ActionEvent p_event) {
    m_model.sendContent(new FXMessageBoxHandler(getScene().getWindow()));
  }

  @FXML
  public void onSelectAsciiAction(ActionEvent p_event) {
    switchContentType(ContentType.ASCII);
  }

  @FXML
  public void onSelectHexAction(ActionEvent p_event) {
    switchContentType(ContentType.HEX);
  }

  /* ================================ LISTENER ================================ */

  private void contentTypeChanged(ObservableValue<? extends ContentType> p_observable, ContentType p_oldValue, ContentType p_newValue) {
    // A null type leaves both toggles unchanged.
    if (p_newValue != null) {
      selectContentType(p_newValue);
    }
  }

  /* ================================ HELPER ================================ */

  private void switchContentType(ContentType p_type) {
    // Hex takes two characters per ASCII character, so the caret is scaled: position 3 in "ABCD"
    // becomes 6 in "41424344", and 7 in hex becomes 3 (integer division).
    int l_newCaretPosition = m_inputBox.getLastCaretPosition();

    if (p_type.equals(ContentType.HEX)) {
      l_newCaretPosition *= 2;
      final String l_newContent = contentToHex();
      // The conversion is computed now from the current content, but it is stored later, after
      // setContentType and focusInputField below have run.
      Platform.runLater(() -> m_model.setContent(l_newContent));
    } else if (p_type.equals(ContentType.ASCII)) {
      l_newCaretPosition /= 2;
      // Deselected here because outside hex mode the toggle is disabled and would otherwise stay
      // on.
      inputAssistantToggle.setSelected(false);
      final String l_newContent = contentToAscii();
      Platform.runLater(() -> m_model.setContent(l_newContent));
    }

    m_model.setContentType(p_type);

    m_inputBox.focusInputField(l_newCaretPosition);
  }

  /**
   * Removes spaces and turns each pair of hex digits into one character; a trailing odd digit is
   * parsed alone, for example "41 4" gives 'A' and then char 4. Content shorter than two
   * characters gives an empty string, and a non-hex digit makes parseInt throw
   * NumberFormatException.
   */
  private String contentToAscii() {
    StringBuilder l_result = new StringBuilder();

    if ((m_model.getContent() != null) && (m_model.getContent().length() > 1)) {
      String l_hexString = m_model.getContent().replace(" ", "");

      for (int i = 0; i < l_hexString.length(); i += 2) {
        String l_str = (i + 2 > l_hexString.length()) ? l_hexString.substring(i) : l_hexString.substring(i, i + 2);
        l_result.append((char) Integer.parseInt(l_str, 16));
      }
    }

    return l_result.toString();
  }

  /**
   * Writes each character as at least two uppercase hex digits with no separator, for example "Hi"
   * gives "4869"; a character above 0xFF gives more digits, such as 0x20AC giving "20AC".
   */
  private String contentToHex() {
    StringBuilder l_result = new StringBuilder();

    if ((m_model.getContent() != null) && !m_model.getContent().isEmpty()) {
      for (char c : m_model.getContent().toCharArray()) {
        l_result.append(String.format("%02X", (int) c));
      }
    }

    return l_result.toString();
  }

  private void selectContentType(ContentType p_type) {
    // Sets both toggles, so at most one stays selected, and for any other type both are cleared.
    asciiToggle.setSelected(p_type.equals(ContentType.ASCII));
    hexToggle.setSelected(p_type.equals(ContentType.HEX));
  }

  /* ================================ INPUT ASSISTANT ================================ */

  @FXML
  public void inputAssistantAction(ActionEvent p_event) {
    // Returns focus to the input field at its last caret position after the click on the toggle.
    m_inputBox.focusInputField(m_inputBox.getLastCaretPosition());
  }

  /* ================================ HISTORY ================================ */

  @FXML
  public void clearHistoryAction(ActionEvent p_event) {
    // Clearing the model's list also disables this button through its isEmpty binding.
    m_model.historyListProperty().clear();

    m_inputBox.focusInputField(m_inputBox.getLastCaretPosition());
  }

}
