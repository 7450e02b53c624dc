/*
 * Shows the macros of the currently selected macro profile in a JavaFX list and lets the user
 * play, pause, stop, create, edit, delete, import and export them. The constructor loads the
 * FXML-injected controls and adds a toolbar and context menu built on the same model. It binds
 * each button's disabled state to model properties or to the list selection, and each menu item
 * copies its button's state. Handlers pass the current selection to CommandsSourcePanelModel,
 * which does the work, and they open dialogs owned by the panel's window. A failed telegram send
 * reaches the panel through the model's halt reason and is shown as a modal error box.
 */
package de.galrivio.sopas.terminalfx.internal.view.sourcepanel.commands;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.OrderedMultipleSelectionModel;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.macro.player.IMacroPlayer;
import de.galrivio.sopas.terminalfx.internal.macro.player.ISendTelegramResult;
import de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepository;
import de.galrivio.sopas.terminalfx.internal.view.common.TerminalPanel;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.macroeditor.MacroEditorDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseButton;

@SuppressWarnings("WeakerAccess")
public class CommandsSourcePanel extends TerminalPanel {

    private static final Logger LOG = Logger.getLogger(CommandsSourcePanelModel.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CommandsSourcePanel.class);

    private static final String ID = "commands-panel";

    //<editor-fold desc="fxml properties">
    @FXML
    private ListView<Macro> macroList;
    @FXML
    private Button btnPlay;
    @FXML
    private MenuItem menuItemPlay;
    @FXML
    private Button btnPause;
    @FXML
    private MenuItem menuItemPause;
    @FXML
    private Button btnStop;
    @FXML
    private MenuItem menuItemStop;
    @FXML
    private Button btnDelete;
    @FXML
    private MenuItem menuItemDelete;
    @FXML
    private Button btnEdit;
    @FXML
    private MenuItem menuItemEdit;
    @FXML
    private Button btnExport;
    @FXML
    private MenuItem menuItemExport;
    //</editor-fold>

    //<editor-fold desc="member">
    private final CommandsSourcePanelModel m_model;
    /**
     * Kept in a field because the model only receives a WeakChangeListener wrapping it, so this
     * strong reference keeps the listener alive for as long as the panel exists.
     */
    private final ChangeListener<ISendTelegramResult> m_haltReasonChangedListener;
    //</editor-fold>

    public CommandsSourcePanel(final IMacroProfileRepository macroProfileRepository, final IMacroPlayer player, final ITerminalSettings terminalSettings) {
        this(new CommandsSourcePanelModel(macroProfileRepository, player, terminalSettings));
    }

    public CommandsSourcePanel(CommandsSourcePanelModel model) {
        super(ID, RES.getString("commandspanel.title"));
        m_model = model;
        try {
            // The @FXML fields are only filled after this call, so every later line that touches
            // them depends on it. A load failure is logged and rethrown unchecked, which aborts
            // construction.
            FXUtil.loadFXML(this, this);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Unable to load fxml for CommandsSourcePanel!", e);
            throw new RuntimeException(e);
        }

        CommandsSourcePanelToolBar l_toolBar = new CommandsSourcePanelToolBar(model);
        setToolBar(l_toolBar);
        setContextMenu(l_toolBar.getContextMenuUnmodifiable());

        // create SelectionModel to keep the selection order!
        macroList.setSelectionModel(new OrderedMultipleSelectionModel<>(m_model.getMacrosUnmodifiable()));
        // The ordered model wraps the same unmodifiable list that is then set as the items, so
        // play and export receive macros in the order they were clicked rather than in list order.
        macroList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        macroList.setItems(m_model.getMacrosUnmodifiable());
        macroList.setCellFactory(l_list -> new MacroListCell());

        // Platform.runLater puts the clearing on the FX application thread after the current
        // change has been handled, even when the profile change is fired from another thread.
        m_model.selectedMacroProfileProperty().addListener((observable, oldProfile, newProfile) -> Platform.runLater(() -> macroList.getSelectionModel().clearSelection()));

        // bind enable / disable of buttons and menu-items
        btnPlay.disableProperty().bind(m_model.playableProperty().not());
        menuItemPlay.disableProperty().bind(btnPlay.disabledProperty());
        btnPause.disableProperty().bind(m_model.playingProperty().not());
        menuItemPause.disableProperty().bind(btnPause.disabledProperty());
        // Stop is disabled only when the player is neither playing nor paused. For example, with
        // playing=false and paused=true the expression is true AND false, which is false, so Stop
        // stays enabled.
        btnStop.disableProperty().bind(m_model.playingProperty().not().and(m_model.pausedProperty().not()));
        menuItemStop.disableProperty().bind(btnStop.disabledProperty());
        // The binding depends on the selected-items list, so it is recomputed on every selection
        // change. With two macros selected the size is 2, which is not 1, so Edit is disabled.
        btnEdit.disableProperty().bind(Bindings.createBooleanBinding(() -> macroList.getSelectionModel().getSelectedItems().size() != 1,
                macroList.getSelectionModel().getSelectedItems()));
        menuItemEdit.disableProperty().bind(btnEdit.disabledProperty());
        // Delete, and Export below, need at least one selected macro.
        btnDelete.disableProperty().bind(Bindings.isEmpty(macroList.getSelectionModel().getSelectedItems()));
        menuItemDelete.disableProperty().bind(btnDelete.disabledProperty());
        btnExport.disableProperty().bind(Bindings.isEmpty(macroList.getSelectionModel().getSelectedItems()));
        menuItemExport.disableProperty().bind(btnExport.disabledProperty());

        // listen on model.haltReason
        m_haltReasonChangedListener = new ChangeListener<ISendTelegramResult>() {
            @Override
            public void changed(ObservableValue<? extends ISendTelegramResult> observable, ISendTelegramResult oldValue, ISendTelegramResult newValue) {
                // A null value means the halt reason was cleared, so no dialog is shown. Otherwise
                // the error text goes into the message and the cause into the details.
                if (newValue != null) {
                    // Show error to user!
                    FXUtil.runLaterAndWait(() -> MessageBox.ErrorBuilder.create()
                            .owner(getScene().getWindow())
                            .dialogTitle(RES.getString("playmacro.dlgtitle"))
                            .title(RES.getString("playmacro.sendtelegramresult.error.title"))
                            .message(RES.getMessage("playmacro.sendtelegramresult.error.message", newValue.getErrorMessage()))
                            .details(newValue.getCause())
                            .build()
                            .showModal());
                }
            }
        };
        // The weak wrapper keeps the model from holding the panel in memory, while
        // m_haltReasonChangedListener holds the real listener.
        m_model.haltReasonProperty().addListener(new WeakChangeListener<>(m_haltReasonChangedListener));
    }


