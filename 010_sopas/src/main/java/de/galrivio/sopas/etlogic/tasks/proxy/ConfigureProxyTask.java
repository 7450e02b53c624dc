/*
 * Chooses one ProxySelector and installs it as the default through the proxy service. A PAC script
 * named by a system property wins if it is valid and a selector can be built from it. Otherwise,
 * when neither a custom nor a system proxy is enabled, a whitelist selector that delegates to the
 * system proxy is used, or a no-proxy selector if the whitelist is empty or no system proxy is
 * found. When either is enabled, the HTTP/HTTPS proxies, system selector and no-proxy list are
 * pushed into the service, and the service's own selector is used. The result may be wrapped for
 * logging before it is installed.
 */
package de.galrivio.sopas.etlogic.tasks.proxy;

import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to configure the proxy service from a given proxy configuration.<br>
 * A PAC script configured by system property takes precedence over the proxy configuration.<br>
 * If neither custom nor system proxy are configured, the application falls back to a delegating whitelist proxyselector based on the system proxy configuration.
 *
 */
public class ConfigureProxyTask extends LocalTask<Void> {
    private static final Logger LOG = Logger.getLogger(ConfigureProxyTask.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ConfigureProxyTask.class);
    /**
     * Bounds each findSystemProxy call to 10 000 ms, that is 10 seconds, in both the whitelist
     * fallback and the system-proxy branch.
     */
    private static final long TIMEOUT_MS = 10_000L;
    // Default whitelisted hosts
    private static final List<String> DEFAULT_WHITELIST = Arrays.asList(
            "www.vendor-portal.example",
            "www.vendor.example",
            "id.vendor.example",
            "api.prod.vendor-cloud.example", "api.int.vendor-cloud.example", "api.dev.vendor-cloud.example",
            "api.cloud.vendor.example",
            "id.uat.vendor.example",
            "api.uat-cloud.vendor.example",
            "*.amazonaws.com");
    private final IProxyService m_proxyService;
    private final ProxyConfiguration m_proxyConfig;
    /**
     * Keyed by "host:port" and kept per task instance. Constructing an InetSocketAddress from a
     * host name attempts name resolution, so when HTTP and HTTPS share a host and port, for
     * example port 8080 for both, the second lookup reuses the first address.
     */
    private final Map<String, InetSocketAddress> m_addressCache = new HashMap<>();

    /**
     * C'tor for fire-and-forget usage from within the GUI mode.
     *
     * @param proxyService of the local application
     * @param config for proxy configuration
     * @param msgBoxHandler to handle dialogs within GUI mode
     */
    public ConfigureProxyTask(IProxyService proxyService, ProxyConfiguration config, IMessageBoxHandler msgBoxHandler) {
        // The GUI variant reports failures through ConfigureProxyResultHandler, which shows an
        // error dialog with the exception details.
        this(proxyService, config, new ConfigureProxyResultHandler(proxyService, msgBoxHandler));
    }

    /**
     * C'tor for headless usage.
     *
     * @param proxyService of the local application
     * @param config for proxy configuration
     * @param resultHandler to handle the task's result
     */
    public ConfigureProxyTask(IProxyService proxyService, ProxyConfiguration config, IResultHandler<Void> resultHandler) {
        // The null checks below run after super, but still before any work, so a missing argument
        // fails at construction.
        super(RES.getString("SetCustomProxyTask.title"), false, resultHandler);
        m_proxyService = Objects.requireNonNull(proxyService, "proxyService must not be null");
        m_proxyConfig = Objects.requireNonNull(config, "config must not be null");
    }

