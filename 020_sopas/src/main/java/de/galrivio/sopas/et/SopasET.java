/*
 * Boots the engineering tool as a JavaFX application and builds its main window. main parses the
 * command line into a static field and launches. init(), which runs before start(), prepares
 * version info, folders, preferences, logging, locale, the container profile, proxy, certificate
 * and trust managers, and the default HTTPS socket factory, then publishes many objects as named
 * AppContext singletons so other code can look them up. start() builds the project panel, the
 * tabbed source panels, the navigation bar and the decorated frame, restores saved window
 * settings, and then either runs a command line request or starts a scan. The instance is
 * registered on the EventBus to drive the splash screen, reconnect questions, firmware downloads
 * and download-on-demand notices, and stop() shuts the shared services down.
 */
package de.galrivio.sopas.et;

import com.google.common.eventbus.Subscribe;

import de.galrivio.plaf.SickLookAndFeel;
import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.frontend.DataloggerUIModel;
import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.et.common.DeviceWindowManager;
import de.galrivio.sopas.et.datalogger.DataLoggerPanel;
import de.galrivio.sopas.et.home.Home;
import de.galrivio.sopas.et.project.ProjectNameViewMode;
import de.galrivio.sopas.et.project.ProjectPanelToolbar;
import de.galrivio.sopas.et.spc.ParametersetSelectionHandler;
import de.galrivio.sopas.et.spc.ProjectPasswordHandler;
import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.et.view.catalog.DeviceCatalogMenu;
import de.galrivio.sopas.et.view.catalog.DeviceCatalogToolbar;
import de.galrivio.sopas.et.view.catalog.devdevices.DeveloperDevices;
import de.galrivio.sopas.et.view.catalog.devdevices.DeveloperDevicesMenu;
import de.galrivio.sopas.et.view.catalog.devdevices.DeveloperDevicesToolbar;
import de.galrivio.sopas.et.view.emulators.EmulatorsMenu;
import de.galrivio.sopas.et.view.emulators.EmulatorsPane;
import de.galrivio.sopas.et.view.emulators.EmulatorsToolbar;
import de.galrivio.sopas.et.view.list.DeviceListView;
import de.galrivio.sopas.et.view.plate.IPlateView;
import de.galrivio.sopas.et.view.plate.PlateView;
import de.galrivio.sopas.et.view.plate.PlateViewController;
import de.galrivio.sopas.et.view.plate.PlateViewMenu;
import de.galrivio.sopas.et.view.plate.PlateViewModel;
import de.galrivio.sopas.et.view.scanning.ScanningPanel;
import de.galrivio.sopas.et.view.scanning.ScanningPanelMenu;
import de.galrivio.sopas.et.view.scanning.ScanningPanelToolbar;
import de.galrivio.sopas.et.view.topology.TopologyPane;
import de.galrivio.sopas.et.view.topology.TopologyViewToolbar;
import de.galrivio.sopas.etlogic.RecentProjectList;
import de.galrivio.sopas.etlogic.arguments.ArgumentsParser;
import de.galrivio.sopas.etlogic.arguments.ETArguments;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.datalogger.DataloggerManager;
import de.galrivio.sopas.etlogic.events.DeviceTryReconnectEvent;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadManager;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadTask;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectViewSettings;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.ssl.TrustManager;
import de.galrivio.sopas.etlogic.tasks.CheckForUpdatesTask;
import de.galrivio.sopas.etlogic.tasks.ImportSdvTask;
import de.galrivio.sopas.etlogic.tasks.OpenSprTask;
import de.galrivio.sopas.etlogic.tasks.TCITask;
import de.galrivio.sopas.etlogic.tasks.UsbTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.exit.ExitETTask;
import de.galrivio.sopas.etlogic.tasks.exit.RestartETTask;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectResultHandler;
import de.galrivio.sopas.etlogic.tasks.openproject.OpenProjectTask;
import de.galrivio.sopas.etlogic.tasks.proxy.ConfigureProxyTask;
import de.galrivio.sopas.etlogic.tasks.proxy.ProxyConfiguration;
import de.galrivio.sopas.etlogic.util.SDDUtilities;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.eventbus.RunInEDT;
import de.galrivio.sopas.eventbus.RunInFXAT;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.communicator.commlog.CommLogManager;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.events.DownloadOnDemandEvent;
import de.galrivio.sopas.framework.device.model.events.IReconnectEvent;
import de.galrivio.sopas.framework.device.model.events.OpenDeviceCatalogEvent;
import de.galrivio.sopas.framework.device.model.events.SwingTryReconnectEvent;
import de.galrivio.sopas.framework.device.model.events.TryReconnectEvent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.CloseWindowAndStartFWDownloadEvent;
import de.galrivio.sopas.framework.frontend.dialogs.ReconnectDialog;
import de.galrivio.sopas.framework.sdd.database.DeviceDatabaseEvents;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.framework.ui.MultiDeviceViewManager;
import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.WindowPreferences;
import de.galrivio.sopas.one.toolkit.fx.control.MessageServicePanel;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.BasicNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IconSet;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TabPanel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.one.toolkit.fx.control.statusbar.StatusBar;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialogs;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTaskExecutor;
import de.galrivio.sopas.one.toolkit.fx.progress.ResultHandler;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessageService;
import de.galrivio.sopas.one.toolkit.fx.stage.FrameDecorator;
import de.galrivio.sopas.one.toolkit.fx.stage.StageDecorator;
import de.galrivio.sopas.one.toolkit.fx.stage.WindowArranger;
import de.galrivio.sopas.one.toolkit.fx.styling.IStylingManager;
import de.galrivio.sopas.one.toolkit.fx.styling.StageStylings;
import de.galrivio.sopas.one.trustmanager.api.ITrustManagerFactory;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManagerFactory;
import de.galrivio.sopas.one.trustmanager.ui.FXCertificateErrorHandler;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.sopaset.Copy;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.stream.Stream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.hsqldb.lib.FrameworkLogger;

/**
 * Start point for the SOPAS ET application.
 * <p>
 * Builds the main window with the project panel (plate, list and topology view)
 * and the source panel (scan view, device catalog, emulators, ...).
 */
public class SopasET extends Application {

    /**
     * Root logger of java.util.logging; initLogger lowers its level and adjusts its handlers when
     * no logging configuration file is found.
     */
    private static final Logger ROOTLOG = Logger.getLogger("");
    private static final Logger LOG = Logger.getLogger(SopasET.class.getName());

    /**
     * Name of a system property that stop() parses as a boolean; when it is "true", the JVM is not
     * ended with System.exit.
     */
    private static final String INTEGRATION_TEST_RUN = "INTEGRATION_TEST_RUN";
    /**
     * File name of a proxy auto-config script that init() looks for in the per-user application
     * data folder.
     */
    private static final String DEFAULT_SOPASET_PACSCRIPT_FILE = "proxy.pac";

    /**
     * Created in init() before the EventBus registration, so the database progress handlers can
     * always write to it; start() updates its message too.
     */
    private ETSplashScreen m_splash;
    private ResourceDriver m_res;
    private Project m_project;
    private Panel m_projectPanel;
    /**
     * Holds the computed project panel title; start() binds the panel's title to it, and
     * updateProjectPanelTitle is the only code that writes it.
     */
    private final StringProperty m_projectPanelTitle = new SimpleStringProperty();
    private TabPanel m_sourcePanel;
    private SplitPane m_split;
    private PlateViewController m_plateView;

    /**
     * Static because main fills it before launch() lets the JavaFX runtime create the instance;
     * initVersionInfo and handleArguments read it later.
     */
    private static ETArguments ms_args;
    private FrameDecorator m_sopasEtFrameDecorator;
    /**
     * Created by restoreWindowSettings; start() reads its splitter position after the stage is
     * shown, so restoreWindowSettings must run first.
     */
    private WindowPreferences m_preferences;
    private DataloggerManager m_dataLoggerManager;
    private DataloggerUIModel m_dataLoggerModel;
    private SopasStatusBar m_sopasStatusBar;
    private SopasMenuAndToolBar m_smatb;

    /**
     * Set to true on drag-enter and to false on drag-exit of the source panel; the delayed catalog
     * switch re-checks it so a drag that has already left does not change the tab.
     */
    private boolean m_isDraggingActive = false;

