/*
 * Runs the terminal both as a JavaFX application and as an ITerminal that other code can open and
 * close. The constructors build settings, folders, a task manager (created here or supplied), the
 * data source manager and the macro player. Every public openTerminal overload turns its
 * connection argument into a data source and passes it to the private openTerminal, which creates
 * the per-session controllers, shows the main window on the FX thread and starts the initial
 * connection. closeTerminal undoes this in order and relies on the recorder, history and
 * recent-connections provider that openTerminal sets, so it must follow an open. Static fields
 * share root settings, folders set by main, and one recent-connections repository across all
 * instances in the JVM.
 */
package de.galrivio.sopas.terminalfx.internal;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ILocalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DeviceConnectionWrapper;
import de.galrivio.sopas.terminalfx.api.ITerminal;
import de.galrivio.sopas.terminalfx.api.ITerminalFolders;
import de.galrivio.sopas.terminalfx.api.ITerminalListener;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.api.SystemConnectionWrapper;
import de.galrivio.sopas.terminalfx.api.TerminalCloseResult;
import de.galrivio.sopas.terminalfx.api.exceptions.OpenTerminalException;
import de.galrivio.sopas.terminalfx.api.exceptions.ProviderRejectedException;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFolders;
import de.galrivio.sopas.terminalfx.internal.connection.IInternalTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.connection.provider.RecentConnectionsProvider;
import de.galrivio.sopas.terminalfx.internal.connection.provider.recent.RecentConnectionsRepository;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceManager;
import de.galrivio.sopas.terminalfx.internal.history.IHistory;
import de.galrivio.sopas.terminalfx.internal.history.InMemoryHistory;
import de.galrivio.sopas.terminalfx.internal.macro.player.IMacroPlayer;
import de.galrivio.sopas.terminalfx.internal.macro.player.MacroPlayer;
import de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepository;
import de.galrivio.sopas.terminalfx.internal.macro.profile.MacroProfileRepository;
import de.galrivio.sopas.terminalfx.internal.preferences.TerminalSettings;
import de.galrivio.sopas.terminalfx.internal.recorder.Recorder;
import de.galrivio.sopas.terminalfx.internal.view.common.MessageBoxUtils;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.LogfileFileChooser;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageOption;
import de.galrivio.sopas.terminalfx.internal.view.main.TerminalMainWindow;
import de.galrivio.sopas.terminalfx.internal.view.main.TerminalMainWindowModel;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.xml.bind.JAXBException;

/**
 * SOPAS terminal application and terminal implementation.
 */
