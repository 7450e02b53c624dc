package de.galrivio.sopas.terminalfx.internal.view.macroeditor;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.macro.parser.MacroFormat;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;

import java.io.IOException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Window;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Macro editor dialog.
 */
public class MacroEditorDialog extends Dialog
{

    private final static Logger LOG = Logger.getLogger(MacroEditorDialog.class.getName());
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(MacroEditorDialog.class);
    @FXML
    private TextField macronameTextField;
    @FXML
    private ComboBox<MacroFormat> macroformatComboBox;
    @FXML
    private ComboBox<KeyCode> macroshortcutComboBox;
    @FXML
    private TextArea macrocontentTextArea;

    private MacroEditorDialogModel m_model;

    /**
     * Creates new Macro editor to create an empty Macro object to fill it with values.
     *                 
     * @param owner
     *                 Owning window of the dialog, since it is a modal.
     * @param profile
     *                 Profile where this macro will later be placed.
     */
    public MacroEditorDialog(Window owner, MacroProfile profile)
    {
        this(owner, new MacroEditorDialogModel(profile));
    }

    /**
     * Creates new Macro editor to edit a given macro. Potential changes must be mapped to the external object via model.
     *                 
     * @param owner
     *                 Owning window of the dialog, since it is a modal.
     * @param profile
     *                 Profile where this macro will later be placed.
     * @param macro
     *                 Macro which is bound to the dialog.
     */
    public MacroEditorDialog(Window owner, MacroProfile profile, Macro macro)
    {
        this(owner, new MacroEditorDialogModel(profile, macro));
    }

    public MacroEditorDialog(Window owner, MacroEditorDialogModel model)
    {
        super(owner,
                true,
                true,
                RES.getString("macroeditor.dialog.title"),
                RES.getString("macroeditor.dialog.subtitle." + (model.getOpeningMode().equals(OpeningMode.NEW) ? "newmacro" : "editmacro")),
                Integer.valueOf(900),
                Integer.valueOf(600),
                Integer.valueOf(900),
                Integer.valueOf(600));

        m_model = model;
    }

    @Override
    protected Node createContent()
    {
        Node l_content = null;

        try
        {
            // Loading the FXML injects the @FXML fields. They are null before this call, so every
            // step below must come after it.
            l_content = FXUtil.loadFXML(this).<Node>getRoot();
        }
        catch (IOException e)
        {
            LOG.log(Level.SEVERE, "Unable to load FXML for MacroEditorDialog!", e);
            // createContent cannot throw a checked exception, so the IOException is wrapped after
            // logging.
            throw new RuntimeException("Unable to load FXML for MacroEditorDialog!", e);
        }

        macronameTextField.setPromptText(RES.getString("macroeditor.macroname.placeholder"));
        macronameTextField.textProperty().bindBidirectional(m_model.macroNameProperty());

        macroformatComboBox.getItems().addAll(m_model.getAvailableMacroFormatsUnmodifiable());
        macroformatComboBox.setCellFactory(new Callback<ListView<MacroFormat>, ListCell<MacroFormat>>()
        {

            @Override
            public ListCell<MacroFormat> call(ListView<MacroFormat> param)
            {
                return new ListCell<MacroFormat>()
                {
                    @Override
                    protected void updateItem(MacroFormat item, boolean empty)
                    {
                        super.updateItem(item, empty);

                        if (empty || item == null)
                        {
                            setText(null);
                        }
                        else
                        {
                            if (item.equals(MacroFormat.MACRO))
                            {
                                // The MACRO entry gets the recommendation text; all other formats
                                // show their enum name.
                                setText(RES.getMessage("macroeditor.recommendedformat", item.name()));
                            }
                            else
                            {
                                setText(item.name());
                            }
                        }
                    }

                };
            }
        });
        // Selection must happen before the binding below. Binding first would push the still-empty
        // selection (null) into the model and lose the macro's format.
        macroformatComboBox.getSelectionModel().select(m_model.getMacroFormat());

        // Unidirectional binding to model
        m_model.macroFormatProperty().bind(macroformatComboBox.getSelectionModel().selectedItemProperty());

        // Holds CLEAR for "no key", the current shortcut, and only the function keys no other
        // macro in the profile uses.
        macroshortcutComboBox.getItems().setAll(m_model.getAvailableShortcutsUnmodifiable());
        // Selected before binding, for the same reason as the format: the model value would
        // otherwise be overwritten with null.
        macroshortcutComboBox.getSelectionModel().select(m_model.getMacroShortcut());

        // Unidirectional binding to model
        m_model.macroShortcutProperty().bind(macroshortcutComboBox.getSelectionModel().selectedItemProperty());

        macroshortcutComboBox.setConverter(new StringConverter<KeyCode>()
        {

            @Override
            public String toString(KeyCode keyCode)
            {
                // CLEAR stands for "no key" and gets a localized label instead of its key name.
                if (keyCode == KeyCode.CLEAR)
                {
                    return RES.getString("macroeditor.shortcut.choice.nokey.name");
                }
                else
                {
                    return keyCode.getName();
                }
            }

            @Override
            public KeyCode fromString(String string)
            {
                // Only toString is used to display entries; text converted back always yields
                // null.
                return null;
            }

        });

        // Text is set before binding, otherwise the empty text area would overwrite the model
        // content.
        macrocontentTextArea.setText(m_model.getMacroContent());
        m_model.macroContentProperty().bind(macrocontentTextArea.textProperty());

        // The dialog's valid state follows the model, which re-checks on name, format and content
        // changes.
        this.validProperty().bind(m_model.validProperty());

        return l_content;
    }

    @Override
    protected void loadData()
    {
        macronameTextField.requestFocus();

    }

    @Override
    protected boolean applyChanges()
    {
        return m_model.applyChanges();
    }

    @Override
    public DialogOption showModal()
    {
        // Auto-detect Opening mode and add macro to the profile or update macro
        if (m_model.getOpeningMode() == OpeningMode.NEW)
        {
            return showModal(m_model.getProfile()::addMacro);
        }
        else
        {
            return showModal(m_model.getProfile()::updateMacro);
        }
    }

    /**
     * Shows the modal macro editor dialog and passes the macro to the consumer only if the user pressed the "ok" button.
     *                 
     * @param consumer
     *                 Consumer receiving the macro, for instance a method of the underlying macro profile.
     *                 
     * @return Internal positive or negative option.                         
     */
    public DialogOption showModal(Consumer<Macro> consumer)
    {
        DialogOption l_option = super.showModal();

        // The consumer runs only for OK; any other option leaves the profile untouched by this
        // method.
        if (l_option == DialogOption.OK)
        {
            consumer.accept(m_model.getMacro());
        }

        return l_option;
    }

}