    /**
     * Parses the command line arguments and launches the JavaFX application.
     *
     * @param args Cmd-line arguments
     */
    public static void main(String[] args) {
        // Parsed before launch so that init() can already read the edition flag and start() can
        // read the file, USB or invocation arguments.
        ms_args = ArgumentsParser.parseArguments(args);
        launch(args);
    }

    /**
     * Reads ETPackage.xml through the system class loader, hands the stream to VersionInfo, and
     * closes it afterwards; a failure on close is only logged.
     */
    private void initVersionInfo() {
        // Get and init version info
        final InputStream l_packageXML = ClassLoader.getSystemClassLoader().getResourceAsStream("ETPackage.xml");
        VersionInfo.initialize(l_packageXML);
        // This workbench flag later makes the device matcher consider devices under development
        // and adds the developer devices tab in start().
        VersionInfo.setWorkbenchVersionActive(ms_args.isDevEdition());
        try {
            l_packageXML.close();
        } catch (IOException l_e) {
            LOG.log(Level.SEVERE, "Error closing ETPackage.xml stream. Properties: ", l_e);
        }
    }

    /**
     * Switches java.util.prefs to the XML file factory, points its store at the user data folder,
     * and restores the saved stage styling; init() calls it after initFolders and before
     * initLogger, which reads its config path from these preferences.
     */
    private void initPreferences() {
        // preferences must be set up before any other functionality that accesses prefs
        System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");

        // initialize preferences storage directory
        XmlFilePreferences.setUserStorePath(ETFolders.getUserAppDataFolder());

        // update title property on project name view mode changes
        ETPrefs.addUserPreferenceChangeListener("ProjectNameViewMode", (PreferenceChangeEvent pce) -> updateProjectPanelTitle());

        // initialize default stylesheets
        IStylingManager l_stylingManager = IStylingManager.getInstance();
        // One stylesheet is registered for both the "default" and the "high-contrast" styling.
        l_stylingManager.registerStylesheet(SopasET.class.getResource("sopas-controls.css"), "default", "high-contrast");

        // apply styling from saved user preferences
        l_stylingManager.setStyling(StageStylings.getStylingByName(ETPrefs.getUserSetting("FrameStyling", "default")));
        // remember new styling in user preferences
        l_stylingManager.stylingProperty().addListener((prop, oldStyling, newStyling) ->
                ETPrefs.setUserSetting("FrameStyling", newStyling.getName()));

        // update preferences set for Dialogs class, so that Toolkit uses the same storage directory
        Dialogs.setPreferences(ETPrefs.getUserPrefs("/Sick/SopasET/Dialogs"));
    }

    /**
     * Enables native folder locations and, unless a system property turns it off, copies older
     * user settings into the user data folder before any preference is read.
     */
    private void initFolders() {
        ETFolders.enableNativeFolders(true);

        // Copy previous user settings into the user data folder (if enabled)
        try {
            File l_userDataFolder = ETFolders.getUserAppDataFolder();
            // When the system property is absent, copying defaults to true.
            boolean l_copyUserSettings = ETSystemProperties.SOPASET_COPY_USERSETTINGS_AT_STARTUP.getValueOrDefault(true).booleanValue();
            if (l_copyUserSettings)
                Copy.userSettingsInto(l_userDataFolder);
        } catch (Exception e) {
            // Reported on stderr because logging is not configured yet at this point in init();
            // startup continues without the copied settings.
            System.err.println("Failed to copy previous user settings");
            e.printStackTrace();
        }
    }

    /**
     * Chooses the startup locale: the user's language setting wins; if it is null or empty, both
     * language and country come from the system settings; if that is empty too, the JVM default is
     * used.
     */
    private static void initLocale() {
        String l_strLang = ETPrefs.getUserSetting("I18n/Language", null);
        String l_strCountry = ETPrefs.getUserSetting("I18n/Country", "");

        if ((l_strLang == null) || (l_strLang.length() == 0)) {
            l_strLang = ETPrefs.getSystemSetting("I18n/Language", null);
            l_strCountry = ETPrefs.getSystemSetting("I18n/Country", "");
        }

        if ((l_strLang != null) && (l_strLang.length() > 0)) {
            // A language value may carry the country after an underscore, for example "de_AT"
            // becomes language "de" and country "AT", replacing any separately stored country.
            int l_iIdx = l_strLang.indexOf('_');
            if (l_iIdx != -1) {
                l_strCountry = l_strLang.substring(l_iIdx + 1);
                l_strLang = l_strLang.substring(0, l_iIdx);
            }

            setDefaultLocale(new Locale(l_strLang, l_strCountry));
        } else {
            setDefaultLocale(Locale.getDefault());
        }
    }

    /**
     * Maps the requested locale onto the first supported locale with the same language and ignores
     * the requested country; when no language matches, English is used, so "fr_CA" becomes English
     * unless a French entry is supported.
     */
    private static void setDefaultLocale(Locale locale) {
        Locale l_defaultLocale = Locale.ENGLISH;

        for (int i = 0; i < SupportedLocales.getAll().size(); i++) {
            Locale l_locale = SupportedLocales.getAll().get(i);
            if (l_locale.getLanguage().equals(locale.getLanguage())) {
                l_defaultLocale = l_locale;
                break;
            }
        }

        // The chosen locale becomes the JVM default and is mirrored into the user.language and
        // user.region system properties.
        Locale.setDefault(l_defaultLocale);
        System.setProperty("user.language", l_defaultLocale.getLanguage());
        System.setProperty("user.region", l_defaultLocale.getCountry());
        // Setting the current locale property here during init() happens before start() adds
        // LocaleListener, so startup never triggers the restart question.
        SupportedLocales.ms_currentLocale.set(SupportedLocales.getByLocale(l_defaultLocale));
    }

    /**
     * Loads a logging configuration from the path stored in preferences, by default logging.config
     * in the user data folder; without that file it reloads the JDK default configuration and then
     * narrows the levels.
     */
    private static void initLogger() {
        // HSQLDB's logger class is asked for its JDK config state before the log configuration is
        // read; the result is not used.
        FrameworkLogger.isDefaultJdkConfig();

        String l_loggingConfigFile = ETPrefs.getUserSetting("SystemLoggerConfig", new File(ETFolders.getUserAppDataFolder(), "logging.config").getPath());
        // A configured path that does not exist falls through to the default branch, just like a
        // missing setting.
        if (l_loggingConfigFile != null && new File(l_loggingConfigFile).exists()) {
            LOG.log(Level.INFO, "Loading logger configuration {0}", l_loggingConfigFile);
            try (FileInputStream l_inFile = new FileInputStream(l_loggingConfigFile)) {
                LogManager.getLogManager().readConfiguration(l_inFile);
            } catch (IOException l_ex) {
                LOG.log(Level.SEVERE, "Error while loading logging configuration.", l_ex);
            }
        } else {
            try {
                LogManager.getLogManager().readConfiguration();
            } catch (Exception l_ex) {
                LOG.log(Level.SEVERE, "Error while loading default logger settings: " + l_ex.getMessage());
                LOG.log(Level.FINE, "Error while loading default logger settings.", l_ex);
            }

            // With the root at SEVERE, loggers that inherit their level pass only SEVERE records;
            // this class is set to WARNING, so its warnings reach console handlers (INFO
            // threshold) but not file handlers (SEVERE threshold).
            ROOTLOG.setLevel(Level.SEVERE);
            Stream.of(ROOTLOG.getHandlers()).filter(h -> h instanceof ConsoleHandler).forEach(h -> h.setLevel(Level.INFO));
            Stream.of(ROOTLOG.getHandlers()).filter(h -> h instanceof FileHandler).forEach(h -> h.setLevel(Level.SEVERE));
            LOG.setLevel(Level.WARNING);
        }
    }

    /* =======================================================================
     *  JavaFX-Application-Stage methods (Init, Start, Stop, ...)
     * ======================================================================= */

