/*
 * Decides which proxy each URI should use and builds ready-made proxy selectors for callers. As a
 * ProxySelector, select first checks the no-proxy filters. For http and https it then uses the
 * explicitly set proxy, otherwise the stored system selector, and otherwise a direct connection.
 * The proxy and system-selector setters share one lock with select. System proxy discovery runs
 * asynchronously through SystemProxyResolver, with a blocking variant that gives up after a
 * timeout. Factory methods wrap PAC scripts, whitelists and logging around other selectors.
 */
package de.galrivio.sopas.one.proxyservice.provider;

import com.github.markusbernhardt.proxy.selector.direct.NoProxySelector;
import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector;
import com.github.markusbernhardt.proxy.selector.misc.ProxyListFallbackSelector;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.github.markusbernhardt.proxy.selector.whitelist.DefaultWhiteListParser;
import com.github.markusbernhardt.proxy.selector.whitelist.UseProxyWhiteListSelector;
import com.github.markusbernhardt.proxy.selector.whitelist.WhiteListParser;
import com.github.markusbernhardt.proxy.util.UriFilter;

import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.proxyservice.provider.misc.LoggingProxySelector;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Java proxy service implementation based on com.github.markusbernhardt.
 */
public class ProxyServiceProvider extends ProxySelector implements IProxyService {

    private static final Logger LOG = Logger.getLogger(ProxyServiceProvider.class.getName());
    
    /**
     * A one-element list holding Proxy.NO_PROXY, shared by every direct-connection answer that
     * select returns.
     */
    private final static List<java.net.Proxy> NO_PROXY = Arrays.asList(java.net.Proxy.NO_PROXY);
    
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";
    
    /**
     * These three fields are written by the setters and read by select, each time while holding
     * m_lock.
     */
    private java.net.Proxy m_httpProxy = null;
    private java.net.Proxy m_httpsProxy = null;
    private ProxySelector m_systemProxySelector = null;
    /**
     * setNoProxyList replaces these two lists together. The first holds the parsed filters that
     * select checks; the second holds the raw entries that getNoProxyListUnmodifiable hands back.
     */
    private List<UriFilter> m_noProxyList = new ArrayList<>();
    private List<String> m_noProxyStringList = new ArrayList<>();
    private WhiteListParser m_whiteListParser = new DefaultWhiteListParser();
    
    private final Lock m_lock = new ReentrantLock();


    @Override
    public Optional<ProxySelector> findSystemProxy(){
        // Waits 10000 units of the interface's DEFAULT_SEARCH_TIMEUNIT.
        return findSystemProxy(10000L, DEFAULT_SEARCH_TIMEUNIT);
    }
    
    @Override
    public Optional<ProxySelector> findSystemProxy(final long timeout, final TimeUnit unit){
        Objects.requireNonNull(unit);
        
        // Zero or negative timeouts are rejected before any search is started.
        if(timeout <= 0){
            throw new IllegalArgumentException("Timeout must be greater than zero!");
        }
        
        // check proxy configuration with timeout (or fallback to system defaults)
        CompletableFuture<Optional<ProxySelector>> l_proxySearch = findSystemProxyAsync();
        
        try{
            // Any failure ends in the catch block: a timeout, an interruption, or an exception
            // thrown by the search itself.
            return l_proxySearch.get(timeout, unit);
        }catch(Exception e){ // NOSONAR
            LOG.log(Level.WARNING, 
                    () -> "Searching for proxies took longer than the timeout (" + timeout + "ms). Will use defaults.");
            
            LOG.log(Level.FINE, e, 
                    () -> "Searching for proxies took longer than the timeout (" + timeout + "ms). Will use defaults.");
            
            // After giving up, it cancels the search and lets the JDK's default selector read the
            // OS settings. The empty Optional tells the caller to fall back to that default.
            l_proxySearch.cancel(true);
            
            System.setProperty("java.net.useSystemProxies", "true");
            
            return Optional.empty();
        }
        
    }
    
    @Override
    public CompletableFuture<Optional<ProxySelector>> findSystemProxyAsync(){
        
        // supplyAsync without an executor runs the search on the common fork-join pool.
        return CompletableFuture.supplyAsync(SystemProxyResolver::findSystemProxy);
    }

