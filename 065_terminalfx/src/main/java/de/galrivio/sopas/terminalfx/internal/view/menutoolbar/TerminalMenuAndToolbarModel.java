package de.galrivio.sopas.terminalfx.internal.view.menutoolbar;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.api.ITerminal;
import de.galrivio.sopas.terminalfx.api.ITerminalConnection;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileFormats;
import de.galrivio.sopas.terminalfx.internal.connection.IInternalTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceState;
import de.galrivio.sopas.terminalfx.internal.data.IDataSource;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.recorder.ILogFile;
import de.galrivio.sopas.terminalfx.internal.recorder.IRecorder;
import de.galrivio.sopas.terminalfx.internal.recorder.LogFileError;
import de.galrivio.sopas.terminalfx.internal.view.common.MessageBoxUtils;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContentUtils;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageOption;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ObservableList;
import javafx.util.Callback;

/**
 * Model of TerminalMenuAndToolbar view. This model binds all required settings, commands, file choosers
 * to the view.
 */
public class TerminalMenuAndToolbarModel {

    private static final Logger LOG = Logger.getLogger(TerminalMenuAndToolbarModel.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(TerminalMenuAndToolbarModel.class); 
    private static final int MAX_ERRORS_IN_LOG = 100;

    
    private final ITerminal m_terminal;
    private final IDataSourceManager m_dataSourceManager;
    private final IRecorder m_recorder;
    private final IGlobalTaskManager m_taskManager;
    
    private final ITerminalSettings m_settings;
    
    private final ChangeListener<DataSourceState> m_stateListener;
    private final ReadOnlyListProperty<ConnectionProvider> m_providerProperty;
    private final BooleanProperty m_connectedProperty;
    private final ReadOnlyBooleanWrapper m_connectableProperty;
    private final ReadOnlyBooleanWrapper m_saveEnabledProperty;
    private final ReadOnlyBooleanWrapper m_saveasEnabledProperty;
    
    /**
     * Held strongly here because it is registered only through a weak listener.
     */
    private final ChangeListener<IDataSource> m_dataSourceChangedListener;
    

    /**
     * Create a new model.
     * @param terminal  The terminal.
     * @param dataSourceManager The data source manager.
     * @param recorder  The file recorder.
     * @param taskManager  The background task manager.
     */
    public TerminalMenuAndToolbarModel(ITerminal terminal, IDataSourceManager dataSourceManager, final IRecorder recorder, IGlobalTaskManager taskManager) {
        // All flags start false and are bound or set once the collaborators are assigned below.
        m_connectedProperty = new SimpleBooleanProperty(false);
        m_connectableProperty = new ReadOnlyBooleanWrapper(false);        
        m_saveEnabledProperty = new ReadOnlyBooleanWrapper(false);
        m_saveasEnabledProperty = new ReadOnlyBooleanWrapper(false);
        m_terminal = terminal;
        m_taskManager = taskManager;
        m_settings = terminal.getSettings();
        m_recorder = recorder;
        m_dataSourceManager = dataSourceManager;
        
        // SimpleListProperty uses the terminal's observable list as its value, so it follows
        // changes to that list.
        m_providerProperty = new SimpleListProperty<>(terminal.providerListProperty());
        m_dataSourceChangedListener = this::dataSourceChanged;
        m_stateListener = this::stateChanged; 
        
        // The listener is added only as a WeakChangeListener, so the strong reference in
        // m_dataSourceChangedListener is what keeps it alive. Passing a fresh lambda here would
        // let it be collected, and data source changes would silently stop reaching this model.
        m_dataSourceManager.dataSourceProperty().addListener(new WeakChangeListener<IDataSource>(m_dataSourceChangedListener));
        
        // The binding depends only on dataSourceProperty, so isConnection() is read again only
        // when the source object is replaced. The null check must stay first, since
        // getDataSource() is null when nothing is set.
        m_connectableProperty.bind(Bindings.createBooleanBinding(() -> {return m_dataSourceManager.dataSourceProperty().get() != null && 
                                                                               m_dataSourceManager.getDataSource().isConnection();}, 
                                                                  m_dataSourceManager.dataSourceProperty()));

        // Save is enabled while the recorder reports at least one unsaved record.
        m_saveEnabledProperty.bind(recorder.unsavedRecordsProperty().greaterThan(0));
        
        // Save As is enabled whenever any data source is set, whether connection or log file.
        m_saveasEnabledProperty.bind(m_dataSourceManager.dataSourceProperty().isNotNull());
    }
    
    
    /**
     * Get the list of connection providers.
     * @return The providers.
     */
    public ReadOnlyListProperty<ConnectionProvider> connectionProviderProperty() {
        return m_providerProperty;
    }
    
    
    /**
     * Get the data source property.
     * @return The data source property.
     */
    public ReadOnlyObjectProperty<IDataSource> dataSourceProperty() {
        return m_dataSourceManager.dataSourceProperty();
    }
    
    
    /**
     * Get the current datasource.
     * @return The data source. Null, if there is no data source.
     */
    public IDataSource getDataSource() {
        return m_dataSourceManager.getDataSource();
    }
    
    
    /**
     * Get list of recently opened files.
     * @return The recent files.
     */
    public ObservableList<Path> getRecentFiles() {
        return m_settings.getRecentFiles();
    }
    
    
    /**
     * Clear the current connection by removing the current dataSource.
     * 
     * If there are unsaved data records the user is asked whether to save them.
     */
    public void clearConnection(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler messageBoxHandler) {
        // CANCEL aborts without clearing. YES saves first, which may open a save dialog if there
        // is no save file yet. NO clears without saving.
        if (m_recorder.hasUnsavedDataRecords()) {
            MessageOption l_saveLogFile = messageBoxHandler.handleAndWait(MessageBoxUtils.createSaveQuestion().build());
            if (l_saveLogFile.equals(MessageOption.CANCEL)) {
                return;
            }
                
            if (l_saveLogFile.equals(MessageOption.YES)) {
                saveLogFile(fileSelectionHandler, messageBoxHandler);
            }
        }
        m_dataSourceManager.clearDataSource();
    }
    
    
    /**
     * Close a log file.
     */
    public void closeFile() {
        // Only log file sources are cleared; an open connection is left as it is.
        if (m_dataSourceManager.getDataSource() != null && m_dataSourceManager.getDataSource().isLogFile()) {
            m_dataSourceManager.clearDataSource();
        }
    }
    
    
    /**
     * Connect with the current data source.
     * @param msgBoxHandler  The handler that shows message boxes.
     */
    public void connect(final IMessageBoxHandler msgBoxHandler) {
        m_dataSourceManager.openDataSource(new IResultHandler<Void>() {
            @Override
            public void handleResult(Void result) {
                // nothing todo here
            }

            @Override
            public void handleException(Exception exception, boolean isCancelled) {
                // Only the message is logged. isCancelled is ignored, so a cancelled connect also
                // shows the error box.
                LOG.log(Level.SEVERE, "Failed to connect: " + exception.getMessage());
                msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                        .dialogTitle(RES.getString("errors.dialogtitle"))
                        .title(RES.getString("errors.connectfailed.title"))
                        .message(RES.getString("errors.connectfailed.message")).build());
            }
        });
    }
    
    
    /**
     * Connect with the given connection. A possibly existing data source will be disconnected first.
     * @param connection  The connection to be used as new data source.
     * @param msgBoxHandler  The handler that shows message boxes.
     */
    public void connect(ITerminalConnection connection, final IMessageBoxHandler msgBoxHandler) {
        // Any existing source is closed before the new one is set. The cast requires the
        // connection to implement IInternalTerminalConnection; any other implementation throws
        // ClassCastException.
        disconnect();
        m_dataSourceManager.setDataSource((IInternalTerminalConnection)connection);
        connect(msgBoxHandler);
    }
    
    
    /**
     * Disconnect the data source.
     */
    public void disconnect() {
        try {
            m_dataSourceManager.closeDataSource();
        } catch (IOException e) {
            // The message is logged at SEVERE; the stack trace follows only at FINE.
            LOG.log(Level.SEVERE, "Failed to disconnect data source: " + e.getMessage());
            LOG.log(Level.FINE, "", e);
        }
    }
    
    
    /**
     * Get the property indicating if a dataSource is connected.
     * @return the connected property
     */
    public BooleanProperty connectedProperty() {
        return m_connectedProperty;
    }
    
    
    /**
     * Get the property indicating if a dataSource is connectable.
     * @return  The connectable property.
     */
    public ReadOnlyBooleanProperty connectableProperty() {
        return m_connectableProperty;
    }
    
    
    /**
     * Get the property indicating if saving is supported (to enable/disable the save menu item).
     * @return  The save enabled property.
     */
    public ReadOnlyBooleanProperty saveEnabledProperty() {
        return m_saveEnabledProperty;
    }
    
    
    /**
     * Get the property indicating if saving as is supported (to enable/disable the save as menu item).
     * @return  The save as enabled property.
     */
    public ReadOnlyBooleanProperty saveasEnabledProperty() {
        return m_saveasEnabledProperty;
    }
    
    
    /**
     * If this boolean property is true it means that the model has a connection which supports to send files.
     * @return true if the connection supports files sending
     */
    public ReadOnlyBooleanProperty sendingSupportedProperty() {
        return m_dataSourceManager.sendingSupportedProperty();
    }
    
    
    /**
     * Get the property with the preferred bytes per line setting.
     * @return  The property.
     */
    public IntegerProperty bytesPerLineProperty() {
        return m_settings.bytesPerLineProperty();
    }
    
    
    /**
     * Get the property with the display mode setting.
     * @return  The property.
     */
    public  ObjectProperty<ByteBufferViewer.DisplayMode> displayModeProperty() {
        return m_settings.displayModeProperty();
    }
    
    
    /**
     * Get the property with the offset representation setting.
     * @return  The property.
     */
    public ObjectProperty<ByteBufferViewer.OffsetFormat> offsetFormatProperty() {
        return m_settings.offsetFormatProperty();
    }

    
    /**
     * Get the property with the 'hide framing bits' setting.
     * @return  The property.
     */
    public BooleanProperty hideFramingProperty(){
        return m_settings.hideFramingProperty();
    }
    
    
    /**
     * Get the property with the record representation setting.
     * @return  The property.
     */
    public ObjectProperty<DataRepresentation> dataRepresentationProperty() {
        return m_settings.dataRepresentationProperty();
    }
    
    
    /**
     * Get the property indicating if a filter is active.
     * @return  The property.
     */
    public BooleanProperty filterActiveProperty() {
        return m_settings.filterActiveProperty();
    }
    
    
    /**
     * Open the manual.
     */
    public void openManual(IMessageBoxHandler msgBoxHandler) {
        // additionally checked with Desktop.isSupported! 
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            // Reached when AWT Desktop or its OPEN action is unavailable. getDesktop() is only
            // called after isDesktopSupported() returned true, because it throws otherwise.
            msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("errors.dialogtitle"))
                    .title(RES.getString("errors.openmanualfailed.title"))
                    .message(RES.getString("errors.openmanualfailed.message"))
                    .build());
        } else {
            // The file name comes from the default locale's language, for example
            // "TerminalManual_de.pdf" for German.
            Path l_manual = Paths.get(m_terminal.getTerminalFolders().getHelpFolder().toString(), "TerminalManual_" + Locale.getDefault().getLanguage() + ".pdf");
            // The English manual is used as fallback only for other languages. A missing English
            // manual is not replaced, and the open below fails.
            if (!Locale.getDefault().getLanguage().equals("en") && Files.notExists(l_manual)) {
                l_manual = Paths.get(m_terminal.getTerminalFolders().getHelpFolder().toString(), "TerminalManual_en.pdf");
            }
            
            try {
                Desktop.getDesktop().open(l_manual.toFile());
            } catch (Exception e) {
                msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("errors.dialogtitle"))
                    .title(RES.getString("errors.openmanualfailed.title"))
                    .message(RES.getString("errors.openmanualfailed.message"))
                    .details(e)
                    .build());
            }
        }
    }
    
    
    /**
     * Open a log file. The given file selection handler is used to show a file dialog.
     * <br>
     * If there are unsaved data records the user is asked whether to save the data.
     * 
     * @param fileSelectionHandler  The file selection handler. 
     * @param messageBoxHandler  The message box handler to ask for saving unsaved data records and to show error messages.
     * @see #openLogFile(Callback, IFileSelectionHandler, IMessageBoxHandler).
     */
    public void openLogFile(final IFileSelectionHandler fileSelectionHandler, final IMessageBoxHandler messageBoxHandler) {
        openLogFile(new Callback<Void, Path>() {           
            @Override
            public Path call(Void param) {
                File l_file = fileSelectionHandler.handleOpenFile(FileChooserContentUtils.createOpenLogFileContent(m_settings.getLastOpenFileLocation()));
                return l_file == null ? null : l_file.toPath();
            }
        }, fileSelectionHandler, messageBoxHandler);
    }
    
    
    /**
     * Open a log file. A file choice will be shown by using the given {@link Callback} fileChooser.
     * 
     * @param logFileProvider  callback to select a logfile
     * @param fileSelectionHandler  The file selection handler. 
     * @param messageBoxHandler  The message box handler to ask for saving unsaved data records and to show error messages.
     * @see #openLogFile(IFileSelectionHandler, IMessageBoxHandler).
     */
    public void openLogFile(Callback<Void, Path> logFileProvider, final IFileSelectionHandler fileSelectionHandler, final IMessageBoxHandler messageBoxHandler) {
        // Same save prompt as in clearConnection: CANCEL leaves the current data source untouched,
        // and the file selection is not shown.
        if (m_recorder.hasUnsavedDataRecords()) {
            MessageOption l_saveLogFile = messageBoxHandler.handleAndWait(MessageBoxUtils.createSaveQuestion().build());            
            
            if (l_saveLogFile.equals(MessageOption.CANCEL)) {
                return;
            }
            
            if (l_saveLogFile.equals(MessageOption.YES)) {
                saveLogFile(fileSelectionHandler, messageBoxHandler);
            }
        }
        
        // A null path means no file was chosen, and nothing else happens.
        Path l_file = logFileProvider.call(null);
   
        if (l_file != null) {
            // Missing paths and directories are rejected before the last location or the data
            // source is touched.
            if (!Files.exists(l_file) || Files.isDirectory(l_file)) { 
                // handle is used here rather than handleAndWait, so the method returns without
                // waiting for the dialog.
                messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
                .dialogTitle(RES.getString("errors.dialogtitle"))
                .title(RES.getString("errors.openfilefailed.title"))
                .message(RES.getString("errors.openfilefailed.messages.invalidpath")).build());
                
                return;
            }
            
            Path l_fileLocation = l_file.getParent();
            // getParent() is null for a bare relative name, and the last location is then kept.
            if (l_fileLocation != null) {
                m_settings.setLastOpenFileLocation(l_fileLocation.toString()); 
            }
            
            // Order matters: the old source is cleared before the log file source is created, set
            // and opened. dataSourceChanged then sees the old source removed before the new one
            // arrives.
            m_dataSourceManager.clearDataSource();
            final ILogFile l_logFile = m_dataSourceManager.createLogFileDataSource(l_file);
            m_dataSourceManager.setDataSource(l_logFile);
            m_dataSourceManager.openDataSource(new IResultHandler<Void>() {
                @Override
                public void handleResult(Void result) {
                    if (l_logFile.hasErrors()) {
                        StringBuilder l_detailsTxtWarningBuilder = new StringBuilder();
                        int l_count = 0;
                        for (LogFileError l_error : l_logFile.getErrorsUnmodifiable()) {
                            l_detailsTxtWarningBuilder.append(RES.getMessage("warnings.corruptlines.line", l_error.getLineNumber(), l_error.getType().getDescription())).append("\n");
                            // Post-increment means the check sees the count before it is raised,
                            // so up to 102 error lines are appended before the break. With 150
                            // errors, lines 0 to 101 are written, l_count becomes 102, and "48
                            // more" is added. With exactly 102 errors the difference is 0 and no
                            // "more" line appears.
                            if (l_count++ > MAX_ERRORS_IN_LOG) {
                                if (l_logFile.getErrorsUnmodifiable().size() - l_count > 0) {
                                    l_detailsTxtWarningBuilder.append(RES.getMessage("warnings.corruptlines.more", l_logFile.getErrorsUnmodifiable().size() - l_count)).append("\n");
                                }
                                break;
                            }
                        }
                        
                        messageBoxHandler.handle(MessageBoxContent.WarningBuilder.create()
                            .dialogTitle(RES.getString("warnings.corruptlines.dialogtitle"))
                            .title(RES.getString("warnings.corruptlines.title"))
                            .message(RES.getString("warnings.corruptlines.message"))
                            .detailsTxt(l_detailsTxtWarningBuilder.toString())
                            .build());
                        
                        // Errors are cleared once their text has been built, so the same list is
                        // not reported again for this log file.
                        l_logFile.clearErrors();
                    }
                    
                    // The file enters the recent list only after a successful open;
                    // handleException leaves the list unchanged.
                    m_settings.addRecentFile(l_file);
                }

                @Override
                public void handleException(Exception exception, boolean isCancelled) {
                    messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("errors.dialogtitle"))
                    .title(RES.getString("errors.openfilefailed.title"))
                    .message(RES.getString("errors.openfilefailed.messages.ioexception"))
                    .details(exception).build());                    
                }
            });
        }
    }
    
        
    /**
     * Save the records to the recorder's save file. If there is no save file yet, a save file dialog is shown
     * via {@link #saveLogFileAs(IFileSelectionHandler, IMessageBoxHandler)}.
     * 
     * @param fileSelectionHandler  The file selection {@link IFileSelectionHandler}.
     * @param messageBoxHandler  The message box content handler.
     */
    public void saveLogFile(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler messageBoxHandler) {
        if (m_recorder.hasSaveFile()) {
            // An existing save file is reused without showing a dialog.
            saveLogFile(m_recorder.getSaveFile(), messageBoxHandler, new SaveLogFileResultHandler(messageBoxHandler));
        } else {
           saveLogFileAs(fileSelectionHandler, messageBoxHandler);
        }
    }
    
    
    /**
     * Save the record as a file. Show a save file dialog which will be provided by the given {@link IFileSelectionHandler}.
     * Go to {@link #saveLogFile(IFileSelectionHandler, IMessageBoxHandler)} if you want to save a log file using an already chosen
     * filename.
     * 
     * @param fileSelectionHandler  The file selection {@link IFileSelectionHandler}.
     * @param messageBoxHandler  The message box content handler.
     */
    public void saveLogFileAs(IFileSelectionHandler fileSelectionHandler, final IMessageBoxHandler messageBoxHandler) {
        
        // A null file means the dialog was cancelled, and nothing is saved.
        final File l_saveFile = fileSelectionHandler.handleSaveFile(FileChooserContentUtils.createSaveLogFileContent(m_settings.getLastOpenFileLocation()));
        if (l_saveFile != null) {
            saveLogFile(l_saveFile.toPath(), messageBoxHandler, new SaveLogFileResultHandler(messageBoxHandler) {
                
                @Override
                public void handleResult(Boolean result) {
                    // Unboxing a null result would throw. The last location is updated only after
                    // a successful save. This override replaces the inherited handleResult and
                    // does not call super.
                    if (result) {
                        Path l_parent = l_saveFile.toPath().getParent();
                        if (l_parent != null) {
                            m_settings.setLastOpenFileLocation(l_parent.toString());
                        }
                    }
                }
            });
        }
    }
    
        
    /**
     * Save the records to the given file. 
     * 
     * @param saveFile  The file to save.
     * @param messageBoxHandler  The message box content handler.
     * @param resultHandler  The result handler that handles the result of the task 
     */
    private void saveLogFile(Path saveFile, IMessageBoxHandler messageBoxHandler, IResultHandler<Boolean> resultHandler) {
        // The path is accepted only if TerminalFileFormats sees it as a log or text file and it is
        // not a directory. Otherwise an error is shown and no task is enqueued, so the result
        // handler is never called.
        if (!(TerminalFileFormats.isLogFile(saveFile.toFile()) || TerminalFileFormats.isTextFile(saveFile.toFile()))
                || Files.isDirectory(saveFile)) {
            messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
                .dialogTitle(RES.getString("errors.saveasfilefailed.dialogtitle"))
                .title(RES.getString("errors.saveasfilefailed.title"))
                .message(RES.getString("errors.saveasfilefailed.msg.invalidfileformat")).build());
            
            return;
        }
        
        // Saving runs as a background task; the result handler receives its outcome.
        m_taskManager.enqueue(new SaveLogFileTask(saveFile, m_dataSourceManager, m_recorder, resultHandler));       
    }
    
    
    /**
     * Ask for a file and send it through the current data source.
     */
    public void sendFile(IFileSelectionHandler fileSelectionHandler, IMessageBoxHandler msgBoxHandler) {
        // Without a data source, or with one that cannot send, this returns after a log entry and
        // shows no dialog.
        if (!m_dataSourceManager.hasDataSource() || !m_dataSourceManager.getDataSource().isSendingSupported()) {
            LOG.log(Level.WARNING, "Unable to send file! Not data source available or sending not supported!");
            return;
        }

        // read file to send
        File l_file = fileSelectionHandler.handleOpenFile(FileChooserContentUtils.createOpenLogFileContent(m_settings.getLastOpenFileLocation()));
        if (l_file != null) {
            Path l_target = l_file.toPath();
            
            //save fileLocation
            Path l_fileLocation = l_target.getParent();
            if (l_fileLocation != null) {
                // Stored as an absolute path here, while the other callers store getParent() as
                // given.
                m_settings.setLastOpenFileLocation(l_fileLocation.toAbsolutePath().toString()); 
            }
            
            //send
            try {
                m_dataSourceManager.getDataSource().sendFile(l_target);
            } catch (IOException e) {
                msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                        .dialogTitle(RES.getString("errors.sendfilefailed.dialogtitle"))
                        .title(RES.getString("errors.sendfilefailed.title"))
                        .message(RES.getString("errors.sendfilefailed.message"))
                        .details(e).build());
            }
        }       
    }
    
    
    /**
     * Called when the state of the data source has changed.
     */
    private void stateChanged(ObservableValue<? extends DataSourceState> observable, DataSourceState oldState, final DataSourceState newState) {
        // The connected flag is set through FXUtil.runLaterAndWait rather than directly from the
        // listener's thread. A null state counts as not connected.
        FXUtil.runLaterAndWait(() -> {
            m_connectedProperty.set(newState != null && newState.equals(DataSourceState.CONNECTED));
        });
    }
    
    
    /**
     * Called when the data source has changed.
     */
    private void dataSourceChanged(ObservableValue<? extends IDataSource> observable, IDataSource oldSource, IDataSource newSource) {
        // The old source's listener is removed, then stateChanged is called with null so the
        // connected flag drops to false even though no state event fired.
        if (oldSource != null) {
            oldSource.stateProperty().removeListener(m_stateListener);
            stateChanged(oldSource.stateProperty(), oldSource.getState(), null);
        }
        
        // Only connections get a state listener; for log files the connected flag stays false. The
        // current state is pushed by hand because the listener reports only later changes.
        if (newSource != null && newSource.isConnection()) {
            newSource.stateProperty().addListener(m_stateListener);
            stateChanged(newSource.stateProperty(), null, newSource.getState());
        }
    }
    
    
    /**
     * Get the recorder.
     */
    public IRecorder getRecorder() {
        return m_recorder;
    }
    
    
    /**
     * Get the settings.
     * @return The settings.
     */
    public ITerminalSettings getTerminalSettings() {
        return m_settings;
    }
    
}
