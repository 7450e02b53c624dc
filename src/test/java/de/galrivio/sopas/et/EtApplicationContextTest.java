/*
 * Starts the JavaFX platform and an ET-mode AppContext with the test profile once for the whole
 * class, in a temporary home. It then fetches every bean the start needs and checks the URL beans.
 * The start beans are fetched on the JavaFX thread through FXUtil.callLaterAndWait, while the URL
 * beans are read on the test thread.
 */
package de.galrivio.sopas.et;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ET-01: the Spring context of the ET mode (etApplicationContext.xml) yields every bean that
 * SopasET.init/start fetch by name, and its outside addresses point at this machine.
 * Needs a display (xvfb-run): the scan panel and the device catalog are JavaFX nodes.
 */
public class EtApplicationContextTest {

    /**
     * The beans fetched by name at startup; a name the context cannot give fails the test with
     * that name as its message.
     */
    private static final String[] START_BEANS = {"ProxyService", "CertificateManagerFactory", "TrustManagerFactory", "DeviceMatcher",
            "ReportingService", "Project", "ProjectViewSettings", "ScanResultRepository", "MessageService", "EtPublisher", "CloudUserService",
            "GlobalTaskManager", "DeviceWindowManager", "DeviceDatabase", "ViewControllerHost", "RecentProjectList", "FirmwareDownloadManager",
            "commLogManager", "ScanResultPanel", "DeviceCatalog"};

    @BeforeClass
    public static void startContext() throws Exception {
        // as SopasET.init does it, in a home of its own
        System.setProperty("user.home", Files.createTempDirectory("et020").toString());
        // VersionInfo is initialized from the packaged ETPackage.xml before the context is set up.
        try (InputStream l_in = SopasET.class.getResourceAsStream("/ETPackage.xml")) {
            VersionInfo.initialize(l_in);
        }
        // Preferences are kept as XML files in the user app-data folder instead of the platform's
        // default store.
        System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
        XmlFilePreferences.setUserStorePath(ETFolders.getUserAppDataFolder());
        CountDownLatch l_started = new CountDownLatch(1);
        // Platform.startup can be called only once per JVM, which is why this runs in
        // @BeforeClass. The latch blocks until the FX runtime has run the start action.
        Platform.startup(l_started::countDown);
        l_started.await();
        AppContext.setActiveProfiles(AppContext.Profiles.TEST);
        AppContext.setMode(AppContext.Mode.ET);
    }

    @Test
    public void everyBeanOfTheStartIsThere() throws Exception {
        for (String l_name : START_BEANS) {
            // window parts are built on the JavaFX thread, as in SopasET.start
            assertNotNull(l_name, FXUtil.callLaterAndWait(() -> AppContext.getBean(l_name)));
        }
    }

    @Test
    public void outsideAddressesAreSettingsOnThisMachine() {
        for (String l_name : new String[] {"UpdateURL", "CloudLoginURL", "AssetHubURL", "ConfigCloudURL", "ConsentURL"}) {
            URL l_url = AppContext.getBean(l_name, URL.class);
            // Each URL must point at the loopback host and a /test/ path, so the test profile
            // reaches no outside service.
            assertEquals(l_name, "127.0.0.1", l_url.getHost());
            assertTrue(l_name + " of the test profile", l_url.getPath().startsWith("/test/"));
        }
    }
}
