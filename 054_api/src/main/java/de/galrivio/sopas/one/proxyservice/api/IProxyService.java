package de.galrivio.sopas.one.proxyservice.api;

import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Interface defining methods to work with proxy services.
 */
public interface IProxyService {

	/**
	 * Default timeout value in {@link #DEFAULT_SEARCH_TIMEUNIT} to find a proxy configuration in the operating system
	 */
	public static final long DEFAULT_SEARCH_TIMEOUT = 10000;

	/**
	 * Default time unit to find a proxy configuration in the operating system.
	 */
	public static final TimeUnit DEFAULT_SEARCH_TIMEUNIT = TimeUnit.MILLISECONDS;

	/**
	 * Finds the system HTTP proxy settings which is configured in the operating system. The default timeout to
	 * find the proxy settings is 10000 ms.
	 *
	 * @return An optional which can be empty (when not configured) or contain a proxy selector.
	 */
	Optional<ProxySelector> findSystemProxy();

	/**
	 * Finds the system HTTP proxy settings which is configured in the operating system.
	 *
	 * @param timeout   Timeout of the operation
	 * @param timeUnit  Timeunit of the timeout parameter, e.g. ms, s and so on.
	 * @return An optional which can be empty (when not configured) or contain a proxy selector.
	 */
	Optional<ProxySelector> findSystemProxy(long timeout, TimeUnit timeUnit);

	/**
	 * Finds the system HTTP proxy settings which is configured in the operating system and
	 * returns in a future. The default timeout to find the proxy settings is 10000 ms.
	 *
	 * @return A future containing the optional proxy selectors, which can be empty (when not configured)
	 */
	CompletableFuture<Optional<ProxySelector>> findSystemProxyAsync();

	/**
	 * Sets the http proxy server, e.g. 127.0.0.1:8080.
	 *
	 * @param proxySocketAddress proxy socket address
	 */
	void setHttpProxy(SocketAddress proxySocketAddress);

	/**
	 * Sets the https proxy server, e.g. 127.0.0.1:8080
	 *
	 * @param proxySocketAddress proxy socket address
	 */
	void setHttpsProxy(SocketAddress proxySocketAddress);

	/**
	 * Sets the system proxy of the host computer.
	 *
	 * @param proxySelector the proxy selector to be used by default
	 */
	void setSystemProxySelector(ProxySelector proxySelector);

	/**
	 * Sets the list of hosts and ports which do not use a proxy server.
	 *
	 * @param hostsAndPorts list of hosts and ports which may not have a proxy server, e.g. "192.168.1.1:9000"
	 */
	void setNoProxyList(List<String> hostsAndPorts);

	/**
	 * Returns a list of hostnames and ports which are NOT using a proxy server.
	 *
	 * @return An unmodifiable list which cannot be changed.
	 */

	List<String> getNoProxyListUnmodifiable();

	/**
	 * Sets the default proxy selector.
	 *
	 * @param proxySelector proxy selector
	 */
	void setDefaultProxySelector(ProxySelector proxySelector);

	/**
	 * Returns the default proxy selector.
	 *
	 * @return proxy selector
	 */
	ProxySelector getDefaultProxySelector();

	/**
	 * Makes the internal proxy selector the default one.
	 */
	void setAsDefaultProxySelector();

	/**
	 * Returns the internal proxy selector.
	 *
	 * @return proxy selector
	 */
	ProxySelector getProxySelector();

	/**
	 * Makes the NO proxy selector the default one.
	 */
	void setNoProxySelectorAsDefault();

	/**
	 * Returns the NO proxy selector.
	 *
	 * @return no proxy selector
	 */
	ProxySelector getNoProxySelector();

	/**
	 * Returns a whitelist proxy selector using the passed list.
	 *
	 * @param networkInterfaceNamesWithProxy Entries of the whitelist
	 * @param next                           ProxySelector object to call when the calling url is NOT in the whitelist
	 * @return A whitelist selector
	 */
	ProxySelector createWhiteListProxySelector(List<String> networkInterfaceNamesWithProxy, ProxySelector next);

	/**
	 * Checks validity of a pac script by the passed url
	 *
	 * @param url URL of the PAC file, e.g. http://localhost/proxy.pac
	 * @return True if the pac configuration is valid. False otherwise.
	 */
	boolean isValidPacScript(URL url);

	/**
	 * Instantiates a PAC script proxy selector with the passed url, using the default cache time and
	 * proxy server list limit.
	 *
	 * @param urlWithPacFile URL of PAC script file
	 * @return the derived proxy selector
	 */
	ProxySelector createPacScriptProxySelector(URL urlWithPacFile);

	/**
	 * Instantiates a PAC script proxy selector with the passed url.
	 *
	 * @param urlWithPacFile         URL of PAC script file
	 * @param cacheTimeoutInSeconds  Cache timeout of the pac proxy object in seconds
	 * @param maxNumberOfProxieItems Maximum number of proxy items returned by the pac file
	 * @return the derived proxy selector
	 */
	ProxySelector createPacScriptProxySelector(URL urlWithPacFile, int cacheTimeoutInSeconds, long maxNumberOfProxieItems);

	/**
	 * A wrapper proxy selector writing to a log
	 *
	 * @param proxyDelegate A ProxySelector delegate which is being used to establish a connection to an endpoint
	 * @param level         The priority level for the logger
	 * @return A proxy selector with logging style.
	 */
	ProxySelector createLoggingProxySelector(ProxySelector proxyDelegate, Level level);

	/**
	 * A wrapper proxy selector writing to a log
	 *
	 * @param proxyDelegate A ProxySelector delegate which is being used to establish a connection to an endpoint
	 * @param level         The priority level for the logger
	 * @param logAction     Consumer to a log output, i.e. to a console
	 * @return A proxy selector with logging style.
	 */
	ProxySelector createLoggingProxySelector(ProxySelector proxyDelegate, Level level, Consumer<LogRecord> logAction);
}