    public void selectMacro(Macro macro) {
        // Clearing first makes the given macro the only selected item, instead of adding it to an
        // existing multi-selection.
        macroList.getSelectionModel().clearSelection();
        macroList.getSelectionModel().select(macro);
    }

    @FXML
    public void onPlay(ActionEvent event) {
        // Passes the live selected-items list, in the order in which the macros were selected.
        m_model.playMacroPlayer(macroList.getSelectionModel().getSelectedItems());
    }

    @FXML
    public void onPause(ActionEvent event) {
        m_model.pauseMacroPlayer();
    }

    @FXML
    public void onStop(ActionEvent event) {
        m_model.stopMacroPlayer();
    }

    @FXML
    public void onNew(ActionEvent event) {
        // The editor is opened without a macro, for the selected profile. The selection is cleared
        // later, and only when the dialog returns OK.
        DialogOption l_createNewMacro = new MacroEditorDialog(getScene().getWindow(), m_model.getSelectedMacroProfile()).showModal();
        if (l_createNewMacro.equals(DialogOption.OK)) {
            Platform.runLater(macroList.getSelectionModel()::clearSelection);
        }
    }

    @FXML
    public void onEdit(ActionEvent event) {
        // Matches the Edit button binding: nothing happens unless exactly one macro is selected.
        if (macroList.getSelectionModel().getSelectedItems().size() == 1) {
            new MacroEditorDialog(getScene().getWindow(), m_model.getSelectedMacroProfile(), macroList.getSelectionModel().getSelectedItems().get(0)).showModal();
        }
    }

    @FXML
    public void onDelete(ActionEvent event) {
        // The selection is copied into a new list first, so removing macros from the model cannot
        // change the list while the model is reading it. The selection is cleared only when at
        // least one macro was actually deleted.
        int l_deleted = m_model.deleteMarcos(new ArrayList<>(macroList.getSelectionModel().getSelectedItems()), new FXMessageBoxHandler(getScene().getWindow()));
        if (l_deleted > 0) {
            Platform.runLater(macroList.getSelectionModel()::clearSelection);
        }
    }

    @FXML
    public void onImport(ActionEvent event) {
        // Import ignores the selection. The file choice and any messages go through handlers owned
        // by this panel's window.
        m_model.importMacros(new FXFileSelectionHandler(getScene().getWindow()), new FXMessageBoxHandler(getScene().getWindow()));
    }

    @FXML
    public void onExport(ActionEvent event) {
        m_model.exportMacros(macroList.getSelectionModel().getSelectedItems(), new FXFileSelectionHandler(getScene().getWindow()), new FXMessageBoxHandler(getScene().getWindow()));
    }

    /**
     * Class MacroListCell
     * <p>
     * ListCell to be used in ListView of this panel.
     */
    private class MacroListCell extends ListCell<Macro> {

        @Override
        public void updateItem(final Macro item, boolean empty) {
            super.updateItem(item, empty);
            // Covers empty or reused cells. The text is unbound before setText, because a bound
            // property cannot be set directly. Removing the click handler stops an empty cell from
            // opening the editor for its former macro.
            if (empty || item == null) {
                textProperty().unbind();
                setText(null);
                setId(null);
                setGraphic(null);
                setOnMouseClicked(null);
            } else {
                // The id is the macro name with special CSS characters replaced. Binding the text
                // to macroLabelProperty lets label changes show up without refreshing the list.
                setId(FXUtil.replaceSpecialCSSCharacters(item.getName()));
                textProperty().bind(item.macroLabelProperty());
                setOnMouseClicked(event -> {
                    // Only a double click with the primary button opens the editor, and it opens
                    // it for this cell's macro in the selected profile.
                    if (event.getClickCount() == 2 && event.getButton() == MouseButton.PRIMARY) {
                        new MacroEditorDialog(getScene().getWindow(), m_model.getSelectedMacroProfile(), item).showModal();
                    }
                });
                setGraphic(null);
            }
        }
    }
}