    @Override
    public void init() throws Exception {
        // The runtime mode is set before any other initialization step.
        RuntimeInfo.setMode(RuntimeInfo.MODE_SWING);

        // Order matters: folders before preferences (the store path), preferences before the
        // logger (its config path is a preference), and the locale last because it reads
        // preferences as well.
        initVersionInfo();
        initFolders();
        initPreferences();
        initLogger();
        initLocale();

        Runtime l_rt = Runtime.getRuntime();
        double l_mb = 1024 * 1024d;
        double l_maxMemory = l_rt.maxMemory() / l_mb;
        double l_usedMemory = (l_rt.totalMemory() - l_rt.freeMemory()) / l_mb;
        // Free memory is what remains up to the maximum heap, for example 2048 MB max and 300 MB
        // used gives 1748 MB; all of these figures are only logged at FINE.
        double l_maxFreeMemory = l_maxMemory - l_usedMemory;

        LOG.log(Level.FINE, "Memory overview at startup time:");
        LOG.log(Level.FINE, "Maximum-Memory (in MB): " + l_maxMemory);
        LOG.log(Level.FINE, "Used-Memory (in MB): " + l_usedMemory);
        LOG.log(Level.FINE, "Free-Memory (in MB): " + l_maxFreeMemory);

        String l_systemProfile = System.getProperty("spring.profiles.active", null);
        // A profile given by system property is accepted only if AppContext supports it; this
        // branch leaves the active profiles untouched and only logs them.
        if (l_systemProfile != null && !l_systemProfile.isEmpty() && AppContext.Profiles.isSupported(l_systemProfile)) {
            LOG.log(Level.INFO, "Profile explicitly set via system property. The active profile is: " + l_systemProfile);
            if (!"prod".equals(l_systemProfile))
                LOG.log(Level.WARNING, "Attention: You are using a non production profile: {0}", l_systemProfile);
        } else {
            LOG.log(Level.FINE, "No active profile found. Activating profile depending on the VersionInfo.");
            // Without a valid system property, preview builds run the "preview" profile and all
            // other builds run "prod".
            String l_activeProfile = VersionInfo.isPreviewVersion() ? "preview" : "prod";
            AppContext.setActiveProfiles(l_activeProfile);
            if (!"prod".equals(l_activeProfile))
                LOG.log(Level.WARNING, "Attention: You are using a non production profile: {0}", l_activeProfile);
        }

        // Obtain resource driver for this module
        m_res = ResourceDriver.getResourceDriver(SopasET.class);

        // The splash is created before EventBus.register so the device database handlers below
        // never see a null splash.
        m_splash = new ETSplashScreen(false, VersionInfo.isPreviewVersion());
        // Registers the @Subscribe methods of this instance; events can therefore arrive from here
        // on, still during init().
        EventBus.register(this);
        m_splash.setMessage(m_res.getString("startup.initializing"));
        m_splash.setMessage(m_res.getString("startup.lookandfeel"));
        SickLookAndFeel.activate();
        m_splash.setMessage(m_res.getString("startup.services"));

        // Prepare spring context
        AppContext.setMode(AppContext.Mode.ET);

        LOG.log(Level.FINE, "Initializing proxyservices");
        IProxyService l_proxyService = AppContext.getBean("ProxyService", IProxyService.class);

        try {
            Path l_sopasEtPacFile = Paths.get(ETFolders.getUserAppDataFolder().toString(), DEFAULT_SOPASET_PACSCRIPT_FILE);
            boolean l_exists = Files.exists(l_sopasEtPacFile);
            // When proxy.pac exists in the user folder, its file URL replaces any PAC source
            // property already set, and a warning records the override.
            if (l_exists) {
                LOG.log(Level.INFO, "Found PAC script file in " + l_sopasEtPacFile.toString()
                        + ". Setting " + ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_SOURCE + " to this file location.");
                if (ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_SOURCE.isPresent()) {
                    LOG.log(Level.WARNING, "Overriding existing " + ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_SOURCE
                            + " property.");
                }
                ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_SOURCE.setValueAsString(l_sopasEtPacFile.toUri().toURL().toString());
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed to build path to default SOPAS ET pac script: " + e.getMessage());
            LOG.log(Level.FINEST, "Failed to build path to default SOPAS ET pac script.", e);
        }

        try {
            // Proxy configuration runs synchronously through doWork instead of going through a
            // task manager; a failure is logged and startup continues without it.
            new ConfigureProxyTask(l_proxyService, new ProxyConfiguration(), new ResultHandler()).doWork();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Failed to configure proxy service. Please check your proxy settings in the settings dialog.", e);
        }

        LOG.log(Level.FINE, "Initializing certificate manager");
        // The keystore lives in the all-users data folder, so the certificate manager and its
        // trust data are shared by every user of the machine.
        Path l_trustmanagerWorkingDir = Paths.get(ETFolders.getAllUsersAppDataFolder().toString());
        LOG.log(Level.FINE, "Using keystore in: " + l_trustmanagerWorkingDir.toString());
        char[] l_password = "<keystore-password>".toCharArray();
        ICertificateManagerFactory l_certificateManagerFactory = (ICertificateManagerFactory) AppContext.getBean("CertificateManagerFactory", ICertificateManagerFactory.class);
        ICertificateManager l_certificateManager = l_certificateManagerFactory.newCertificateManager(l_trustmanagerWorkingDir, l_password);
        // The certificate manager is published first because the trust manager below is built on
        // top of it.
        AppContext.registerSingleton("CertificateManager", l_certificateManager);

        LOG.log(Level.FINE, "Initializing TrustManager");
        // Both the trust manager and the certificate manager are registered as singletons; start()
        // later fetches the trust manager again to attach a UI error handler once a stage exists.
        X509TrustManager l_trustManager = TrustManager.newTrustManager((ITrustManagerFactory) AppContext.getBean("TrustManagerFactory"), l_certificateManager);
        AppContext.registerSingleton("TrustManager", l_trustManager);

        try {
            LOG.log(Level.FINE, "Setting default SSL socket-factory for HttpsURLConnection class");
            SSLContext l_sslContext = SSLContext.getInstance("TLS");
            // The TLS context uses only the application's trust manager, and its socket factory
            // becomes the default for HttpsURLConnection instances created after this point.
            l_sslContext.init(null, new javax.net.ssl.TrustManager[]{l_trustManager}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(l_sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // If the TLS context cannot be built, HttpsURLConnection keeps the JDK's default
            // socket factory and startup continues.
            LOG.log(Level.SEVERE, "Failed to initialize SSLContext: " + e.getMessage() + ". No default SSLSocketFactory for HttpsURLConnection set.");
            LOG.log(Level.FINE, "Failed to initialize SSLContext", e);
        }

        DeviceMatcher l_deviceMatcher = AppContext.getBean("DeviceMatcher", DeviceMatcher.class);
        // Workbench builds let the matcher include devices that are still under development.
        l_deviceMatcher.setConsiderDevicesUnderDev(VersionInfo.isWorkbenchVersion());

        DialogSupport.setPreferences(ETPrefs.getUserPrefs("/Sick/SopasET"));

        // Initialize ReportService
        AppContext.getBean("ReportingService");

        // The project bean is shared by nearly every view built in start() and by the event
        // handlers below.
        m_project = AppContext.getBean("Project", Project.class);

        // Publishes this application object so other code can reach it through the container.
        AppContext.registerSingleton("Application", this);
    }

    @Override
    public void start(Stage stage) throws Exception {
        // Any failure while building the window is logged and then rethrown, so the JavaFX
        // launcher still sees the failed start.
        try {
            m_splash.setMessage(m_res.getString("startup.frame"));

            // Update UI if the locale changes
            SupportedLocales.ms_currentLocale.addListener(new LocaleListener(stage));

            ProjectViewSettings l_projectViewSettings = AppContext.getBean("ProjectViewSettings", ProjectViewSettings.class);

            m_project.setMessageBoxHandler(new FXMessageBoxHandler(stage));

            // create plate view controller and related MVC components (View and Model)
            m_plateView = new PlateViewController(m_project, l_projectViewSettings, new PlateView(), new PlateViewModel());

            // register plate view controller instance in spring container (so we can retrieve the instance from other parts of the application)
            AppContext.registerSingleton("PlateViewController", m_plateView);

            // create toolbar and menu for plate view (plus bindings)
            final PlateViewMenu l_plateViewMenu = new PlateViewMenu(stage, m_plateView);

            // create menus and toolbar for the whole application
            m_smatb = new SopasMenuAndToolBar(stage);

            //Give a reference to the toolbar, in order to enable/disable buttons
            ProjectPanelToolbar l_projectPanelToolbar = new ProjectPanelToolbar(m_smatb, m_project);
            //Create the scene and bind the properties
            IView l_platesView = View.Builder.create(m_res.getString("workspace.plate.view.title"), m_plateView.getView())
                    .toolbar(l_projectPanelToolbar)
                    .toolTipText(m_res.getString("workspace.plate.view.tooltip"))
                    .icon(FontAwesomeGlyphs.TH)
                    .menuItem(l_plateViewMenu.getItems().toArray(new MenuItem[0]))
                    .build();

            // Devices list view
            DeviceListView l_listPane = new DeviceListView(m_project, l_projectViewSettings);
            AppContext.registerSingleton("DeviceListView", l_listPane);
            // The list view has no view-specific menu, so an empty MenuItem array is passed.
            IView l_listView = View.Builder.create(m_res.getString("workspace.list.view.title"), l_listPane)
                    .toolbar(l_projectPanelToolbar)
                    .toolTipText(m_res.getString("workspace.list.view.tooltip"))
                    .icon(FontAwesomeGlyphs.ALIGN_JUSTIFY)
                    .menuItem(Collections.emptyList().toArray(new MenuItem[0]))
                    .build();

            // Topology view
            ScanResultRepository l_scanResultRepository = AppContext.getBean("ScanResultRepository", ScanResultRepository.class);
            IDeviceMatcher l_deviceMatcher = AppContext.getBean("DeviceMatcher", IDeviceMatcher.class);
            TopologyPane l_topologyPane = new TopologyPane(m_project, l_projectViewSettings);
            AppContext.registerSingleton("TopologyPane", l_topologyPane);
            // The topology toolbar needs the scan results and the device matcher in addition to
            // the project.
            TopologyViewToolbar l_connectionRearrangerToolbar = new TopologyViewToolbar(m_project, l_scanResultRepository, l_deviceMatcher);
            IView l_topologyView = View.Builder.create(m_res.getString("workspace.topology.view.title"), l_topologyPane)
                    .toolbar(l_connectionRearrangerToolbar)
                    .toolTipText(m_res.getString("workspace.topology.view.tooltip"))
                    .icon(FontAwesomeGlyphs.SITEMAP)
                    .menuItem(Collections.emptyList().toArray(new MenuItem[0]))
                    .build();

            MessageServicePanel l_messagesPanel = new MessageServicePanel((IMessageService) AppContext.getBean("MessageService"));
            // Bind publisher filter to currently listed publishers
            l_messagesPanel.getPublisherFilter().addAll(AppContext.getBean("EtPublisher", EtPublisher.class).getPublisher());

            //Create datalogger manager
            m_dataLoggerManager = new DataloggerManager();
            // The manager is initialized with the project before the UI model is built from its
            // logger; the model is then initialized with the panel, so these steps depend on each
            // other in this order.
            m_dataLoggerManager.initialize(m_project);
            m_dataLoggerModel = new DataloggerUIModel(m_dataLoggerManager.getLogger());
            AppContext.registerSingleton("DataLoggerUIModel", m_dataLoggerModel);
            AppContext.registerSingleton("DataLoggerManager", m_dataLoggerManager);

            DataLoggerPanel l_dataLoggerPanel = new DataLoggerPanel(m_project, m_dataLoggerModel, m_dataLoggerManager.getLogger());
            m_dataLoggerModel.initialize(l_dataLoggerPanel);
            AppContext.registerSingleton("DataLoggerPanel", l_dataLoggerPanel);

            l_dataLoggerPanel.setAlignment(Pos.TOP_LEFT);
            ScrollPane l_dataLoggerScrollPane = new ScrollPane();
            l_dataLoggerScrollPane.setContent(l_dataLoggerPanel);
            // The scroll pane keeps at least 140 pixels of height for the datalogger details.
            l_dataLoggerScrollPane.setMinHeight(140);
            IView l_dataloggerView = View.Builder.create(m_res.getString("workspace.details.datalogger.title"), l_dataLoggerScrollPane)
                    .build();

            // Create the multi device view manager after the datalogger model
            MultiDeviceViewManager l_multiDeviceViewManager = new MultiDeviceViewManager(AppContext.getBean("Project", Project.class));
            AppContext.registerSingleton("MultiDeviceViewManager", l_multiDeviceViewManager);

            // A change of the project name or save location recomputes the title; the direct call
            // below sets it once before the panel is built.
            m_project.nameProperty().addListener((o, v, v1) -> updateProjectPanelTitle());
            m_project.saveFileLocationProperty().addListener((o, v, v1) -> updateProjectPanelTitle());

            updateProjectPanelTitle();
            m_projectPanel = Panel.Builder.create("project-panel", m_projectPanelTitle.get())
                    .views(l_platesView, l_listView, l_topologyView)
                    .details(l_messagesPanel.toContentView(), l_dataloggerView)
                    .build();
            m_projectPanel.titleProperty().bind(m_projectPanelTitle);
            // Restores the last selected project view by its id, defaulting to "PlateView", and
            // every later switch stores the id of the new view's content, or "PlateView" when
            // nothing is selected.
            m_projectPanel.setCurrentView(ETPrefs.getUserSetting("ProjectView", "PlateView"));
            m_projectPanel.currentViewProperty().addListener((observable, oldView, newView) -> {
                ETPrefs.setUserSetting("ProjectView", newView == null ? "PlateView" : newView.getContent().getId());
            });
            // The messages panel expands and collapses together with the project panel's details
            // area.
            l_messagesPanel.expandedProperty().bind(m_projectPanel.detailsExpandedProperty());

            AppContext.registerSingleton("ProjectPanel", m_projectPanel);

            // Needs the finished project panel, so it runs after the panel is built and
            // registered.
            m_plateView.initScrollListener(m_projectPanel);


            // Create a source panel which contains "Scan search results" and device catalog
            URL l_scanView1 = getClass().getResource("view/plate/Ico_PanelviewNormal.png");
            URL l_scanView2 = getClass().getResource("view/plate/Ico_PanelviewSelected.png");
            // The scan, catalog, emulator and developer device views all use the same pair of
            // normal and selected icons.
            IconSet l_scanPlatesIcons = new IconSet(l_scanView1, l_scanView2);


            ScanningPanel l_scanplatesPane = AppContext.getBean("ScanResultPanel", ScanningPanel.class);
            l_scanplatesPane.setId("scan-view");
            ScanningPanelToolbar l_scanningPanelToolbar = new ScanningPanelToolbar(l_scanplatesPane);
            ScanningPanelMenu l_scanningPanelMenu = new ScanningPanelMenu(l_scanplatesPane);
            //Convert MenuItem list to array
            MenuItem[] l_scanningPanelMenuItems = l_scanningPanelMenu.menuItemsProperty().get().toArray(new MenuItem[0]);
            IView l_scanResultView = View.Builder.create("Scan View", l_scanplatesPane)
                    .toolbar(l_scanningPanelToolbar).menuItem(l_scanningPanelMenuItems)
                    .toolTipText("Switch to plate view")
                    .icon(l_scanPlatesIcons)
                    .build();
            Panel l_scanPanel = Panel.Builder.create("source-panel", m_res.getString("panel.title.search"))
                    .views(l_scanResultView)
                    .build();
            // The scan view follows its panel's visibility and managed state, so a hidden panel
            // takes no layout space; the catalog and developer device views below do the same.
            l_scanplatesPane.visibleProperty().bind(l_scanPanel.visibleProperty());
            l_scanplatesPane.managedProperty().bind(l_scanPanel.managedProperty());

            //Device Catalog View
            URL l_deviceCatalogView1 = getClass().getResource("view/plate/Ico_PanelviewNormal.png");
            URL l_deviceCatalogView2 = getClass().getResource("view/plate/Ico_PanelviewSelected.png");
            IconSet l_catalogListIcons = new IconSet(l_deviceCatalogView1, l_deviceCatalogView2);
            DeviceCatalog l_deviceCatalog = AppContext.getBean("DeviceCatalog", DeviceCatalog.class);
            //Create Toolbar
            DeviceCatalogToolbar l_deviceCatalogToolbar = new DeviceCatalogToolbar(l_deviceCatalog);
            //Create Menu
            DeviceCatalogMenu l_deviceCatalogMenu = new DeviceCatalogMenu(l_deviceCatalog);
            //Convert MenuItem list to array
            MenuItem[] l_catalogMenuItems = l_deviceCatalogMenu.menuItemsProperty().get().toArray(new MenuItem[0]);
            IView l_deviceCatalogView = View.Builder.create("List view", l_deviceCatalog)
                    .icon(l_catalogListIcons)
                    .menuItem(l_catalogMenuItems)
                    .toolbar(l_deviceCatalogToolbar)

                    .build();
            Panel l_catalogPanel = Panel.Builder.create("catalog-panel", m_res.getString("panel.title.catalog"))
                    .views(l_deviceCatalogView)
                    .build();

            l_deviceCatalog.visibleProperty().bind(l_catalogPanel.visibleProperty());
            l_deviceCatalog.managedProperty().bind(l_catalogPanel.managedProperty());


            //Emulators View
            URL l_emulatorsView1 = getClass().getResource("view/plate/Ico_PanelviewNormal.png");
            URL l_emulatorsView2 = getClass().getResource("view/plate/Ico_PanelviewSelected.png");
            IconSet l_emulatorsListIcons = new IconSet(l_emulatorsView1, l_emulatorsView2);
            EmulatorsPane l_emulatorsPane = new EmulatorsPane();
            EmulatorsToolbar l_emulatorsToolbar = new EmulatorsToolbar(l_emulatorsPane);
            EmulatorsMenu l_emulatorsMenu = new EmulatorsMenu(l_emulatorsPane);
            //Convert MenuItem list to array
            MenuItem[] l_emulatorsMenuItems = l_emulatorsMenu.menuItemsProperty().get().toArray(new MenuItem[0]);
            IView l_emulatorsListView = View.Builder.create("List view", l_emulatorsPane)
                    .toolbar(l_emulatorsToolbar)
                    .menuItem(l_emulatorsMenuItems)
                    .icon(l_emulatorsListIcons)
                    .build();
            Panel l_emulatorsPanel = Panel.Builder.create("emulator-panel", m_res.getString("panel.title.emulators"))
                    .views(l_emulatorsListView)
                    .build();
            // Tab order is scan, catalog, emulators; in workbench builds the developer devices
            // panel is inserted at index 2, giving scan, catalog, developer devices, emulators, so
            // scan stays at index 0 and catalog at index 1 in both layouts.
            ArrayList<Panel> l_panels = new ArrayList<Panel>(Arrays.asList(l_scanPanel, l_catalogPanel, l_emulatorsPanel));
            if (VersionInfo.isWorkbenchVersion()) {
                //Devel Devices View
                URL l_devdevicesView1 = getClass().getResource("view/plate/Ico_PanelviewNormal.png");
                URL l_devdevicesView2 = getClass().getResource("view/plate/Ico_PanelviewSelected.png");
                IconSet l_devdevicesListIcons = new IconSet(l_devdevicesView1, l_devdevicesView2);
                DeveloperDevices l_devdevicesPane = new DeveloperDevices();
                DeveloperDevicesToolbar l_devdevicesToolbar = new DeveloperDevicesToolbar(l_devdevicesPane);
                DeveloperDevicesMenu l_devdevicesMenu = new DeveloperDevicesMenu(l_devdevicesPane);
                //Convert MenuItem list to array
                MenuItem[] l_devdevicesMenuItems = l_devdevicesMenu.menuItemsProperty().get().toArray(new MenuItem[0]);
                IView l_devdevicesListView = View.Builder.create("devdevices-panel", l_devdevicesPane)
                        .toolbar(l_devdevicesToolbar)
                        .menuItem(l_devdevicesMenuItems)
                        .icon(l_devdevicesListIcons)
                        .build();
                Panel l_devdevicesPanel = Panel.Builder.create("devdevices-panel", m_res.getString("panel.title.devdevices"))
                        .views(l_devdevicesListView)
                        .build();
                l_devdevicesPane.visibleProperty().bind(l_devdevicesPanel.visibleProperty());
                l_devdevicesPane.managedProperty().bind(l_devdevicesPanel.managedProperty());
                l_panels.add(2, l_devdevicesPanel);

            }

            //Bind by list
            m_sourcePanel = TabPanel.Builder.create("source-tab-panel")
                    .tabs(l_panels.toArray(new Panel[l_panels.size()]))
                    .build();
            // Keeps the source tab panel at least 340 pixels wide inside the split pane.
            m_sourcePanel.setMinWidth(340);

            // The activation is deferred with runLater so it happens after the tab switch has been
            // processed; only the scan and catalog tabs have a default control.
            m_sourcePanel.getSelectionModel().selectedItemProperty().addListener((observable, oldPanel, newPanel) -> {
                if (newPanel != null) {
                    if (newPanel == l_scanPanel) {
                        Platform.runLater(() -> l_scanplatesPane.activateDefaultControl());
                    } else if (newPanel == l_catalogPanel) {
                        Platform.runLater(() -> l_deviceCatalog.activateDefaultControl());
                    }
                }
            });

            // Clearing the flag on exit lets a pending delayed switch notice that the drag has
            // left.
            m_sourcePanel.setOnDragExited(new EventHandler<Event>() {
                @Override
                public void handle(Event event) {
                    m_isDraggingActive = false;
                }
            });
            // switch to the catalog tab when device description files are dragged over the source panel
            m_sourcePanel.setOnDragEntered(new EventHandler<DragEvent>() {
                @Override
                public void handle(final DragEvent event) {
                    // Only drags that carry files and happen while the catalog (index 1) is not
                    // selected start a 600 ms timer; each such drag-enter creates its own Timer.
                    m_isDraggingActive = true;
                    if (event.getDragboard().hasFiles()) {
                        if (m_sourcePanel.getSelectionModel().getSelectedIndex() != 1) {
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The timer runs on its own thread, so the check and the tab
                                    // change are moved back onto the FX thread with runLater.
                                    Platform.runLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m_isDraggingActive == false)
                                                return;

                                            List<File> l_installableFiles = new ArrayList<>();
                                            List<File> l_files = event.getDragboard().getFiles();
                                            for (File l_dragboardFile : l_files) {
                                                try {
                                                    URL l_url = l_dragboardFile.toURI().toURL();
                                                    // Only files recognised as device description files
                                                    // count; files whose path cannot become a URL are
                                                    // skipped without a message.
                                                    if (SDDUtilities.isSDD(l_url)) {
                                                        l_installableFiles.add(l_dragboardFile);
                                                    }
                                                } catch (MalformedURLException l_ex) {
                                                }
                                            }

                                            // The catalog tab is selected only if at least one
                                            // such file was found and the drag is still over the
                                            // panel after the delay.
                                            if (!l_installableFiles.isEmpty() && m_isDraggingActive == true) {
                                                m_sourcePanel.getSelectionModel().select(1);
                                            }
                                        }
                                    });
                                }
                            }, 600);
                        }
                    }
                }
            });

            m_split = new SplitPane();
            m_split.setStyle("-fx-background-color: white");
            m_split.setOrientation(Orientation.HORIZONTAL);
            // 0.65 is only the initial split; after the stage is shown, the stored splitter
            // position replaces it.
            m_split.setDividerPositions(0.65);
            m_split.getItems().addAll(m_projectPanel, m_sourcePanel);

            stage.getIcons().add(new Image(SopasET.class.getResource("sopas32.png").toExternalForm()));
            // These default sizes are replaced by the saved values in restoreWindowSettings; the
            // minimum sizes stay in force.
            stage.setWidth(1024.0);
            stage.setHeight(768.0);
            stage.setMinWidth(560.0);
            stage.setMinHeight(400.0);

            // init menu and toolbar action handlers
            initMenuAndToolBar(m_sourcePanel);
            //Panel visibility bindings
            m_smatb.getViewScanResultCheck().selectedProperty().bindBidirectional(l_scanPanel.visibleProperty());
            m_smatb.getViewDeviceCatalogCheck().selectedProperty().bindBidirectional(l_catalogPanel.visibleProperty());
            m_smatb.getViewEmulatorsCheck().selectedProperty().bindBidirectional(l_emulatorsPanel.visibleProperty());

            // create the application's status bar
            m_sopasStatusBar = new SopasStatusBar(stage, (ICloudUserService) AppContext.getBean("CloudUserService"),
                    (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager"));

            NavigationBarItem l_projectItem = new NavigationBarItem(m_res.getString("navigation.project.text"), m_split);
            Home l_home = new Home(m_smatb);
            IView l_homeView = View.Builder.create("Home", l_home.getContent())
                    .build();
            Panel l_homePanel = Panel.Builder.create("home-panel", "Home")
                    .views(l_homeView)
                    .build();
            NavigationBarItem l_homeItem = new NavigationBarItem("Home", l_homePanel);
            NavigationBar l_navigationBar = new BasicNavigationBar(l_homeItem, l_projectItem);
            // The project item is selected at startup; Home's open-project action below switches
            // back to it.
            l_navigationBar.getSelectionModel().select(l_projectItem);

            l_home.setOpenProjectRunnable(() -> l_navigationBar.getSelectionModel().select(l_projectItem));

            // create frame decorator that renders the window decorations (title bar etc.) and additional window content
            // (menu bar, toolbar, status bar) and provides functions like maximize, minimize, close window, ...
            m_sopasEtFrameDecorator = FrameDecorator.decorate(stage,
                    "SOPAS Engineering Tool " + VersionInfo.getMarketingVersion(),
                    Arrays.asList(new Image(SopasET.class.getResourceAsStream("sopas32.png"))),
                    l_navigationBar, m_smatb.getMenuBar().getMenus(),
                    m_smatb.getToolBar(),
                    new StatusBar(m_sopasStatusBar.getStatusBar()));
            // Closing the window goes through CloseRequestHandler, which consumes the event and
            // queues an exit task.
            m_sopasEtFrameDecorator.setCloseRequestHandler(new CloseRequestHandler());

            DeviceWindowManager l_deviceWindowManager = AppContext.getBean("DeviceWindowManager", DeviceWindowManager.class);
            l_deviceWindowManager.setParentWindow(stage);

            // Needs the decorator's progress display, so it runs after decoration; tasks queued
            // later, such as those from handleArguments, use this executor.
            initializeGlobalTaskExecutor(m_sopasEtFrameDecorator.getITaskProgressDisplay());

            // Runs after the menu checks are bound to the panels and before stage.show(), so the
            // window appears at its saved place and size.
            restoreWindowSettings(stage, m_smatb, m_sopasEtFrameDecorator);

            stage.show();
            FXUtil.runLaterAndWait(() -> {
                // The stored position is applied first and only then is the preference bound to
                // the divider; binding first would overwrite the stored value with the current
                // 0.65.
                m_split.setDividerPosition(0, m_preferences.splitterPositionProperty().get());
                m_preferences.splitterPositionProperty().bind(m_split.getDividers().get(0).positionProperty());
            });

            // handleFileArgument and the event handlers fetch the stage as "PrimaryStage", so it
            // is registered before handleArguments runs.
            AppContext.registerSingleton("PrimaryStage", stage);

            m_plateView.initKeyboardFilter(stage);

            //init zoom-indicator
            m_plateView.initZoomIndicator(m_projectPanel);

            // Startup checks follow: a prompt for device description downloads, an emulator check,
            // an online catalog update check and the application update check.
            l_deviceCatalogToolbar.askForSDDDownload(stage);

            l_emulatorsToolbar.checkForEmulators(stage);

            l_deviceCatalogToolbar.startOnlineUpdateCheck();

            new CheckForUpdatesTask(new FXMessageBoxHandler(stage)).doStartupCheck();

            //Start Scan automatically
            boolean l_startScan = Boolean.parseBoolean(ETPrefs.getUserSetting("AutostartScan", "True"));
            if (handleArguments(stage) == false && l_startScan)
                l_scanplatesPane.doScan();

            TrustManager l_trustManager = AppContext.getBean("TrustManager", TrustManager.class);
            // The trust manager registered in init() now gets an error handler that can show
            // certificate problems over the stage.
            l_trustManager.setErrorHandler(new FXCertificateErrorHandler(stage));

            // update the plate grid size on window size change
            m_projectPanel.boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
                @Override
                public void changed(ObservableValue<? extends Bounds> arg0, Bounds arg1, Bounds arg2) {
                    Bounds l_newBounds = arg2;
                    // The plate grid only grows to fit the panel, counting 230 pixels per row and
                    // 210 per column; for a 1000x700 panel with a 3x2 grid, rows become 3 (giving
                    // 3x3) and then columns become 4 (giving 4x3), and it never shrinks.
                    int l_rows = (int) (l_newBounds.getHeight() / 230.0);
                    int l_cols = (int) (l_newBounds.getWidth() / 210);

                    if (l_rows > m_plateView.rowCountProperty().get()) {
                        LOG.fine("Setting grid size to (" + l_cols + "," + l_rows + ")");
                        m_plateView.setGridSize(m_plateView.columnCountProperty().get(), l_rows);
                    }
                    if (l_cols > m_plateView.columnCountProperty().get()) {
                        LOG.fine("Setting grid size to (" + l_cols + "," + l_rows + ")");
                        m_plateView.setGridSize(l_cols, m_plateView.rowCountProperty().get());
                    }
                }
            });

            l_deviceCatalog.activateBalloonTipps();
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "Failed to start application", t);
            // Rethrown after logging so the failure is not swallowed.
            throw t;
        }
    }

    /**
     * Returns null until start() has built the panel.
     */
    public Panel getProjectPanel() {
        return m_projectPanel;
    }

    /* =======================================================================
     * Private methods.
     * ======================================================================= */
    private boolean handleArguments(Stage stage) throws Exception {
        if (ms_args != null && ms_args.getFilename() != null) {
            IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);

            if (ms_args.getUsbConnection() != null) {
                l_taskManager.enqueue(new UsbTask(ms_args.getUsbConnection(), l_taskManager, new FXMessageBoxHandler(stage)));
                return true;
            } else if (ms_args.getInvocationInterface() != null) {
                l_taskManager.enqueue(new TCITask(ms_args, new FXMessageBoxHandler(stage)));
                return true;
            } else {
                handleFileArgument();
            }
        }
        return false;
    }

    /**
     * Chooses the action by lowercase file extension, so "Plant.SOPAS" opens as a project; .spr
     * and .sdv files are queued as tasks, while .sdd and .ssd files are inserted into the device
     * database directly on the calling thread, and any other extension is ignored.
     */
    private void handleFileArgument() throws SQLException {
        Stage l_stage = AppContext.getBean("PrimaryStage", Stage.class);

        if (ms_args.getFilename().toLowerCase().endsWith(".sopas")) {
            OpenProjectTask l_openProjectTask = new OpenProjectTask(new File(ms_args.getFilename()),
                    new OpenProjectResultHandler(l_stage), new ProjectPasswordHandler(l_stage),
                    l_stage, new ParametersetSelectionHandler(l_stage));
            AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_openProjectTask);
        } else if (ms_args.getFilename().toLowerCase().endsWith(".spr")) {
            OpenSprTask l_openSprTask = new OpenSprTask(new File(ms_args.getFilename()), new FXResultHandler(), new ProjectPasswordHandler(l_stage), new FXMessageBoxHandler(l_stage), false);
            AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_openSprTask);
        } else if (ms_args.getFilename().toLowerCase().endsWith(".sdv")) {
            ImportSdvTask l_sdvTask = new ImportSdvTask(null, new File(ms_args.getFilename()), new FXMessageBoxHandler(l_stage));
            AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_sdvTask);
        } else if (ms_args.getFilename().toLowerCase().endsWith(".sdd") || (ms_args.getFilename().toLowerCase().endsWith(".ssd"))) {
            AppContext.getBean("DeviceDatabase", IDeviceDatabase.class).insertFiles(Collections.singletonList(new File(ms_args.getFilename())), false);
        }
    }

    /**
     * For an unsaved project named "Line1" in name-and-filename mode, the file name falls back to
     * "Line1.sopas" and the title becomes "Line1 - Line1.sopas"; any mode other than the two
     * filename modes shows only the project name.
     */
    private void updateProjectPanelTitle() {
        ProjectNameViewMode l_viewMode = ProjectNameViewMode.fromString(ETPrefs.getUserSetting("ProjectNameViewMode"));

        if (l_viewMode == ProjectNameViewMode.SHOW_FILENAME || l_viewMode == ProjectNameViewMode.SHOW_NAME_AND_FILENAME) {
            String l_fileName = m_project.getSaveLocation() != null ? m_project.getSaveLocation().getName() : "";
            if (l_fileName == null || l_fileName.isEmpty())
                l_fileName = m_project.getName() + ".sopas";

            String l_title = l_viewMode == ProjectNameViewMode.SHOW_FILENAME ?
                    l_fileName :
                    m_project.getName() + " - " + l_fileName;
            // The title property that the panel title is bound to is set through
            // FXUtil.runLaterAndWait, because this method is reached from preference listeners as
            // well as from project property listeners.
            FXUtil.runLaterAndWait(() -> m_projectPanelTitle.set(l_title));
        } else {
            FXUtil.runLaterAndWait(() -> m_projectPanelTitle.set(m_project.getName()));
        }
    }

    /**
     * Applies the saved stage bounds, centres and clamps the window onto the screen, restores the
     * maximized state, and then binds the preferences to the stage so later moves and resizes are
     * stored.
     */
    private void restoreWindowSettings(Stage stage, SopasMenuAndToolBar smatb, FrameDecorator frameDecorator) {
        m_preferences = new WindowPreferences(ETPrefs.getUserPrefs(""));

        // set stage settings
        stage.setX(m_preferences.xProperty().get());
        stage.setY(m_preferences.yProperty().get());
        stage.setWidth(m_preferences.widthProperty().get());
        stage.setHeight(m_preferences.heightProperty().get());

        // fix position of window (if necessary)
        WindowArranger l_arranger = new WindowArranger(stage);
        // A coordinate equal to Double.MAX_VALUE is treated as having no stored position, and the
        // window is centred instead.
        if ((m_preferences.xProperty().get() == Double.MAX_VALUE) || (m_preferences.yProperty().get() == Double.MAX_VALUE))
            l_arranger.centerWindowOnScreen(stage);

        l_arranger.ensureFullyVisible(stage);

        // set maximized state (if previous state was maximized)
        if (m_preferences.stateProperty().get().equals(StageDecorator.State.MAXIMIZED))
            frameDecorator.setState(StageDecorator.State.MAXIMIZED);

        // update position and size preferences each time stage position or size changes
        m_preferences.xProperty().bind(stage.xProperty());
        m_preferences.yProperty().bind(stage.yProperty());
        m_preferences.widthProperty().bind(stage.widthProperty());
        m_preferences.heightProperty().bind(stage.heightProperty());
        m_preferences.stateProperty().bind(frameDecorator.stateProperty());
        m_preferences.iconifiedProperty().bind(stage.iconifiedProperty());

        // set menu "check" properties
        smatb.viewScanResultCheck.selectedProperty().set(m_preferences.scanResultVisibleProperty().get());
        smatb.viewDeviceCatalogCheck.selectedProperty().set(m_preferences.deviceCatalogVisibleProperty().get());
        smatb.viewEmulatorsCheck.selectedProperty().set(m_preferences.emulatorsVisibleProperty().get());

        // remember scan tab panel visibility in preferences
        m_preferences.scanResultVisibleProperty().bind(smatb.viewScanResultCheck.selectedProperty());
        m_preferences.deviceCatalogVisibleProperty().bind(smatb.viewDeviceCatalogCheck.selectedProperty());
        m_preferences.emulatorsVisibleProperty().bind(smatb.viewEmulatorsCheck.selectedProperty());
    }

    /**
     * The scan-for-devices menu item makes the scan panel visible and selects tab 0, which is
     * always the scan panel.
     */
    private void initMenuAndToolBar(final TabPanel sourcePanel) {
        m_smatb.deviceScanForDevicesItem.addEventHandler(ActionEvent.ACTION, event -> {
            FXUtil.runLaterAndWait(() -> m_smatb.viewScanResultCheck.setSelected(true));
            if (sourcePanel.getSelectionModel().getSelectedIndex() != 0)
                sourcePanel.getSelectionModel().select(0);
        });
    }

    /**
     * Flushes preferences, then terminates the communication log, task manager, datalogger and
     * global executor; any error is logged, and super.stop still runs through finally.
     */
    @Override
    public void stop() throws Exception {
        try {
            //Flush preferences
            ETPrefs.flush();

            //Terminate communication log manager and the executor service
            CommLogManager l_commLogManager = AppContext.getBean("commLogManager", CommLogManager.class);
            l_commLogManager.terminate();

            IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
            l_globalTaskManager.shutdown();
            m_dataLoggerManager.terminate();
            m_dataLoggerModel.terminate();

            // shutdown global worker thread
            GlobalExecutor.shutdown();

        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "Failed to shutdown program", t);
        } finally {
            super.stop();
        }

        // Detect integration test run
        boolean l_fromIntegrationTest = Boolean.parseBoolean(System.getProperty(INTEGRATION_TEST_RUN));
        // in any "normal" run (!preview and !IntegrationTestrun) we shall exit.
        if (!VersionInfo.isPreviewVersion() && !l_fromIntegrationTest)
            System.exit(0);
    }

    /**
     * The same local executor is given to the task manager and wrapped by the global executor,
     * whose progress reports go to the decorator's display; start() ignores the returned manager.
     */
    private IGlobalTaskManager initializeGlobalTaskExecutor(final ITaskProgressDisplay progressDisplay) {
        IGlobalTaskManager l_globalTaskManager = (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager");
        LocalTaskExecutor l_localTaskExecutor = new LocalTaskExecutor();
        l_globalTaskManager.setLocalTaskExecutor(l_localTaskExecutor);

        IGlobalTaskExecutor l_globalTaskExecutor = new GlobalTaskExecutor(l_localTaskExecutor);
        l_globalTaskExecutor.setGlobalProgressListener(progressDisplay);
        l_globalTaskManager.setGlobalTaskExecutor(l_globalTaskExecutor);

        return l_globalTaskManager;
    }

    /* =======================================================================
     * EventBus functions.
     * ======================================================================= */

    /**
     * Dedicated method to process events from the device database.
     *
     * @param evt percentage update for some database operation
     */
    @Subscribe
    @RunInEDT
    public void doLoadingFile(DeviceDatabaseEvents.LoadingFile evt) {
        // Shows the database load percentage on the splash screen during startup.
        m_splash.setMessage(m_res.getMessage("startup.devicedatabase.loading", evt.getPercent()));
    }

    /**
     * Dedicated method to process events from the device database.
     *
     * @param evt synchronize phase started event
     */
    @Subscribe
    @RunInEDT
    public void doSynchronizing(DeviceDatabaseEvents.Synchronizing evt) {
        // Shows the synchronization phase message on the splash screen.
        m_splash.setMessage(m_res.getString("startup.devicedatabase.sync"));
    }

    /**
     * Saves the device permanently and closes its device windows; once the windows are closed,
     * the firmware download is started. The event is answered with YES.
     * <p>
     * Executed in the JavaFX Application Thread.
     *
     * @param evt the event that carries the device and receives the answer
     */
    @Subscribe
    @RunInFXAT
    public void doCloseWindowAndStartFWDownloader(final CloseWindowAndStartFWDownloadEvent evt) {
        // Runs after the close-window task succeeds and queues a firmware download for the
        // downloader currently set in the FirmwareDownloadManager; a failure shows an error box
        // owned by the project panel.
        IResultHandler<Void> l_resHandler = new IResultHandler<Void>() {
            @Override
            public void handleResult(Void result) {
                final Stage l_stage = AppContext.getBean("PrimaryStage", Stage.class);
                final FirmwareDownloadManager l_fdm = (FirmwareDownloadManager) AppContext.getBean("FirmwareDownloadManager");
                IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
                l_taskManager.enqueue(new FirmwareDownloadTask(l_fdm.getCurrentFirmwareDownloaderProperty().get(), l_stage));
            }

            @Override
            public void handleException(Exception exception, boolean isCancelled) {
                MessageBox.ErrorBuilder.create()
                        .owner(m_projectPanel)
                        .title(m_res.getString("close.devicewindow.error.title"))
                        .message(m_res.getString("close.devicewindow.error.message"))
                        .details(exception)
                        .build().showModal();
            }
        };
        IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        // The save task is queued before the close-window task, so the manager's queue order
        // decides that saving comes first; the answer below is set at once, before either task has
        // run.
        l_taskManager.enqueue(evt.getDevice().getTaskFactory().createSavePermanentTask(false, new FXMessageBoxHandler(m_projectPanel)));
        l_taskManager.enqueue(evt.getDevice().getTaskFactory().createCloseDeviceWindowTask(l_resHandler));
        evt.setAnswer(IReconnectEvent.Answer.YES);
    }

    /**
     * The reconnect question for a core device, naming the device and its channel. If the device
     * has no channel info, an empty string goes into the message.
     */
    private static String reconnectMessage(ICoreDevice device) {
        // The display info stays empty when the device has no channel info.
        String l_displayInfo = "";
        if (device.getChannelInfo() != null)
            l_displayInfo = device.getChannelInfo().getDisplayInfo();
        return ResourceDriver.getResourceDriver(SopasET.class)
                .getMessage("reconnect.dialog.message", device.getIdent().getName(), l_displayInfo);
    }

    @Subscribe
    @RunInFXAT
    public void doReconnect(TryReconnectEvent event) {
        ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
        final JFrame l_frame = l_viewControllerHost.getFrame(event.getDevice());
        final String l_title =
                ResourceDriver.getResourceDriver(SopasET.class).getMessage("reconnect.dialog.title", event.getDevice().getIdent().getName());
        final String l_message = reconnectMessage(event.getDevice());
        DialogOption l_showModal = DialogOption.YES;
        if (l_frame != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Ask the user whether to reconnect
                    l_frame.requestFocus();
                    ReconnectDialog l_dialog = new ReconnectDialog(event.getDevice().getIdent().getName(), l_frame, l_message, l_title);
                    boolean l_doReconnect = l_dialog.doReconnect();
                    event.setAnswer(l_doReconnect ? IReconnectEvent.Answer.YES : IReconnectEvent.Answer.NO);
                }
            });
        } else {
            l_showModal = MessageBox.QuestionBuilder.create()
                    .timeout(event.getMillisecondsUntilReconnect() / 1000)
                    .owner(m_projectPanel)
                    .title(l_title)
                    .message(l_message)
                    .build().showModal();
            // Only an explicit YES maps to a YES answer; every other dialog result answers NO.
            event.setAnswer(l_showModal == DialogOption.YES ? IReconnectEvent.Answer.YES : IReconnectEvent.Answer.NO);
        }
    }

    /**
     * Asks the user whether a device should be reconnected, reacting on a DeviceTryReconnectEvent.
     *
     * @param event the reconnect event that receives the answer
     */
    @Subscribe
    @RunInFXAT
    public void doReconnect(DeviceTryReconnectEvent event) {
        final String l_title =
                ResourceDriver.getResourceDriver(SopasET.class).getMessage("reconnect.dialog.title", event.getDevice().getIdent().getName());
        // The message here uses the device's location name instead of the channel info used by
        // reconnectMessage.
        final String l_message = ResourceDriver.getResourceDriver(SopasET.class)
                .getMessage("reconnect.dialog.message",
                        event.getDevice().getIdent().getName(), event.getDevice().getLocationName());
        DialogOption l_showModal = DialogOption.YES;
        l_showModal = MessageBox.QuestionBuilder.create()
                .timeout(event.getMillisecondsUntilReconnect() / 1000)
                .owner(m_projectPanel)
                .title(l_title)
                .message(l_message)
                .build().showModal();
        event.setAnswer(l_showModal == DialogOption.YES
                ? DeviceTryReconnectEvent.Answer.YES
                : DeviceTryReconnectEvent.Answer.NO);
    }

    @Subscribe
    @RunInEDT
    public void doReconnect(SwingTryReconnectEvent event) {
        ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
        final JFrame l_frame = l_viewControllerHost.getFrame(event.getDevice());
        final String l_title =
                ResourceDriver.getResourceDriver(SopasET.class).getMessage("reconnect.dialog.title", event.getDevice().getIdent().getName());
        final String l_message = reconnectMessage(event.getDevice());
        if (l_frame != null) {
            // Ask the user whether to reconnect
            l_frame.requestFocus();
            ReconnectDialog l_dialog = new ReconnectDialog(event.getDevice().getIdent().getName(), l_frame, l_message, l_title);
            boolean l_doReconnect = l_dialog.doReconnect();
            event.setAnswer(l_doReconnect ? IReconnectEvent.Answer.YES : IReconnectEvent.Answer.NO);
        }
    }

    @Subscribe
    @RunInFXAT
    public void doHandleDoDMessage(final DownloadOnDemandEvent event) {
        ICoreDevice l_coreDevice = event.getDevice();
        if (l_coreDevice != null) {
            /* Find correlated IETDevice */
            IETDevice l_etDevice = m_project.getETDeviceByCoreDevice(l_coreDevice);
            if (l_etDevice != null) {
                ViewControllerHost l_viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
                final JFrame l_frame = l_viewControllerHost.getFrame(l_coreDevice);
                final String l_title = m_res.getString("switched.to.dod.title");
                final String l_message = m_res.getMessage("switched.to.dod.message", l_etDevice.getLabel());
                if (l_etDevice.isDeviceWindowOpen() && l_frame != null) {
                    if (l_frame != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                l_frame.requestFocus();
                                de.galrivio.sopas.dialogs.MessageBox.showInfo(l_frame, l_title, l_message);
                            }
                        });
                    }
                } else {
                    MessageBox.InfoBuilder.create().dialogTitle(l_title).message(l_message).build().showModal();
                }
            }
        }
    }

    @Subscribe
    @RunInFXAT
    public void doOpenDeviceCatalog(OpenDeviceCatalogEvent event) {
        // Does nothing beyond marking the event finished.
        event.finished();
    }

    public IPlateView getPlateView() {
        return m_plateView;
    }

    /**
     * Consumes the close request so the window stays open, leaving the actual exit to the queued
     * ExitETTask, which receives the stage and the project.
     */
    private class CloseRequestHandler implements EventHandler<WindowEvent> {
        @Override
        public void handle(WindowEvent event) {
            Stage l_stage = (Stage) event.getSource();
            AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class)
                    .enqueue(new ExitETTask(l_stage, m_project));
            event.consume();
        }
    }

    /**
     * Listener for locale changes.
     */
    private final class LocaleListener implements ChangeListener<SupportedLocales> {

        private final Stage m_stage;

        private LocaleListener(Stage stage) {
            m_stage = stage;
        }

        @Override
        public void changed(ObservableValue<? extends SupportedLocales> arg0, SupportedLocales oldLocale, SupportedLocales newLocale) {
            Locale l_locale = newLocale.getLocale();

            // Remember new locale settings
            ETPrefs.setUserSetting("I18n/Language", l_locale.getLanguage());
            ETPrefs.setUserSetting("I18n/Country", l_locale.getCountry());

            // Ask if app should be restarted
            if (!l_locale.equals(Locale.getDefault())) {
                ResourceDriver l_res = ResourceDriver.getResourceDriver(SopasET.class);
                DialogOption option = MessageBox.QuestionBuilder.create()
                        .size(400.0d, 220.0d)
                        .title(l_res.getString("restart.title"))
                        .message(l_res.getString("restart.msg"))
                        .defaultOption(DialogOption.YES)
                        .hideCancel()
                        .owner(m_stage)
                        .build().showModal();

                if (option == DialogOption.YES) {
                    EventHandler<WindowEvent> l_request = m_stage.getOnCloseRequest();

                    if (l_request != null) {
                        IGlobalTaskManager l_globalTaskManager = (IGlobalTaskManager) AppContext.getBean("GlobalTaskManager");
                        RecentProjectList l_recentProjectList = AppContext.getBean("RecentProjectList", RecentProjectList.class);
                        l_globalTaskManager.enqueue(new RestartETTask(m_stage, m_project, l_recentProjectList));
                    }
                }
            }
        }
    }
}
