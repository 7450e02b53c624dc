/*
 * Creates JXBrowser browsers that all run on one lazily built Chromium engine, and tracks them so
 * the engine is closed once the last browser has closed. newBrowser gets the shared engine through
 * getSharedEngine, which builds it with newEngine from system properties; it then tags the
 * browser's user agent and registers the browser. The BrowserClosed listener calls unregister,
 * which schedules disposeSharedEngine as a separate task when the set becomes empty. The engine
 * field and the browser set are shared state guarded by the instance lock.
 */
package de.galrivio.sopas.framework.ui.jxbrowser;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;

import de.galrivio.sopas.et.systemproperties.ETSystemProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

class JXBrowserFactory implements IBrowserFactory {

    private static final Logger LOG = Logger.getLogger(JXBrowserFactory.class.getName());

    private static final String USER_AGENT_HEADER           = "User-Agent";

    /**
     * Null until the first newBrowser call and again after disposal; it is only read or written
     * inside synchronized methods.
     */
    private Engine m_sharedEngine;

    /**
     * Browsers created here and not yet closed; an empty set is the condition for closing the
     * engine.
     */
    private final Set<Browser> m_browserInstances = new HashSet<>();

    /**
     * Constructs a new instance.
     */
    public JXBrowserFactory() {
        // Applies a level only when one is returned, that is, when no jxbrowser.logging.level
        // system property is set.
        getJXBrowserLoggingLevel().ifPresent(com.teamdev.jxbrowser.logging.Logger::level);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.ui.jxbrowser.IBrowserFactory#newBrowser()
     */
    @Override
    public synchronized Browser newBrowser() {
        // Creating the engine on demand means the first browser after a disposal gets a freshly
        // built engine.
        Browser browser = getSharedEngine().newBrowser();

        // Appending "customized" user-agent
        String userAgentString = new StringBuilder(String.valueOf(browser.userAgent())).append(";SopasEngineeringTool").toString();
        // String.valueOf turns a null default agent into the text null; a default agent X becomes
        // X;SopasEngineeringTool.
        browser.userAgent(userAgentString);
        // The callback is installed on the engine's network, so it acts on requests from every
        // browser sharing that engine, and each newBrowser call installs it again. It rebuilds the
        // header list in its original order, swapping only a header whose name equals User-Agent
        // exactly for the tagged string.
        browser.engine().network().set(BeforeStartTransactionCallback.class, params -> {
            List<HttpHeader> modifiedHeaders = params.httpHeaders().stream()
                    .map(httpHeader -> USER_AGENT_HEADER.equals(httpHeader.name())
                            ? HttpHeader.of(USER_AGENT_HEADER, userAgentString)
                            : httpHeader)
                    .collect(Collectors.toList());

            return BeforeStartTransactionCallback.Response.override(modifiedHeaders);
        });

        // Closing a browser triggers unregister, which is what eventually releases the shared
        // engine.
        browser.on(BrowserClosed.class, event -> unregister(event.browser()));
        return register(browser);
    }

    /**
     * Not synchronized itself; it is only called from newBrowser, which already holds the lock.
     */
    private Browser register(Browser browser) {
        LOG.log(Level.FINER, new StringBuilder("Registering a new browser instance: ").append(browser).toString());
        m_browserInstances.add(browser);
        return browser;
    }

    private synchronized void unregister(Browser browser) {
        LOG.log(Level.FINER, new StringBuilder("Unregistering browser instance: ").append(browser).toString());
        m_browserInstances.remove(browser);

        // Disposal is handed to a separate task rather than done within this close event, and that
        // task checks the conditions again itself.
        if ( (m_sharedEngine != null) && m_browserInstances.isEmpty()) {
            LOG.log(Level.FINER, "Last browser instance unregistered. Disposing shared engine.");
            CompletableFuture.runAsync(this::disposeSharedEngine);
        }
    }

    private synchronized Engine getSharedEngine() {
        if (m_sharedEngine == null) {
            m_sharedEngine = newEngine();
            LOG.log(Level.FINE, String.format("New shared engine created [userDir=%s, chromiumDir=%s]", m_sharedEngine.options().userDataDir(), m_sharedEngine.options().chromiumDir()));
        }
        return m_sharedEngine;
    }

    private synchronized void disposeSharedEngine() {
        // Checked again under the lock because newBrowser may have registered a browser between
        // scheduling and running this task; in that case the engine is kept. The isClosed test
        // skips an engine that is already closed.
        if ((m_sharedEngine != null) && m_browserInstances.isEmpty() && !m_sharedEngine.isClosed()) {
            m_sharedEngine.close();
            m_sharedEngine = null;
            LOG.log(Level.FINER, "Shared engine disposed.");
        }
    }

    /**
     * Builds the engine options from system properties: the rendering mode, an optional remote
     * debugging port and the configured Chromium switches.
     */
    private Engine newEngine() {

        // Determine rendering mode (read from SystemProperties)
        RenderingMode renderingMode = RenderingMode.HARDWARE_ACCELERATED;

        try {
            // valueOf needs the exact enum constant name; any other text throws
            // IllegalArgumentException, and the hardware-accelerated default set above stays.
            renderingMode = RenderingMode.valueOf(ETSystemProperties.SOPASET_JXBROWSER_ENGINE_RENDERINGMODE.getValue());
            LOG.log(Level.INFO, new StringBuilder().append("The JXBrowsers' rendering-mode has been successfully set to ").append(renderingMode)
                    .append(" with parsed value '").append(ETSystemProperties.SOPASET_JXBROWSER_ENGINE_RENDERINGMODE.getValue())
                    .append("' of SystemProperty '").append(ETSystemProperties.SOPASET_JXBROWSER_ENGINE_RENDERINGMODE.getKey()).append("'.").toString());
        } catch (IllegalArgumentException e) {
            LOG.log(Level.WARNING, new StringBuilder().append("Failed to set JXBrowsers' rendering-mode to parsed value '")
                    .append(ETSystemProperties.SOPASET_JXBROWSER_ENGINE_RENDERINGMODE.getValue()).append("' of SystemProperty '")
                    .append(ETSystemProperties.SOPASET_JXBROWSER_ENGINE_RENDERINGMODE.getKey()).append("'.")
                    .append(" Therefore setting default rendering-mode ").append(RenderingMode.HARDWARE_ACCELERATED).append(".").toString());
        }

        // Construct engine
        EngineOptions.Builder engineOptions = EngineOptions.newBuilder(renderingMode)
                .licenseKey("YOUR_JXBROWSER_LICENSE_KEY")
                .disableChromiumTraffic();

        // The debugging port is set only when remote debugging is enabled.
        if (ETSystemProperties.ETONAIR_ENABLE_REMOTEDEBUGGING.getValue().booleanValue()){
            engineOptions.remoteDebuggingPort(ETSystemProperties.ETONAIR_REMOTEDEBUGGING_PORT.getValue().intValue());
        }

        // Activating chromium switches (read from SystemProperties)
        LOG.log(Level.FINEST, new StringBuilder("Activating chromium switches: ").append((Object) ETSystemProperties.SOPASET_JXBROWSER_CHROMIUM_SWITCHES.getValue()).toString());
        ((List) ETSystemProperties.SOPASET_JXBROWSER_CHROMIUM_SWITCHES.getValue()).forEach((Consumer<String>) engineOptions::addSwitch);

        return Engine.newInstance(engineOptions.build());
    }

    /**
     * Returns empty when the jxbrowser.logging.level system property is already set. Otherwise it
     * reads the configured level, defaulting to SEVERE, and converts it; a level with no mapping
     * falls back to JXBrowser's current level.
     */
    private static Optional<com.teamdev.jxbrowser.logging.Level> getJXBrowserLoggingLevel() {
        com.teamdev.jxbrowser.logging.Level jxBrowserLoggingLevel = null;

        // Only setting JX Browser logging level if no explicit property is set.
        if (System.getProperty("jxbrowser.logging.level") == null) {
            Level loggingLevel = ETSystemProperties.SOPASET_JXBROWSER_BROWSER_LOGGING_LEVEL.getValueOrDefault(Level.SEVERE);

            jxBrowserLoggingLevel = Optional.ofNullable(toJXBrowserLoggingLevel(loggingLevel)).orElseGet(com.teamdev.jxbrowser.logging.Logger::level);

            LOG.log(Level.FINER, new StringBuilder("JXBrowser logging level set to: ").append(jxBrowserLoggingLevel).toString());
        }

        return Optional.ofNullable(jxBrowserLoggingLevel);
    }

    /**
     * Compares the level by equality against the java.util.logging constants. SEVERE becomes
     * ERROR; FINE, FINER and CONFIG become TRACE; FINEST becomes DEBUG; ALL, OFF, WARNING and INFO
     * keep their names. Null or any other level yields null.
     */
    private static com.teamdev.jxbrowser.logging.Level toJXBrowserLoggingLevel(Level serviceLevel) {
        if (serviceLevel != null) {
            if (Level.ALL.equals(serviceLevel)) {
                return com.teamdev.jxbrowser.logging.Level.ALL;
            }

            if (Level.OFF.equals(serviceLevel)) {
                return com.teamdev.jxbrowser.logging.Level.OFF;
            }

            if (Level.WARNING.equals(serviceLevel)) {
                return com.teamdev.jxbrowser.logging.Level.WARNING;
            }

            if (Level.SEVERE.equals(serviceLevel)) {
                return com.teamdev.jxbrowser.logging.Level.ERROR;
            }

            if (Level.INFO.equals(serviceLevel)) {
                return com.teamdev.jxbrowser.logging.Level.INFO;
            }

            if (Level.FINE.equals(serviceLevel) || Level.FINER.equals(serviceLevel) || Level.CONFIG.equals(serviceLevel)) {
                return com.teamdev.jxbrowser.logging.Level.TRACE;
            }

            if (Level.FINEST.equals(serviceLevel)) {
                return com.teamdev.jxbrowser.logging.Level.DEBUG;
            }
        }

        return null;
    }
}