    @Override
    public void setHttpProxy(final SocketAddress proxyServerAddress) {
        m_lock.lock();
        try{
            // Passing null clears the explicit proxy, so select falls back to the system selector
            // or to a direct connection.
            m_httpProxy = (proxyServerAddress == null) ? null : new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyServerAddress);
        }finally{
            m_lock.unlock();
        }
    }

    @Override
    public void setHttpsProxy(final SocketAddress proxyServerAddress) {
        m_lock.lock();
        try{
            // Proxy.Type has no HTTPS kind, so the proxy for https URIs is also created as an HTTP
            // proxy.
            m_httpsProxy = (proxyServerAddress == null) ? null : new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyServerAddress);
        }finally{
            m_lock.unlock();
        }
    }

    @Override
    public void setSystemProxySelector(final ProxySelector proxySelector) {
        m_lock.lock();
        try{
            m_systemProxySelector = proxySelector;
        }finally{
            m_lock.unlock();
        }
    }

    @Override
    public void setAsDefaultProxySelector() {
        // Installs this instance as the JVM-wide default, so connections without their own proxy
        // go through select.
        setDefault(this);
    }

    @Override
    public ProxySelector getProxySelector() {
        return this;
    }
    
    @Override
    public void setNoProxyList(final List<String> noProxyList) {
        // A null list is treated like an empty one.
        m_noProxyStringList = Optional.ofNullable(noProxyList).orElse(Collections.emptyList());
        
        if (m_noProxyStringList.isEmpty()) {
            m_noProxyList = Collections.emptyList();
        } else{
            // The parser takes a single string, so the entries are joined; for example
            // ["localhost", "*.local"] becomes "localhost, *.local".
            m_noProxyList = m_whiteListParser.parseWhiteList(String.join(", ", m_noProxyStringList));
        }
    }
    
    @Override
    public List<String> getNoProxyListUnmodifiable(){
        // Gives a read-only view of the stored raw entries.
        return Collections.unmodifiableList(m_noProxyStringList);
    }

    @Override
    public List<Proxy> select(final URI uri) {
        
        // A null URI gets a direct connection instead of an exception.
        if(uri == null){
            LOG.log(Level.SEVERE, "Unable to select proxy for null uri. Returning NO_PROXY.");
            return NO_PROXY;
        }
        
        LOG.log(Level.FINE, () -> "Selecting proxy for URI " + uri.toASCIIString());

        // The no-proxy check runs before the scheme check, so listed hosts bypass even an
        // explicitly set proxy.
        if(!m_noProxyList.isEmpty() && m_noProxyList.stream().anyMatch(f -> f.accept(uri))){
            LOG.log(Level.FINE, () -> uri.toASCIIString() + " found on no proxyList.");
            
            return NO_PROXY;
        }
        String l_scheme = Optional.ofNullable(uri.getScheme()).orElse("").toLowerCase();

        if (HTTP_SCHEME.equals(l_scheme)) {
            // The lock stays held while the system selector is called, so the setters wait until
            // that call returns.
            m_lock.lock();
            try{
                if (m_httpProxy != null) {
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.log(Level.FINE, () -> "Using " + m_httpProxy.toString());
                    }
                    // An explicitly set proxy takes precedence over the system selector.
                    return Arrays.asList(m_httpProxy);
                }
                if (m_systemProxySelector != null) {
                    LOG.log(Level.FINE, () -> "Delegating proxy selection to system proxy selector.");
                    return m_systemProxySelector.select(uri);
                }
            }finally{
                m_lock.unlock();
            }
        } else if (HTTPS_SCHEME.equals(l_scheme)) {
            m_lock.lock();
            try{
                if (m_httpsProxy != null) {
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.log(Level.FINE, () -> "Using " + m_httpsProxy.toString());
                    }
                    return Arrays.asList(m_httpsProxy);
                }
                if (m_systemProxySelector != null) {
                    LOG.log(Level.FINE, () -> "Delegating proxy selection to system proxy selector.");
                    return m_systemProxySelector.select(uri);
                }
            }finally{
                m_lock.unlock();
            }
        }
        // Reached for schemes other than http and https, or when neither an explicit proxy nor a
        // system selector is set.
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, () -> "Using no proxy for uri " + uri.toASCIIString());
        }
        return NO_PROXY;
    }

    @Override
    public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
        // Only logs the failure; nothing changes, so select keeps returning the same proxy
        // afterwards.
        LOG.log(Level.WARNING, 
                () -> "Failed to connect to " + uri.toASCIIString() + " via " + sa.toString() + ": " + ioe.getMessage());

        LOG.log(Level.FINE, "Failed to connect to " + uri.toASCIIString(), ioe);
    }
    
    /* factory methods */
    @Override
    public void setDefaultProxySelector(final ProxySelector selector){
        setDefault(selector);
    }
    
    @Override
    public ProxySelector getDefaultProxySelector(){
        return getDefault();
    }

    @Override
    public void setNoProxySelectorAsDefault(){
        // The NoProxySelector singleton always answers with a direct connection.
        setDefaultProxySelector(getNoProxySelector());
    }

    @Override
    public ProxySelector getNoProxySelector() {
        return NoProxySelector.getInstance();
    }

    @Override
    public boolean isValidPacScript(final URL pacScriptSource) {
        // a null url is never a valid pac script source
        if (pacScriptSource == null || !new UrlPacScriptSource(pacScriptSource.toString()).isScriptValid()){
            // A URL is rejected when it is null or when UrlPacScriptSource reports the script as
            // invalid.
            return false;
        }    
        
        return true;
    }

    @Override
    public ProxySelector createPacScriptProxySelector(final URL pacScriptSource) {
        return createPacScriptProxySelector(pacScriptSource, PacCacheConstants.DEFAULT_PAC_CACHE_SIZE, PacCacheConstants.DEFAULT_PAC_CACHE_TTL);
    }

    @Override
    public ProxySelector createPacScriptProxySelector(final URL pacScriptSource, final int cacheSize,
            final long cacheTTL) {

        // Unlike isValidPacScript, which returns false for null, this method throws on a null URL.
        Objects.requireNonNull(pacScriptSource, "pacScriptSource must not be null");
        
        if (!isValidPacScript(pacScriptSource)) {
            // An invalid script yields null rather than an exception, so callers must check the
            // result.
            return null;
        }
        
        ProxySelector l_pacSelector = new PacProxySelector(new UrlPacScriptSource(pacScriptSource.toString()));

        // add some cache if that has been configured
        if (cacheSize > 0 && cacheTTL > 0) {
            // A cache is added only when both values are positive. The one-argument overload
            // passes 32 entries and 5*60*1000 = 300000 for the TTL; a cacheSize of 0 leaves the
            // PAC selector unbuffered.
            l_pacSelector = new BufferedProxySelector(cacheSize, cacheTTL, l_pacSelector, PacCacheConstants.DEFAULT_PAC_CACHE_SCOPE);
        }

        // The fallback wrapper is always the outermost layer, around the cached or plain PAC
        // selector.
        return new ProxyListFallbackSelector(l_pacSelector);
    }
    
    @Override
    public ProxySelector createWhiteListProxySelector(final List<String> whiteList, final ProxySelector delegate) {
        
        // an empty whitelist falls back to the NoProxySelector
        if(whiteList == null || whiteList.isEmpty()){
            // This return comes before the delegate check, so a null delegate is accepted when the
            // whitelist is empty.
            LOG.log(Level.INFO, "Try to create whitelist proxyselector with empty whitelist. Using NoProxySelector.");
            return getNoProxySelector();
        }
            
        Objects.requireNonNull(delegate, "delegate must not be null");
        // The entries are joined into one comma-separated string, the same way as the no-proxy
        // list.
        return new UseProxyWhiteListSelector(String.join(", ", whiteList), delegate);
    }
    
    @Override
    public ProxySelector createLoggingProxySelector(final ProxySelector delegate, final Level logLevel) {
        Objects.requireNonNull(delegate, "delegate must not be null");
        // A null delegate is rejected; the log level is passed on unchanged.
        return new LoggingProxySelector(delegate, logLevel);
    }
    
    @Override
    public ProxySelector createLoggingProxySelector(final ProxySelector delegate, final Level logLevel, 
            final Consumer<LogRecord> cosumer){
        
        Objects.requireNonNull(delegate, "delegate must not be null");
        // Same as the two-argument variant, but log records also go to the given consumer.
        return new LoggingProxySelector(delegate, logLevel, cosumer);
    }
}