    @Override
    public Void doWork() throws Exception {
        // Stays null until a stage picks a selector. Each later stage runs only while it is still
        // null.
        ProxySelector l_proxySelector = null;

        // Check for PAC script system property
        if (ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_SOURCE.isPresent()) {
            URL l_pacScriptSource = ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_SOURCE.getValue();
            LOG.log(Level.INFO, "PAC script source detected: " + l_pacScriptSource.toString());
            // An invalid script is only logged, and the task continues with the configured proxy
            // settings.
            if (m_proxyService.isValidPacScript(l_pacScriptSource)) {
                // The cache size and TTL also come from system properties.
                ProxySelector l_selector = m_proxyService.createPacScriptProxySelector(
                    l_pacScriptSource,
                    ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_CACHESIZE.getValue(),
                    ETSystemProperties.SOPASET_PROXY_PAC_SCRIPT_CACHETTL.getValue());
                // A null from the service means the PAC path failed, so the configuration below is
                // used instead.
                if (l_selector != null) {
                    LOG.log(Level.INFO, "Using " + l_pacScriptSource + " as the only proxy selector system wide.");
                    l_proxySelector = l_selector;
                } else {
                    LOG.log(Level.WARNING, "Failed to resolve selector for " + l_pacScriptSource + ". Continue with proxy configuration.");
                }
            } else {
                LOG.log(Level.WARNING, "Invalid PAC script. Continue with proxy configuration.");
            }
        }

        if (l_proxySelector == null) {
            // With both kinds disabled, the service's HTTP/HTTPS, system-selector and no-proxy
            // settings are not touched at all.
            if (!m_proxyConfig.isCustomProxyEnabled() && !m_proxyConfig.isSystemProxyEnabled()) {
                List<String> l_whiteList = getProxyWhiteList();
                // For example, a whitelist property set to an empty list leads here, and no proxy
                // is used for any host.
                if (l_whiteList.isEmpty()) {
                    LOG.log(Level.INFO, "Whitelist is empty. Using no proxy selector.");
                    l_proxySelector = m_proxyService.getNoProxySelector();
                } else {
                    LOG.log(Level.INFO, "Neither custom nor system proxy set. Falling back to a whitelist proxyselector based on system proxy.");
                    // An empty Optional, for example after the timeout, becomes null and leads to
                    // the no-proxy selector.
                    ProxySelector l_delegate = m_proxyService.findSystemProxy(TIMEOUT_MS, TimeUnit.MILLISECONDS).orElse(null);
                    if (l_delegate != null) {
                        l_proxySelector = m_proxyService.createWhiteListProxySelector(l_whiteList, l_delegate);
                    } else {
                        LOG.log(Level.WARNING, "No system proxy found. Using no proxy selector.");
                        l_proxySelector = m_proxyService.getNoProxySelector();
                    }
                }
            } else {
                // HTTP proxy
                if (m_proxyConfig.isCustomProxyEnabled()) {
                    LOG.log(Level.FINE, "Custom proxy enabled.");
                    // Both the enabled flag and a configured address are required. Otherwise the
                    // proxy is set to null, which replaces any earlier setting.
                    if (m_proxyConfig.isHttpProxyEnabled() && m_proxyConfig.hasHttpProxy()) {
                        InetSocketAddress l_socketAddress = resolveInetSocket(m_proxyConfig.getHttpProxyAddress(), m_proxyConfig.getHttpProxyPort());
                        m_proxyService.setHttpProxy(l_socketAddress);
                        LOG.log(Level.FINE, "HTTP proxy enabled. Using " + l_socketAddress + " as HTTP proxy.");
                    } else {
                        m_proxyService.setHttpProxy(null);
                    }
                    // HTTPS proxy
                    if (m_proxyConfig.isHttpsProxyEnabled() && m_proxyConfig.hasHttpsProxy()) {
                        // Goes through the same cache as HTTP, so an identical host and port
                        // resolves once.
                        InetSocketAddress l_socketAddress = resolveInetSocket(m_proxyConfig.getHttpsProxyAddress(), m_proxyConfig.getHttpsProxyPort());
                        m_proxyService.setHttpsProxy(l_socketAddress);
                        LOG.log(Level.FINE, "HTTPS proxy enabled. Using " + l_socketAddress + " as HTTPS proxy.");
                    } else {
                        m_proxyService.setHttpsProxy(null);
                    }
                } else {
                    // A disabled custom proxy clears both protocols, so earlier custom values do
                    // not survive a reconfiguration.
                    m_proxyService.setHttpProxy(null);
                    m_proxyService.setHttpsProxy(null);
                }

                // System proxy
                if (m_proxyConfig.isSystemProxyEnabled()) {
                    LOG.log(Level.FINE, "System proxy enabled. Try to find system proxy.");
                    // A missing system proxy is only a warning. Null is then stored, which clears
                    // any earlier system selector.
                    Optional<ProxySelector> l_systemProxySelector = m_proxyService.findSystemProxy(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    if (!l_systemProxySelector.isPresent()) {
                        LOG.log(Level.WARNING, "Unable to find system proxy.");
                    }
                    m_proxyService.setSystemProxySelector(l_systemProxySelector.orElse(null));
                } else {
                    m_proxyService.setSystemProxySelector(null);
                }

                // NoProxyList
                if (m_proxyConfig.isNoProxyListEnabled()) {
                    // The supplier form joins the list only when FINE logging is enabled.
                    LOG.log(Level.FINE, () -> "No proxy list enabled: " + String.join(";", m_proxyConfig.getNoProxyList()));
                    m_proxyService.setNoProxyList(m_proxyConfig.getNoProxyList());
                } else {
                    // An empty list, rather than leaving the old one, clears previously configured
                    // exclusions.
                    m_proxyService.setNoProxyList(Collections.emptyList());
                }

                // The service's selector reflects the settings applied just above, so those calls
                // must come first.
                l_proxySelector = m_proxyService.getProxySelector();
            }
        }

        // A fallback for any branch above that left the selector null.
        if (l_proxySelector == null) {
            LOG.log(Level.WARNING, "No proxy selector found. Using proxy service as selector.");
            l_proxySelector = m_proxyService.getProxySelector();
        }

        // Check for logging override system property
        Level l_proxyLoggingLevel = ETSystemProperties.SOPASET_PROXY_LOGGING.getValue();
        // The null check matters because the fallback above may itself return null. Level OFF
        // disables the wrapper.
        if (!Level.OFF.equals(l_proxyLoggingLevel) && l_proxySelector != null) {
            l_proxySelector = m_proxyService.createLoggingProxySelector(l_proxySelector, l_proxyLoggingLevel);
        }

        // Installs the final choice. This is the only place the default selector is changed.
        m_proxyService.setDefaultProxySelector(l_proxySelector);

        return null;
    }

    private List<String> getProxyWhiteList() {
        // A value from the property replaces DEFAULT_WHITELIST entirely, with no merging.
        return ETSystemProperties.SOPASET_PROXY_WHITELIST.getValueAsOptional().orElse(DEFAULT_WHITELIST);
    }

    /**
     * Only the host name is null-checked. The port is passed unchanged to InetSocketAddress, which
     * rejects ports outside 0 to 65535.
     */
    private InetSocketAddress resolveInetSocket(String hostname, int port) {
        Objects.requireNonNull(hostname, "address must not be null");
        String l_ident = hostname + ":" + port;
        if (!m_addressCache.containsKey(l_ident)) {
            m_addressCache.put(l_ident, new InetSocketAddress(hostname, port));
        }
        return m_addressCache.get(l_ident);
    }
}
