package de.galrivio.sopas.one.proxyservice.provider;

import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector;

/**
 * Constants for PAC cache.
 */
class PacCacheConstants {

    /**
     * 32 Proxy Config
     */
    public static final int DEFAULT_PAC_CACHE_SIZE = 32;
    /**
     * 300000 Proxy Config
     */
    public static final int DEFAULT_PAC_CACHE_TTL = 5 * 60 * 1000;
    
    /**
     * CACHE_SCOPE_URL Proxy Config
     */
    public static final BufferedProxySelector.CacheScope DEFAULT_PAC_CACHE_SCOPE = BufferedProxySelector.CacheScope.CACHE_SCOPE_URL;
}