public class SopasTerminal extends Application implements ITerminal {
  private static final Logger   LOG     = Logger.getLogger(SopasTerminal.class.getName());
  /**
   * Supplies the localized titles and messages shown in the error dialogs below.
   */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SopasTerminal.class);


  /**
   * Holds the settings of the first instance constructed; later default-constructed instances load
   * their preferences from it, and getRootSettings exposes it.
   */
  private static ITerminalSettings   ms_rootSettings;
  /**
   * Set by main before launch so the no-argument constructor that JavaFX calls picks them up; it
   * stays null when main was not used, and the constructor then creates default folders.
   */
  private static ITerminalFolders    ms_terminalFolders               = null;
  /**
   * Loaded lazily on the first open, shared by all instances, flushed on each close.
   */
  private static RecentConnectionsRepository ms_recentConnectionsRepository = null;

  /**
   * Assigned on the FX thread during open and reset to null on close; toFront checks it for null.
   */
  private TerminalMainWindow                  m_mainWindow;
  private final DataSourceManager                   m_dataSourceManager;
  /**
   * Observable provider list; addConnectionProvider inserts at the front, while open appends the
   * passed provider and then the recent-connections provider.
   */
  private final ReadOnlyListWrapper<ConnectionProvider> m_provider = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
  private ITerminalFolders                   m_folders;
  private ITerminalSettings                  m_settings;
  private final List<ITerminalListener>             m_listener                 = new LinkedList<>();
  private IHistory                           m_commandHistory;
  private IMacroProfileRepository                   m_macroProfileRepository;
  private IMacroPlayer                      m_macroPlayer;
  private Recorder                     m_recorder;
  private final IGlobalTaskManager                  m_taskManager;
  /**
   * True only when the constructor built the task manager itself; closeTerminal then shuts it
   * down.
   */
  private final boolean                             m_taskManagerShutdownRequired;
  private final TaskDisplayRegistry                 m_displayRegistry;
  private RecentConnectionsProvider          m_recentConnectionsProvider;

  static {
    ms_rootSettings = null;
  }

  //------------------------------------------------------------------------------
  /**
   * Create sopas terminal with default settings and folders.
   */
  public SopasTerminal() {
    // Settings passed here are never null, so the constructor's own fallback is skipped; folders
    // may still be null, and null task manager and registry make the instance create and own both.
    this(TerminalSettings.createAndLoadTerminalPrefs(ms_rootSettings), ms_terminalFolders, null, null);
  }

  //------------------------------------------------------------------------------
  /**
   * Create sopas terminal with specified settings and folders.
   *
   * @param settings The settings to use by the terminal
   * @param folders The folders to use by the terminal
   * @param taskManager The task-manager to use by the terminal
   * @param registry The registry for task-display to use by the terminal
   */
  public SopasTerminal(final ITerminalSettings settings,
                       final ITerminalFolders   folders,
                       final IGlobalTaskManager taskManager,
                       final TaskDisplayRegistry registry) {
    // create settings
    this.m_settings = (settings == null ? TerminalSettings.createAndLoadTerminalPrefs(ms_rootSettings) : settings);
    // The first instance to be constructed becomes the root settings source.
    if (null == ms_rootSettings) {
      ms_rootSettings = m_settings;
    }

    // create folder
    this.m_folders = (folders == null ? TerminalFolders.createTerminalFolders() : folders);

    // create task-manager
    m_displayRegistry = (registry != null ? registry : new TaskDisplayRegistry());
    // No task manager supplied: build one whose local executor is also wrapped by the global
    // executor, so both paths share one local executor.
    if (null == taskManager) {
      m_taskManager = new GlobalTaskManager(m_displayRegistry);
      final ILocalTaskExecutor l_localTaskExecutor = new LocalTaskExecutor();
      m_taskManager.setLocalTaskExecutor(l_localTaskExecutor);
      final IGlobalTaskExecutor l_globalTaskExecutor = new GlobalTaskExecutor(l_localTaskExecutor);
      m_taskManager.setGlobalTaskExecutor(l_globalTaskExecutor);
      // Marks the task manager as owned here, so closeTerminal must shut it down.
      m_taskManagerShutdownRequired = true;
    } else {
      // use passed task-manager, its owner is responsible for shutting it down
      m_taskManager = taskManager;
      // Supplied task manager is left running on close.
      m_taskManagerShutdownRequired = false;
    }

    // at last create data source manager and macro player
    m_dataSourceManager = new DataSourceManager(m_taskManager);
    // Must come last: the data source manager needs the task manager, and the macro player needs
    // the data source manager.
    m_macroPlayer = new MacroPlayer(m_dataSourceManager);
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void start(final Stage primaryStage) throws Exception {
    // Set before openTerminal builds the window, so the window is created with this stylesheet.
    setUserAgentStylesheet(javafx.application.Application.STYLESHEET_CASPIAN);
    // No provider and no connection, so the window opens unconnected.
    openTerminal(Optional.of(primaryStage), Optional.empty(), Optional.empty());
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void openTerminal(final Optional<Window> owner,
                           final Optional<ConnectionProvider> provider) throws OpenTerminalException {
    openTerminal(owner, provider, Optional.empty());
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void openTerminal(final Optional<Window> owner,
                           final Optional<ConnectionProvider> provider,
                           final DeviceConnectionWrapper deviceConnection) throws OpenTerminalException {

    // The data source is built now but only opened after the window is shown; an absent provider
    // is passed as null.
    openTerminal(owner, provider,
                 Optional.of(m_dataSourceManager.createConnectionDataSource(provider.orElse(null), deviceConnection)));
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void openTerminal(final Optional<Window> owner,
                           final Optional<ConnectionProvider> provider,
                           final SystemConnectionWrapper systemConnection) throws OpenTerminalException {

    // Same as the device case, wrapping a system connection instead.
    openTerminal(owner, provider,
                 Optional.of(m_dataSourceManager.createConnectionDataSource(provider.orElse(null), systemConnection)));
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void openTerminal(final Optional<Window> owner,
                           final Optional<ConnectionProvider> provider,
                           final Settings settings) throws OpenTerminalException {

    // An empty hub address list means no hub routing is given.
    openTerminal(owner, provider, settings, Collections.emptyList());
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void openTerminal(final Optional<Window> owner,
                           final Optional<ConnectionProvider> provider,
                           final Settings settings,
                           final List<Integer> hubAddress) throws OpenTerminalException {

    // Settings and hub address are combined into one data source that is opened after the window
    // appears.
    openTerminal(owner, provider,
                 Optional.of(m_dataSourceManager.createConnectionDataSource(provider.orElse(null), settings, hubAddress)));
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public TerminalCloseResult closeTerminal(final boolean allowCancel) {
    // handle unsaved records
    if (!handleUnsavedRecords(allowCancel)) {
      // Returns before any listener is told or any resource released, so the terminal stays fully
      // open.
      return TerminalCloseResult.CANCELLED;
    }

    // now notify listeners about closing terminal
    for (final ITerminalListener l_listener : m_listener) {
      // Listeners hear terminalClosing while the data source is still open.
      l_listener.terminalClosing();
    }

    // close data source
    try {
      // A failed close is only logged; shutdown continues with the next steps.
      m_dataSourceManager.closeDataSource();
    } catch (final IOException e) {
      LOG.log(Level.SEVERE, "Failed to close data source: "+e.getMessage());
    }
    // Cleared even when closing failed, so no stale data source remains.
    m_dataSourceManager.clearDataSource();

    // terminate internal controllers
    m_dataSourceManager.terminate();
    m_macroPlayer.terminate();
    // Recorder is terminated after the unsaved-record prompt has already run above.
    m_recorder.terminate();

    // close terminal main window
    if ((m_mainWindow != null) && m_mainWindow.isShowing()) {
      // Unregistered before closing so the registry no longer refers to the glass pane of a closed
      // window.
      m_displayRegistry.unregister(m_mainWindow.getTerminalGlassPane());
      // Closing must happen on the FX thread; runLaterAndWait blocks until it has run, so the
      // following steps see a closed window.
      FXUtil.runLaterAndWait(m_mainWindow::close);
      // Detaches the handler that routes close requests into closeTerminal, then drops the window
      // so toFront only logs a warning.
      m_mainWindow.setOnCloseRequest(null);
      m_mainWindow = null;
    }

    // enforce storing settings
    try {
      // A failed settings flush is logged and closing proceeds.
      m_settings.storeSettings();
    } catch (final BackingStoreException e) {
      LOG.log(Level.SEVERE, "Failed to flush terminal user settings: "+e);
    }

    // remove from registry and store
    ms_recentConnectionsRepository.removeListener(m_recentConnectionsProvider);
    try {
      // Writes the shared recent connections after this instance's provider stopped listening to
      // it.
      ms_recentConnectionsRepository.flush();
    } catch (final JAXBException e) {
      LOG.log(Level.SEVERE, "Failed to store recent connections: "+e);
    }

    // clear command-history
    m_commandHistory.clearHistory();

    // shutdown task-manager if required
    if (m_taskManagerShutdownRequired) {
      // Only reached for a task manager created by this instance.
      LOG.log(Level.INFO, "Shutting down task manager...");
      try {
        m_taskManager.shutdown();
      } catch (final InterruptedException ex) {
        LOG.log(Level.SEVERE, "Failed to shutdown task manager for sopas terminal!", ex);
      }
    }

    // last but no least notify all registered listeners
    for (final ITerminalListener l_listener : m_listener) {
      // terminalClosed fires after every resource above is released.
      l_listener.terminalClosed();
    }
    // Clearing means listeners must register again for a later open, and none is told twice about
    // this close.
    m_listener.clear();

    // Returned even when some close steps only logged failures.
    return TerminalCloseResult.OK;
  }

  //------------------------------------------------------------------------------
  /**
   * Handles the unsaved records of the recorder.
   *
   * @param allowCancel Is the cancel option allowed
   * @return {@code true} if close can be performed
   */
  private boolean handleUnsavedRecords(final boolean allowCancel) {
    // Prompts only when the recorder counts more than zero unsaved records; otherwise closing
    // proceeds at once.
    if (m_recorder.unsavedRecordsProperty().get() > 0) {
      final MessageBoxContent.QuestionBuilder    l_saveQuestion = MessageBoxUtils.createSaveQuestion();
      // Without cancel the question offers only yes and no.
      if (!allowCancel) {
        l_saveQuestion.hideCancel();
      }

      // Blocks until the user answers the question shown over the main window.
      final MessageOption                  l_save = new FXMessageBoxHandler(m_mainWindow).handleAndWait(l_saveQuestion.build());

      if (l_save.equals(MessageOption.YES)) {
        // A known save file is reused; otherwise the user chooses one.
        Path l_saveFile = m_recorder.getSaveFile();

        if (null == l_saveFile) {
          final LogfileFileChooser l_fileChooser = new LogfileFileChooser();
          // The chooser starts in the last folder used for opening files.
          l_fileChooser.setInitialDirectory(m_settings.getLastOpenFileLocation().toFile());

          final File l_choosenSaveFile = l_fileChooser.showSaveDialog(m_mainWindow);
          if (l_choosenSaveFile == null) {
            // Dialog dismissed: with cancel allowed this returns false and aborts the close;
            // without it returns true and closes without saving.
            return (!allowCancel);
          } else {
            // Stored as an absolute path before saving.
            l_saveFile = l_choosenSaveFile.toPath().toAbsolutePath();
          }
        }

        try {
          // Any exception while saving is caught here, so closing still continues.
          m_recorder.save(l_saveFile);
        } catch (final Exception e) {
          // The error is logged at once, while the dialog is posted to the FX thread.
          LOG.log(Level.SEVERE, "Failed to save LogFile: "+e.getMessage());
          Platform.runLater(
             ()->  MessageBox.ErrorBuilder.create()
                                          .owner(m_mainWindow)
                                          .dialogTitle(RES.getString("errors.dialogtitle"))
                                          .title(RES.getString("errors.savefile.title"))
                                          .message(RES.getString("errors.savefile.message"))
                                          .details(e)
                                          .build()
                                          .showModal()
          );
          // Keeps the temporary recorder file on close, so the unsaved recording is not lost when
          // saving failed.
          m_recorder.setKeepTemporaryRecorderFileOnClose(true);
        }
      } else if (l_save.equals(MessageOption.CANCEL)) {
        // Cancel aborts the close; any other answer, such as no, reaches the final true and
        // discards the records.
        return false;
      }
    }

    // Reached when there are no unsaved records, after saving, or after declining.
    return true;
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void addConnectionProvider(final ConnectionProvider provider) throws ProviderRejectedException {
    // Duplicates are detected by title, so two distinct providers with equal titles are rejected.
    if (m_provider.stream().filter(item -> item.getTitle().equals(provider.getTitle())).count() > 0) {
      throw new ProviderRejectedException(String.format("Provider %s already exists!", provider.getTitle()));
    }
    // Index 0 puts the newest provider first in the list.
    m_provider.add(0, provider);
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void removeConnectionProvider(final ConnectionProvider provider) {
    // Removes the first element equal to the provider; an absent provider leaves the list
    // unchanged.
    m_provider.remove(provider);
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public List<ConnectionProvider> getProviderUnmodifiable() {
    // Read-only view of the live list, so it reflects later additions and removals.
    return Collections.unmodifiableList(m_provider);
  }

  //------------------------------------------------------------------------------
  /**
   * Returns the property holding the list of connection providers.
   *
   * @return The connection providers
   */
  @Override
  public ReadOnlyListProperty<ConnectionProvider> providerListProperty() {
    // The wrapper is returned as its read-only type, so callers can observe but not change it.
    return m_provider;
  }

  //------------------------------------------------------------------------------
  /**
   * Open new or use current terminal.
   *
   * @param owner The owner of the terminal
   * @param provider The provider, that should be used to select a connection
   * @param connection Connection to access the sick device
   * @throws OpenTerminalException Failed to open terminal
   */
  @SuppressFBWarnings("UMAC_UNCALLABLE_METHOD_OF_ANONYMOUS_CLASS")
  private void openTerminal(final Optional<Window> owner,
                            final Optional<ConnectionProvider> provider,
                            final Optional<IInternalTerminalConnection> connection) throws OpenTerminalException {

    // init repository
    initRecentConnectionsRepository();

    // init controllers
    m_macroProfileRepository = MacroProfileRepository.createMacroProfileRepository(m_folders);
    // History and recorder are created anew on every open; closeTerminal clears and terminates
    // them.
    m_commandHistory = new InMemoryHistory(m_settings);
    m_recorder = new Recorder(m_dataSourceManager, m_settings, m_folders);

    // create terminal model
    final TerminalMainWindowModel l_model = new TerminalMainWindowModel(
        m_taskManager,
        m_dataSourceManager,
        m_macroPlayer,
        m_macroProfileRepository,
        m_recorder);

    // create terminal main window
    FXUtil.runLaterAndWait(() -> m_mainWindow = new TerminalMainWindow(owner.orElse(null), l_model, m_commandHistory, this));
    // The window is assigned inside the FX-thread lambda; if that left it null, opening fails here
    // before anything else is registered.
    if (m_mainWindow == null) {
      throw new OpenTerminalException("Unable to create terminal main window!");
    }
    // Registered with the task-display registry for as long as the window is open; closeTerminal
    // unregisters it.
    m_displayRegistry.register(m_mainWindow.getTerminalGlassPane());

    // add passed provider to the provider list
    provider.ifPresent(m_provider::add);

    // registry for recent connections
    m_recentConnectionsProvider = new RecentConnectionsProvider(m_dataSourceManager, ms_recentConnectionsRepository);
    // Listens to the shared repository so this provider follows its changes; removed again in
    // closeTerminal.
    ms_recentConnectionsRepository.addListener(m_recentConnectionsProvider);
    // Appended after any passed provider, so it ends up last in the list.
    m_provider.add(m_recentConnectionsProvider);

    // show terminal main window
    FXUtil.runLaterAndWait(m_mainWindow::show);

    // connect to initial connection (if passed)
    connection.ifPresent(con -> {
      // Set and opened only after the window is shown; opening runs through the result handler
      // below.
      m_dataSourceManager.setDataSource(con);
      // A successful open needs no action; only failures are handled.
      m_dataSourceManager.openDataSource(new IResultHandler<Void>() {
                                         @Override public void handleResult(final Void result) { /* not needed */ }

                                         @Override
                                         public void handleException(final Exception exception, final boolean isCancelled) {
                                           // The error dialog is posted to the FX thread via
                                           // runLater.
                                           Platform.runLater(()-> MessageBox.ErrorBuilder.create()
                                                                                         .owner(m_mainWindow)
                                                                                         .dialogTitle(RES.getString("errors.dialogtitle"))
                                                                                         .title(RES.getString("errors.initialconnect.title"))
                                                                                         .message(RES.getString("errors.initialconnect.message"))
                                                                                         .details(exception)
                                                                                         .build()
                                                                                         .showModal()
                                                            );
                                         }
                                       });
      });

    // register close listener on main stage
    m_mainWindow.setOnCloseRequest((final WindowEvent event) ->  {
                                   // Close requests go through closeTerminal with cancel allowed;
                                   // a cancelled close consumes the event so the window stays
                                   // open.
                                   if (TerminalCloseResult.CANCELLED == closeTerminal(true)) {
                                     event.consume();
                                   }
                                 });
  }

  //------------------------------------------------------------------------------
  /**
   * Move terminal into front.
   * <p>
   * If this method is called with main-stage being not available this method only logs
   * a warning.
   * </p>
   */
  @Override
  public void toFront() {
    if (m_mainWindow != null) {
      // bring terminal main window to front
      Platform.runLater(() -> {    m_mainWindow.setIconified(false);
                                   m_mainWindow.toFront();
                                   m_mainWindow.requestFocus();});

    } else {
      // Before open or after close there is no window, so the call only logs.
      LOG.log(Level.WARNING, "Tried to bring terminal without main window to front!");
    }
  }

  //------------------------------------------------------------------------------
  /**
   * Initialize recent connections repository.
   */
  private void initRecentConnectionsRepository() {
    if (null == ms_recentConnectionsRepository) {
      // Loaded once per JVM; later instances and opens reuse this repository.
      ms_recentConnectionsRepository = RecentConnectionsRepository.loadRecentConnectionsRepository(m_settings, m_folders);
    }
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void addListener(final ITerminalListener listener) {
    // No duplicate check: a listener added twice is notified twice.
    m_listener.add(listener);
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public void removeListener(final ITerminalListener listener) {
    m_listener.remove(listener);
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public ITerminalSettings getSettings() {
    return m_settings;
  }

  //------------------------------------------------------------------------------
  /**
   * Returns the root settings of the application.
   *
   * @return The root settings
   */
  public static ITerminalSettings getRootSettings() {
    // Null until the first instance has been constructed.
    return ms_rootSettings;
  }

  //------------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  public ITerminalFolders getTerminalFolders() {
    return m_folders;
  }

  //------------------------------------------------------------------------------
  /**
   * Starts this terminal.
   *
   * @param args Command line arguments, optionally with a working directory
   * @throws Exception Failed to start terminal application
   */
  public static void main(final String[] args) throws Exception {
    // Only the working directory option is read; other arguments are passed on to launch
    // unchanged.
    final SopasTerminalArguments l_args = SopasTerminalArgumentsParser.parseArguments(args);

    // A working directory was given, so its folders are created and used instead of the defaults.
    if (l_args.getWorkingDirectory().isPresent()) {
      // setup working folders
      final Path l_workingDirectory = Paths.get(l_args.getWorkingDirectory().get());
      // createDirectories also succeeds when the folder already exists.
      Files.createDirectories(l_workingDirectory);

      final Path l_helpDirectory = Paths.get(l_args.getWorkingDirectory().get(), "help");
      Files.createDirectories(l_helpDirectory);

      final Path l_helpFile = Paths.get(l_helpDirectory.toString(), "TerminalManual_en.pdf");
      // The bundled manual is copied only when absent, so an existing file is never overwritten.
      if (Files.notExists(l_helpFile)) {
        // The resource path is resolved relative to this class's package.
        Files.copy(SopasTerminal.class.getResourceAsStream("common/TerminalManual_en.pdf"), l_helpFile);
      }

      // Folders backed by the given directory and its help subfolder.
      ms_terminalFolders = new ITerminalFolders() {
        @Override
        public Path getWorkingDirectory() {
          return l_workingDirectory;
        }

        @Override
        public Path getHelpFolder() {
          return l_helpDirectory;
        }
      };

    } else {
      // create working folders
      ms_terminalFolders = TerminalFolders.createTerminalFolders();
    }

    // use the xml file based preferences store in the working directory
    System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
    // Preferences become XML files in the working directory; this must happen before launch,
    // because the constructor JavaFX calls loads preferences.
    XmlFilePreferences.setUserStorePath(ms_terminalFolders.getWorkingDirectory().toFile());

    // start application
    launch(args);
  }
}
