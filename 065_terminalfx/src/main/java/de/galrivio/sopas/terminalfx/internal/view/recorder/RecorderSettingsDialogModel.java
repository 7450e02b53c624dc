package de.galrivio.sopas.terminalfx.internal.view.recorder;

import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.common.FileChangeSetting;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;
import de.galrivio.sopas.terminalfx.internal.recorder.IRecorder;
import de.galrivio.sopas.terminalfx.internal.recorder.RecorderSettings;
import de.galrivio.sopas.terminalfx.internal.view.common.MessageBoxUtils;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContentUtils;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageOption;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Model for {@link RecorderSettingsDialog}. It contains the logic and data to show and apply recorder settings.
 *
 */
public class RecorderSettingsDialogModel {
    private static final Logger LOG = Logger.getLogger(RecorderSettingsDialogModel.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RecorderSettingsDialogModel.class);

    private final IRecorder m_recorder;
    private final ITerminalSettings m_terminalSettings;
    /**
     * Null means no recorder file; it is set from the recorder only when one exists.
     */
    private final StringProperty m_logfileLocationProperty = new SimpleStringProperty(null);
    private final BooleanProperty m_logFileLocationValidProperty = new SimpleBooleanProperty(false);
    private final ObjectProperty<TimestampSetting> m_timestampSettingProperty = new SimpleObjectProperty<>(null);
    private final ObjectProperty<FileChangeSetting> m_fileChangeSettingProperty = new SimpleObjectProperty<>(null);

    /**
     * Creates a recorder settings dialog model
     *
     * @param recorder the recorder which settings should be shown and modified
     * @param terminalSettings the settings of the terminal
     */
    public RecorderSettingsDialogModel(IRecorder recorder, ITerminalSettings terminalSettings) {
        m_recorder = recorder;
        m_terminalSettings = terminalSettings;

        if (recorder.hasRecorderFile()) {
            m_logfileLocationProperty.set(recorder.getRecorderFile().toString());
        }

        m_timestampSettingProperty.set(terminalSettings.getRecorderTimestampSetting());
        m_fileChangeSettingProperty.set(terminalSettings.getFileChangeSetting());

        // Revalidated on every change of the location text.
        m_logFileLocationValidProperty.bind(Bindings.createBooleanBinding(this::validateLogFileLocation,
                        m_logfileLocationProperty
                                        ));
    }

    /**
     * @return the {@link StringProperty} which contains the log file location
     */
    public StringProperty logfileLocationProperty() {
        return m_logfileLocationProperty;
    }

    /**
     * @return the log file location
     */
    public String getLogFileLocation() {
        return m_logfileLocationProperty.get();
    }

    /**
     * Sets the log file location
     *
     * @param location the location of the log file
     */
    public void setLogFileLocation(String location) {
        m_logfileLocationProperty.set(location);
    }

    /**
     * @return {@link ReadOnlyBooleanProperty} with the information of the log file location validation
     */
    public ReadOnlyBooleanProperty logFileLocationValidProperty() {
        return m_logFileLocationValidProperty;
    }

    /**
     * @return indicates that the log file location is valid
     */
    public boolean isLogFileLocationValid() {
        return m_logFileLocationValidProperty.get();
    }

    /**
     * Validates the log file location.
     *
     * @return true if the log file location is valid
     */
    private boolean validateLogFileLocation() {
        String logfileLocation = getLogFileLocation();
        if (logfileLocation != null && !logfileLocation.isEmpty()) {
            try {
                Path path = Paths.get(logfileLocation);
                Path file = path.getFileName();
                Path parent = path.getParent();
                // Valid only if the parent folder exists and the name ends in ".log" or ".txt",
                // case-sensitive. "C:\rec\a.log" passes when C:\rec exists; "a.log" (no parent)
                // and "C:\rec\a.LOG" fail.
                return parent != null
                                && (parent != null && Files.exists(parent) && Files.isDirectory(parent))
                                && file != null && (file.toString().endsWith(".log") || file.toString().endsWith(".txt"));
            } catch (InvalidPathException e) {
                // do nothing;
            }

            // Reached for a path string the platform cannot parse.
            return false;
        }

        // If logfile is null or empty, the log file will be deleted and one should be able to apply settings
        return true;
    }

    /**
     * @return {@link ObjectProperty} containing the timestamp setting
     */
    public ObjectProperty<TimestampSetting> timeStampSettingProperty() {
        return m_timestampSettingProperty;
    }

    /**
     * @return the timestamp setting
     */
    public TimestampSetting getTimeStampSetting() {
        return m_timestampSettingProperty.get();
    }

    /**
     * Sets the timestamp setting
     *
     * @param setting the timestamp setting which represents the format in which the timestamp should be recorded
     */
    public void setTimeStampSetting(TimestampSetting setting) {
        m_timestampSettingProperty.set(setting);
    }

    /**
     * @return {@link ObjectProperty} containing the file change settings
     */
    public ObjectProperty<FileChangeSetting> fileChangeSettingProperty() {
        return m_fileChangeSettingProperty;
    }

    /**
     * @return the file change setting which describes when the log file should be changed
     */
    public FileChangeSetting getFileChangeSetting() {
        return m_fileChangeSettingProperty.get();
    }

    /**
     * Sets the file change setting which describes when the log file should be changed
     *
     * @param setting file change setting
     */
    public void setFileChangeSetting(FileChangeSetting setting) {
        m_fileChangeSettingProperty.set(setting);
    }

