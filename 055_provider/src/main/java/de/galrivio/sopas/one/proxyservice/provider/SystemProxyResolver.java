/*
 * Chooses how the system proxy is found, based on the et.proxy.usage system property. Two
 * recognised values switch java.net.useSystemProxies on or off and return the JVM's default
 * selector. Any other value, including an unset property, runs a ProxySearch whose strategies
 * depend on the detected platform. A search that finds nothing yields an empty Optional.
 */
package de.galrivio.sopas.one.proxyservice.provider;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.util.PlatformUtil;

import java.net.ProxySelector;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Java SystemProxyResolver to read system proxy settings from OS (search strategies for Windows and Linux).
 */
class SystemProxyResolver {
    
    private static final Logger LOG = Logger.getLogger(SystemProxyResolver.class.getName());

    /**
     * Finds a system proxy. Search strategies exist for Windows and Linux; other platforms use the OS default.
     * 
     * @return <p> Optional ProxySelector
     */
    public static Optional<ProxySelector> findSystemProxy(){
        LOG.log(Level.FINE, "Initializing proxy settings");
        
        // An unset property gives null, which matches neither value and leads to the platform
        // search.
        String l_etProxySetting = System.getProperty("et.proxy.usage");
        
        LOG.log(Level.FINE, () -> "Value of system property et.proxy.usage is " + l_etProxySetting);
        
        if("useSystemProxies".equals(l_etProxySetting)){
            LOG.log(Level.FINE, "Using system proxy");
            
            // The property is set before reading the default selector, so the JDK consults the OS
            // settings.
            System.setProperty("java.net.useSystemProxies", "true");
            
            return Optional.ofNullable(ProxySelector.getDefault());
        }else if ("useJavaProxy".equals(l_etProxySetting)) {
            LOG.log(Level.FINE, "Using java proxy");
            System.setProperty("java.net.useSystemProxies", "false");
            return Optional.ofNullable(ProxySelector.getDefault());
        }else{
            
            ProxySearch l_proxySearch = new ProxySearch();
          
        
    
            // Strategies are added in this order; they determine where the search looks on each
            // platform.
            if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.WIN) {
                LOG.log(Level.FINE, "Creating search strategies for WIN platform");
                
                l_proxySearch.addStrategy(ProxySearch.Strategy.IE);
                l_proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
                l_proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
                
                // PAC cache settings are applied only in the Windows branch, using the shared
                // defaults of 32 entries and a 300000 TTL.
                l_proxySearch.setPacCacheSettings(PacCacheConstants.DEFAULT_PAC_CACHE_SIZE, PacCacheConstants.DEFAULT_PAC_CACHE_TTL, PacCacheConstants.DEFAULT_PAC_CACHE_SCOPE);
                
            } else if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.LINUX) {
                LOG.log(Level.FINE, "Creating search strategies for LINUX platform");
                
                l_proxySearch.addStrategy(ProxySearch.Strategy.GNOME);
                l_proxySearch.addStrategy(ProxySearch.Strategy.KDE);
                l_proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
                l_proxySearch.addStrategy(ProxySearch.Strategy.ENV_VAR);
            }else{
                LOG.log(Level.FINE, "Creating search strategies for other platform");
                // Unrecognised platforms rely solely on the OS default strategy.
                l_proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
            }
    
            LOG.log(Level.FINE, "Performing proxy search");
            
            // getProxySelector can return null when no strategy finds a configuration, which
            // becomes an empty Optional here.
            return Optional.ofNullable(l_proxySearch.getProxySelector());
        }
    }
}
