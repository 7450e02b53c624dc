package de.galrivio.sopas.terminalfx.internal.view.sourcepanel.commands;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfile;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.macroeditor.MacroProfileEditorDialog;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Toolbar for the commands source panel.
 */
public class CommandsSourcePanelToolBar extends AnchorPane implements Initializable
{
    /** The logger */
    private static final Logger               LOG      = Logger.getLogger(CommandsSourcePanel.class.getName());

    /** UI: The combo box with the macro profiles */
    @FXML
    private ComboBox<MacroProfile>            cmbxMacroProfiles;
    /** UI: The button to delete the selected Macro profile */
    @FXML
    private Button                            btnDeleteProfile;

    /** Model of the source panel */
    private final CommandsSourcePanelModel    m_model;
    /** All items for the context menu */
    private final ObservableList<MenuItem>    m_contextMenu;

    /**
     * Creates the toolbar for the given model and loads its FXML.
     * 
     * @param model Model of the source panel
     */
    public CommandsSourcePanelToolBar(final CommandsSourcePanelModel model)
    {
        // Initialize members
        m_contextMenu = FXCollections.observableArrayList();
        // Both fields are set before the FXML is loaded because initialize, the FXML controller
        // callback, reads m_model and fills m_contextMenu.
        this.m_model = model;
        // Load the FXML
        try
        {
            FXUtil.loadFXML(this, this);
        }
        catch (final IOException a_ioe)
        {
            // The failure is logged and rethrown unchecked, so construction fails and no toolbar
            // without controls is ever returned.
            LOG.log(Level.SEVERE, "Unable to load FXML for CommandsSourcePanelToolBar!", a_ioe);
            throw new RuntimeException("Unable to load FXML for CommandsSourcePanelToolBar!", a_ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final URL location, final ResourceBundle resources)
    {
        // Bind the delete button to the macro profile deletable property
        btnDeleteProfile.disableProperty().bind(m_model.selectedMacroProfileDeletableProperty().not());

        // Connect the selected item of the combobox with the macro profiles with the selected macro profile model
        // property
        cmbxMacroProfiles.getSelectionModel().select(m_model.getSelectedMacroProfile());
        cmbxMacroProfiles.setItems(m_model.getMacroProfilesUnmodifiable());
        // These two listeners keep the combo and the model in step both ways; the combo's selected
        // item fires only on an actual change, which stops the echo from looping.
        m_model.selectedMacroProfileProperty().addListener(
            (observable, oldProfile, newProfile) -> cmbxMacroProfiles.getSelectionModel().select(newProfile));
        cmbxMacroProfiles.getSelectionModel().selectedItemProperty()
            .addListener((observable, oldProfile, newProfile) -> m_model.setSelectedMacroProfile(newProfile));

        // Set the string converter for the macroprofile combobox
        cmbxMacroProfiles.setConverter(new StringConverter<MacroProfile>()
        {
            // Profiles appear in the combo's button by their label.
            @Override
            public String toString(final MacroProfile object)
            {
                // Macro profiles shall be shown by its labels in the combo box
                return object.getLabel();
            }

            @Override
            public MacroProfile fromString(final String string)
            {
                // Text is never turned back into a profile, so this converter only serves display.
                return null;
            }
        });

        // Set the cell factory for the macroprofile combobox
        cmbxMacroProfiles.setCellFactory(new Callback<ListView<MacroProfile>, ListCell<MacroProfile>>()
        {
            @Override
            public ListCell<MacroProfile> call(final ListView<MacroProfile> param)
            {
                final ListCell<MacroProfile> cell = new ListCell<MacroProfile>()
                {
                    @Override
                    public void updateItem(final MacroProfile item, final boolean empty)
                    {
                        super.updateItem(item, empty);

                        // A bound text property cannot be set, so the binding from a previous item
                        // is removed before clearing the text.
                        if (empty || item == null)
                        {
                            textProperty().unbind();
                            setText(null);
                            setGraphic(null);
                        }
                        else
                        {
                            // Binding to the label keeps the list entry current when a profile is
                            // renamed; binding again on cell reuse replaces the old binding.
                            textProperty().bind(item.labelProperty());
                            setGraphic(null);
                        }
                    }
                };
                return cell;
            }
        });

        // Create the context menu
        // New macro profile
        final MenuItem createProfileMenuItem = new MenuItem(
            resources.getString("macroprofile.btn.new.tooltip"),
            new ImageView(new Image(getClass().getResourceAsStream("document_plain_16x16.png"))));
        // Fixed ids let CSS and node lookups find each menu item.
        createProfileMenuItem.setId("menuItemCreateProfile");
        createProfileMenuItem.setOnAction(event -> onCreateProfile(event));

        // Edit a macro profile
        final MenuItem editProfileMenuItem = new MenuItem(resources.getString("macroprofile.btn.edit.tooltip"),
            new ImageView(new Image(getClass().getResourceAsStream("document_edit_16x16.png"))));
        editProfileMenuItem.setId("menuItemEditProfile");
        editProfileMenuItem.setOnAction(event -> onEditProfile(event));

        // Import a macro profile
        final MenuItem importProfileMenuItem = new MenuItem(resources.getString("macroprofile.btn.import.tooltip"),
            new ImageView(new Image(getClass().getResourceAsStream("document_into_16x16.png"))));
        importProfileMenuItem.setId("menuItemImportProfile");
        importProfileMenuItem.setOnAction(event -> onImportProfile(event));

        // Export a macro profile
        final MenuItem exportProfileMenuItem = new MenuItem(resources.getString("macroprofile.btn.export.tooltip"),
            new ImageView(new Image(getClass().getResourceAsStream("document_out_16x16.png"))));
        exportProfileMenuItem.setId("menuItemExportProfile");
        exportProfileMenuItem.setOnAction(event -> onExportProfile(event));

        // Delete a macro profile
        final MenuItem deleteProfileMenuItem = new MenuItem(resources.getString("macroprofile.btn.delete.tooltip"),
            new ImageView(new Image(getClass().getResourceAsStream("garbage_16x16.png"))));
        deleteProfileMenuItem.setId("menuItemDeleteProfile");
        deleteProfileMenuItem.setOnAction(event -> onDeleteProfile(event));
        // The delete item shares the delete button's rule: it is enabled only while the selected
        // profile is deletable.
        deleteProfileMenuItem.disableProperty().bind(m_model.selectedMacroProfileDeletableProperty().not());

        // Add the MenuItems to the List of MenuItems provided by this class.
        m_contextMenu.addAll(createProfileMenuItem, editProfileMenuItem, importProfileMenuItem,
            exportProfileMenuItem, deleteProfileMenuItem);
    }

    /**
     * Gets an unmodifiable view of the context menu.
     * 
     * @return The unmodifiable view of the context menu.
     */
    public List<MenuItem> getContextMenuUnmodifiable()
    {
        // Callers cannot add or remove items through this view, but it reflects the backing list,
        // which stays empty until initialize has run.
        return Collections.unmodifiableList(m_contextMenu);
    }

    /**
     * Reacts on the button "create (a new) macro profile".
     * This method will open the MacroProfileEditor in order to create a new {@link MacroProfile}.
     * The created {@link MacroProfile} is handed to the model.
     * 
     * @param event Not used
     */
    @FXML
    public void onCreateProfile(final ActionEvent event)
    {
        // The toolbar must already be shown in a window, since that window owns the dialog; the
        // model receives the new profile through the callback.
        final MacroProfileEditorDialog dialog = new MacroProfileEditorDialog(getScene().getWindow(),
            m_model.createMacroProfileEditorModel());
        dialog.showModal(m_model::createMacroProfile);
    }

    /**
     * Reacts on the button "edit the selected macro profile".
     * This method will open the MacroProfileEditor in order to update a {@link MacroProfile}
     * that were selected in the combobox {@link CommandsSourcePanelToolBar#cmbxMacroProfiles}.
     * 
     * @param event Not used
     */
    @FXML
    public void onEditProfile(final ActionEvent event)
    {
        // the index of the currently selected macro profile.
        final int oldIndex = cmbxMacroProfiles.getSelectionModel().getSelectedIndex();

        final MacroProfileEditorDialog dialog = new MacroProfileEditorDialog(getScene().getWindow(),
            m_model.getSelectedMacroProfile(), new SimpleBooleanProperty(false));
        // The edit goes to the model through the callback; the result only decides whether the
        // selection is refreshed.
        final DialogOption result = dialog.showModal(m_model::updateMacroProfile);

        // The macro profile was only edited when okay was clicked
        if (result == DialogOption.OK)
        {
            // clear the selection and reselect the correct entry
            Platform.runLater(() -> cmbxMacroProfiles.getSelectionModel().clearSelection());
            // Both tasks run in queue order, so the clear always comes before the reselect. The
            // clear sends null to the model through the selection listener, and the reselect sends
            // the edited profile back. For example, with index 2 selected, the selection goes 2,
            // none, then 2. With nothing selected the index is -1, and nothing ends up selected.
            Platform.runLater(() -> cmbxMacroProfiles.getSelectionModel().select(oldIndex));
        }
    }

    /**
     * Reacts on the button "delete currently selected profile".
     * This method will delete the currently (delete-button was clicked) selected profile
     * from the {@link CommandsSourcePanelToolBar#cmbxMacroProfiles} combobox.
     * 
     * @param event Not used
     */
    @FXML
    public void onDeleteProfile(final ActionEvent event)
    {
        // Confirmation and deletion are left to the model; messages are shown over this toolbar's
        // window.
        m_model.deleteMacroProfile(new FXMessageBoxHandler(getScene().getWindow()));
    }

    /**
     * Reacts on the button "import a macro profile".
     * The file to import is chosen by the user.
     * 
     * @param event Not used
     */
    @FXML
    public void onImportProfile(final ActionEvent event)
    {
        // Both the file chooser and the messages are owned by this toolbar's window.
        m_model.importProfile(
            new FXFileSelectionHandler(getScene().getWindow()),
            new FXMessageBoxHandler(getScene().getWindow()));
    }
    
    
    /**
     * Reacts on the button "export a macro profile".
     * The target file is chosen by the user.
     * 
     * @param event Not used
     */
    @FXML
    public void onExportProfile(ActionEvent event)
    {
        m_model.exportProfile(
            new FXFileSelectionHandler(getScene().getWindow()),
            new FXMessageBoxHandler(getScene().getWindow()));
    }
}