    /**
     * @return {@link ReadOnlyBooleanProperty} with the information if the model is valid
     */
    public ReadOnlyBooleanProperty validProperty() {
        // Covers only the log file location; the dialog adds the file change check.
        return m_logFileLocationValidProperty;
    }

    /**
     * @return indicates that model data is valid
     */
    public boolean isValid() {
        return validProperty().get();
    }

    /**
     * Applies the changed made to the recorder. Initiates special handling when the recorder file should be
     * changed (e.g. saving old recorded data first).
     *
     * @param fileSelectionHandler the file selection handler which is needed if the log file should be saved first
     * @param messageBoxHandler the message box handler which is needed if an error or a question should be shown
     * @return indicates if the dialog should be closed
     */
    public boolean apply(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler messageBoxHandler) {
        // Invalid input leaves the recorder untouched and keeps the dialog open.
        if (isValid()) {
            if (getLogFileLocation() != null && !getLogFileLocation().isEmpty()) {
                boolean keepTemporaryRecorderFile = false;
                Path recorderFile = Paths.get(getLogFileLocation());
                // Path.equals compares the paths as given, so a new location triggers the switch
                // below, while the unchanged one skips it.
                if (!recorderFile.equals(m_recorder.getRecorderFile())) {
                    // Recorded data not yet saved is offered for saving before the recorder moves
                    // to the new file; the question has no cancel.
                    if (m_recorder.hasUnsavedDataRecords()) {
                        MessageOption saveOldRecords =
                                        messageBoxHandler.handleAndWait(MessageBoxUtils
                                                        .createSaveQuestion()
                                                        .hideCancel()
                                                        .build());
                        if (saveOldRecords == MessageOption.YES) {
                            Path saveFile = m_recorder.getSaveFile();
                            // With no save file on record the user picks one. Cancelling the
                            // chooser skips saving, but the switch still happens.
                            if (saveFile == null) {
                                File file =
                                                fileSelectionHandler
                                                                .handleSaveFile(FileChooserContentUtils
                                                                                .createSaveLogFileContent(m_terminalSettings.getLastOpenFileLocation()));
                                if (file != null) {
                                    saveFile = file.toPath();
                                    // Remembers the chosen folder as the next starting location.
                                    m_terminalSettings.setLastOpenFileLocation(file.getParent());
                                }
                            }

                            if (saveFile != null) {
                                try {
                                    m_recorder.save(saveFile);
                                } catch (IOException e) {
                                    if (m_recorder.hasSaveFile()) {
                                        messageBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                                                        .dialogTitle(RES.getString("errors.title"))
                                                        .title(RES.getString("errors.title"))
                                                        .message(RES.getString("errors.savefailedwithsavefile.message"))
                                                        .details(e).build());

                                        // With a known save file, a failed save aborts the apply:
                                        // no file switch and no settings change.
                                        return false;
                                    } else {
                                        messageBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                                                        .dialogTitle(RES.getString("errors.title"))
                                                        .title(RES.getString("errors.title"))
                                                        .message(RES.getMessage("errors.savefailedwithnosavefile.message",
                                                                        m_recorder.getRecorderFile().toString()))
                                                        .details(e).build());

                                        // Without a save file the switch goes on, but the recorder
                                        // is told to keep its temporary file.
                                        keepTemporaryRecorderFile = true;
                                    }
                                }
                            }
                        }
                    }

                    try {
                        // Any existing file at the new location is replaced by an empty one.
                        Files.deleteIfExists(recorderFile);
                        Files.createFile(recorderFile);
                        m_recorder.setRecorderFile(recorderFile, keepTemporaryRecorderFile);
                    } catch (IOException e) {
                        // On failure the old recorder file stays active, yet the remaining
                        // settings below are still applied.
                        LOG.log(Level.WARNING, "Failed to create recorder file! Keeping old recorder file active!", e);
                        messageBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                                        .dialogTitle(RES.getString("errors.title"))
                                        .title(RES.getString("errors.title"))
                                        .message(RES.getString("errors.creationrecorderfilefailed"))
                                        .details(e).build());
                    }
                }
            } else {
                if (m_recorder.hasRecorderFile()) {
                    // An empty location detaches the current recorder file.
                    m_recorder.setRecorderFile(null, false);
                }
            }

            m_terminalSettings.setFileChangeSetting(getFileChangeSetting());
            m_terminalSettings.setRecorderTimestampSettings(getTimeStampSetting());

            // Built from the terminal settings, so it must follow the two setters above to pick up
            // the new values.
            m_recorder.setRecorderSettings(new RecorderSettings(m_terminalSettings));

            // True closes the dialog.
            return true;
        }

        return false;
    }

    /**
     * @return the location of the file chooser in which the log file location can be chosen
     */
    public Path getInitialFileChooserLocation() {
        return m_terminalSettings.getLastOpenFileLocation();
    }

    /**
     * Sets the location of the file chooser in which the log file location can be chosen
     *
     * @param location the location of the file chooser, taken from the selected file
     */
    public void setInitialFileChooserLocation(Path location) {
        // Stores the folder, not the file: "C:\logs\run.log" stores "C:\logs". A bare name with no
        // parent leaves the stored folder unchanged.
        Path fileLocation = location.getParent();
        if (fileLocation != null) {
            m_terminalSettings.setLastOpenFileLocation(fileLocation.toString());
        }
    }
}
