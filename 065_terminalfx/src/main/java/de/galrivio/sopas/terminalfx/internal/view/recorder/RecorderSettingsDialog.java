/*
 * Shows and edits recorder settings in an FXML-loaded dialog: the log file path, the timestamp
 * format and when a new log file is started. The path field binds bidirectionally to a
 * RecorderSettingsDialogModel, and two local properties mirror the model's timestamp and
 * file-change settings, which radio-button and time-field listeners rewrite. loadData pushes the
 * current settings back into the controls, formatting hours and minutes as HH:mm, and typed times
 * are parsed with that same format. The dialog is valid only while the model is valid and the
 * chosen file-change option has a parseable time, and applying passes the model handlers built on
 * the dialog's window.
 */
package de.galrivio.sopas.terminalfx.internal.view.recorder;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.common.FileChangeSetting;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;
import de.galrivio.sopas.terminalfx.internal.recorder.IRecorder;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.LogfileFileChooser;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Window;

/**
 * Dialog for configuring different recorder settings.
 *
 */
public class RecorderSettingsDialog extends Dialog {
    private static final Logger LOG = Logger.getLogger(RecorderSettingsDialog.class.getName());

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RecorderSettingsDialog.class);

    @FXML
    private TextField txtRecorderFilePath;
    @FXML
    private Button btnClear;
    @FXML
    private ToggleGroup timestampformatToggleGroup;
    @FXML
    private RadioButton longTimestampformat;
    @FXML
    private RadioButton shortTimestampformat;
    @FXML
    private RadioButton noneTimestampformat;
    @FXML
    private ToggleGroup startnewfileToggleGroup;
    @FXML
    private RadioButton neverStartnewfile;
    @FXML
    private RadioButton dailyatStartnewfile;
    @FXML
    private RadioButton eachStartnewfile;
    @FXML
    private TextField dailyatStartnewfileTxt;
    @FXML
    private TextField eachStartnewfileTxt;

    /**
     * Owns the settings being edited; the dialog only binds to its properties and calls apply on
     * it.
     */
    private final RecorderSettingsDialogModel m_model;
    /**
     * Shared by loadData to format a stored time and by parseTimeFormat to read typed text, so
     * display and input use the same hours-and-minutes pattern.
     */
    private final SimpleDateFormat m_dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Mirrors the model's timestamp setting once createContent binds it bidirectionally, so a
     * value set here by a radio listener reaches the model directly.
     */
    private final ObjectProperty<TimestampSetting> m_timeStampSetting = new SimpleObjectProperty<>(null);
    /**
     * Mirrors the model's file-change setting the same way; it changes only when a valid time
     * parses or the never option is chosen.
     */
    private final ObjectProperty<FileChangeSetting> m_fileChangeSetting = new SimpleObjectProperty<>(null);
    /**
     * True when the selected file-change option is usable; it joins the model's validity in the
     * dialog's valid property.
     */
    private final BooleanProperty m_fileChangeValidProperty = new SimpleBooleanProperty(false);

    /**
     * Creates a settings dialog for the given recorder.
     *
     * @param owner the owning window for this dialog
     * @param recorder the recorder which should be configured
     * @param settings the terminal settings
     */
    public RecorderSettingsDialog(Window owner, IRecorder recorder, ITerminalSettings settings) {
        // Builds a fresh model from the recorder and terminal settings, which reads the current
        // log file, timestamp and file-change settings.
        this(owner, new RecorderSettingsDialogModel(recorder, settings));
    }

    /**
     * Creates a settings dialog for the given model.
     *
     * @param owner the owning window for this dialog
     * @param model the dialog model
     */
    public RecorderSettingsDialog(Window owner, RecorderSettingsDialogModel model) {
        super(owner, true, false, RES.getString("title"), RES.getString("subtitle"));
        m_model = model;
    }

    @Override
    protected Node createContent() {
        Node content = null;
        try {
            // Every binding below uses the @FXML fields, so this load must come first.
            content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Unable to create RecorderSettingsDialog!", e);
            // createContent declares no checked exception, so a failed load is logged and rethrown
            // unchecked and the dialog cannot be built.
            throw new RuntimeException("Unable to create RecorderSettingsDialog!", e);
        }

        // disable Txt fields if not selected
        FXUtil.bindEnabled(dailyatStartnewfile.selectedProperty(), dailyatStartnewfileTxt);
        FXUtil.bindEnabled(eachStartnewfile.selectedProperty(), eachStartnewfileTxt);

        // bind logFile path to model
        txtRecorderFilePath.textProperty().bindBidirectional(m_model.logfileLocationProperty());
        txtRecorderFilePath.setCursor(Cursor.DEFAULT);
        // disable clear button when no logFile path set
        btnClear.disableProperty().bind(txtRecorderFilePath.textProperty().isEmpty());

        // binding TimestampFormat
        m_timeStampSetting.bindBidirectional(m_model.timeStampSettingProperty());
        // Each listener runs on any change of its button's selection and stores that button's
        // format, whatever the new value is.
        longTimestampformat.selectedProperty().addListener((o, oldValue, newValue) -> {
            m_timeStampSetting.set(TimestampSetting.LONG);
        });
        shortTimestampformat.selectedProperty().addListener((o, oldValue, newValue) -> {
            m_timeStampSetting.set(TimestampSetting.SHORT);
        });
        noneTimestampformat.selectedProperty().addListener((o, oldValue, newValue) -> {
            m_timeStampSetting.set(TimestampSetting.NONE);
        });

        // binding startnewfile
        m_fileChangeSetting.bindBidirectional(m_model.fileChangeSettingProperty());
        // Choosing never needs no time, so the setting is replaced at once without reading either
        // text field.
        neverStartnewfile.selectedProperty().addListener(
                        (o, oldValue, newValue) -> m_fileChangeSetting.set(FileChangeSetting.createNoFileChange()));

        // Edits to a time field, or selecting its option, rebuild the daily or interval setting;
        // the text is ignored unless it parses.
        dailyatStartnewfile.selectedProperty().addListener((o, oldValue, newValue) -> {
            // Only a newly selected option rebuilds the setting from its field's current text;
            // deselection is ignored.
            if (newValue) {
                handleFileChangeFormatChanged(dailyatStartnewfileTxt.textProperty(), null, dailyatStartnewfileTxt.getText());
            }
        });
        eachStartnewfile.selectedProperty().addListener((o, oldValue, newValue) -> {
            if (newValue) {
                handleFileChangeFormatChanged(eachStartnewfileTxt.textProperty(), null, eachStartnewfileTxt.getText());
            }
        });
        dailyatStartnewfileTxt.textProperty().addListener(
                        (observable, oldText, newText) -> handleFileChangeFormatChanged(observable, oldText, newText));
        eachStartnewfileTxt.textProperty().addListener(
                        (observable, oldText, newText) -> handleFileChangeFormatChanged(observable, oldText, newText));

        // Recomputed whenever the selected toggle or either time text changes; for example with
        // daily chosen and text "8:" the parse fails and this is false, and with no toggle
        // selected it is false too.
        m_fileChangeValidProperty.bind(
                        Bindings.createBooleanBinding(() -> {
                            if (neverStartnewfile.isSelected()) {
                                return true;
                            }
                            if (dailyatStartnewfile.isSelected()) {
                                return isValidFormat(dailyatStartnewfileTxt.getText());
                            }
                            if (eachStartnewfile.isSelected()) {
                                return isValidFormat(eachStartnewfileTxt.getText());
                            }

                            return false;
                        }, startnewfileToggleGroup.selectedToggleProperty(),
                        dailyatStartnewfileTxt.textProperty(), eachStartnewfileTxt.textProperty()
                                        ));

        // bind valid property
        validProperty().bind(m_model.validProperty().and(m_fileChangeValidProperty));

        return content;
    }

    /**
     * Requires both mirrored settings to hold values, since a switch on a null enum and getMode on
     * null both throw; they are filled from the model by the bindings in createContent.
     */
    @Override
    protected void loadData() {
        // set TimestampSetting
        switch (m_timeStampSetting.get()) {
        case LONG:
            longTimestampformat.setSelected(true);
            break;
        case SHORT:
            shortTimestampformat.setSelected(true);
            break;
        case NONE:
            noneTimestampformat.setSelected(true);
            break;
        default:
            break;
        }

        // set FileChangeSetting
        FileChangeSetting.Mode mode = m_fileChangeSetting.get().getMode();
        if (mode.equals(FileChangeSetting.Mode.NEVER)) {
            neverStartnewfile.setSelected(true);
        } else {
            // Only hour and minute matter because the output pattern is HH:mm; for example 7 hours
            // and 5 minutes format as "07:05".
            Calendar calendar = Calendar.getInstance();
            calendar.set(0, 0, 0,
                    m_fileChangeSetting.get().getHours(),
                    m_fileChangeSetting.get().getMinutes(), 0);
            String formattedSettingsText = m_dateFormat.format(calendar.getTime());
            // The option is selected before the text is set, so the text listener then sees that
            // option selected and rebuilds a daily or interval setting from the formatted time.
            if (mode.equals(FileChangeSetting.Mode.DAILY)) {
                dailyatStartnewfile.setSelected(true);
                dailyatStartnewfileTxt.setText(formattedSettingsText);
            } else if (mode.equals(FileChangeSetting.Mode.EVERY)) {
                eachStartnewfile.setSelected(true);
                eachStartnewfileTxt.setText(formattedSettingsText);
            }
        }
    }

    /**
     * Returns if the given string matches the format set in m_dateFormat.
     *
     * @param text the text to test
     * @return indicates if the time format of the text is valid
     */
    private boolean isValidFormat(String text) {
        // Null or empty text is invalid; otherwise the text is valid exactly when parseTimeFormat
        // does not throw.
        if (text != null && !text.isEmpty()) {
            try {
                parseTimeFormat(text);
                return true;
            } catch (ParseException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Parses a given string to an array containing hours and minutes.
     *
     * @param text the string to parse
     * @return an array containing hours and minutes
     * @throws ParseException thrown if string can't be parsed to a date
     */
    private int[] parseTimeFormat(String text) throws ParseException {
        // Only the first two slots are filled, so the third stays 0; for example "18:45" yields
        // {18, 45, 0}.
        final int[] parsedTime = new int[3];

        Date date = m_dateFormat.parse(text);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The parsed date is read back through a Calendar in the default time zone, the same zone
        // the parse used, so the typed hour comes back unchanged.
        parsedTime[0] = calendar.get(Calendar.HOUR_OF_DAY);
        parsedTime[1] = calendar.get(Calendar.MINUTE);

        return parsedTime;
    }

    /**
     * Method is called to handle changes of the text of selected toggle button.
     *
     * @param observable the observable that changed
     * @param oldText the old text of the observable
     * @param newText the new text of the observable
     */
    private void handleFileChangeFormatChanged(ObservableValue<? extends String> observable, String oldText, String newText) {
        // The observable is not consulted: the kind of setting comes from whichever option is
        // selected, and empty or unparseable text leaves the current setting as it is.
        if (newText != null && !newText.isEmpty()) {
            try {
                int[] time = parseTimeFormat(newText);
                if (dailyatStartnewfile.isSelected()) {
                    // For example "07:30" with daily selected becomes createDailyFileChange(7, 30,
                    // 0).
                    m_fileChangeSetting.set(FileChangeSetting.createDailyFileChange(time[0], time[1], time[2]));
                } else if (eachStartnewfile.isSelected()) {
                    m_fileChangeSetting.set(FileChangeSetting.createIntervalFileChange(time[0], time[1], time[2]));
                }
            } catch (ParseException e) {
                // Do nothing
            }

        }
    }

    @Override
    protected boolean applyChanges() {
        // Both handlers are tied to the window this dialog is shown in; the model's result tells
        // whether the dialog may close.
        return m_model.apply(new FXFileSelectionHandler(getScene().getWindow()),
                             new FXMessageBoxHandler(getScene().getWindow()));
    }

    @FXML
    public void onClearAction(ActionEvent event) {
        // A null path flows to the model through the binding, which treats null or empty as no log
        // file, and the clear button then disables because the text counts as empty.
        txtRecorderFilePath.setText(null);
    }

    @FXML
    public void onBrowseAction(ActionEvent event) {
        FileChooser fileChooser = new LogfileFileChooser();

        // restore old logfile path if possible
        if (txtRecorderFilePath.getText() != null && !txtRecorderFilePath.getText().isEmpty()) {
            try {
                // A typed path that does not form a valid Path throws here; the catch below logs
                // it at FINE and the chooser falls back to the stored folder.
                Path initialPath = Paths.get(txtRecorderFilePath.getText());
                Path initialDir = initialPath.getParent();
                Path initialFile = initialPath.getFileName();
                // The folder is preselected only if it exists as a directory, and the file name
                // only if the full path already exists.
                if (initialDir != null && Files.exists(initialDir) && Files.isDirectory(initialDir)) {
                    fileChooser.setInitialDirectory(initialDir.toFile());
                    if (initialFile != null && Files.exists(initialPath)) {
                        fileChooser.setInitialFileName(initialFile.toFile().getName());
                    }
                }
            } catch (Exception e) {
                LOG.log(Level.FINE, "Failed to set initial directory and file for fileChooser: " + e.getMessage());
            }
        }

        // restore old folder if possible
        if (fileChooser.getInitialDirectory() == null) {
            // Runs when the text was empty, invalid or pointed into a missing folder.
            fileChooser.setInitialDirectory(m_model.getInitialFileChooserLocation().toFile());
        }

        // A null result means the user cancelled, which leaves the path and stored folder
        // unchanged.
        File definedRecFile = fileChooser.showSaveDialog(getScene().getWindow());
        if (definedRecFile != null) {
            txtRecorderFilePath.setText(definedRecFile.getPath());
            // The model stores the parent folder of the chosen file, so the next browse starts
            // there.
            m_model.setInitialFileChooserLocation(definedRecFile.toPath());
            // Queued on the FX thread so the caret moves to the end of the new path after the
            // current event is done, keeping the file name in view.
            Platform.runLater(() -> txtRecorderFilePath.positionCaret(txtRecorderFilePath.getText().length()));
        }
    }

}
