package de.galrivio.sopas.framework.common.services;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IViewControllerHost;

import java.net.URL;

import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;

/**
 * Deprecated: You should get a reference to your service via Spring DI instead.<br>
 * 
 * Former generic wrapper for services. The remaining methods are kept for compatibility only;
 * lookups are delegated to the {@link AppContext}.<br>
 *
 */
@Deprecated
public abstract class ServiceHelper {
    /**
     * Every lookup through this manager goes straight to AppContext.getBean with the same name;
     * there is no per-manager registry.
     */
    @Deprecated
    private static final ServiceManager SERVICE_MANAGER = new ServiceManager() {
        @Override
        public Object lookup(String name) {
            return AppContext.getBean(name);
        }

        @Override
        public boolean hasService(String name) {
            return AppContext.getBean(name) != null;
        }

        @Override
        public void release(Object service) {
            // Lookups are not tracked, so there is nothing to release.
        }
    };

    /**
     * This constructor is dispensable and only for compatibility. (In new implementations, it must
     * be removed).
     * 
     * @param serviceName
     *            the name of the service (ignored)
     */
    @Deprecated
    public ServiceHelper(String serviceName) {
    }

    /**
     * This constructor is kept for compatibility only.
     * 
     * @param serviceName
     *            the name of the service (ignored)
     * @param serviceManager
     *            an explicit service manager (ignored)
     */
    @Deprecated
    public ServiceHelper(String serviceName, ServiceManager serviceManager) {

    }

    @Deprecated
    public String getServiceName() {
        // Returns a fixed placeholder, because the name passed to the constructors is discarded.
        return "deprecated, do not use!";
    }

    @Deprecated
    public ServiceManager getServiceManager() {
        return SERVICE_MANAGER;
    }

    @Deprecated
    public final Object useService() {
        return useService(null);
    }

    /**
     * The argument is ignored and each call returns a new plain Object. The error handlers below
     * are never called from this class.
     */
    @Deprecated
    public final Object useService(Object argument) {
        return new Object();
    }

    @Deprecated
    protected void handleLookupError(ServiceException e) {
    }

    @Deprecated
    protected void handleUsageError(Exception e) {
    }

    /**
     * Finds out whether the service layer is initialised.
     * 
     * @return always true
     * @deprecated you can assume that the {@link AppContext} is completely initialised upon
     *             startup, so calling methods of this class is not necessary anymore
     */
    @Deprecated
    public static boolean isInitialized() {
        // Always true, because AppContext is treated as ready at startup.
        return true;
    }

    /**
     * Returns the default service manager used by this service helper class. 
     * Please consider using Spring DI to provide your service.
     * 
     * @deprecated you can ask the {@link AppContext} directly to get your service
     * @return the service manager object
     */
    @Deprecated
    public static ServiceManager getDefaultServiceManager() {
        return SERVICE_MANAGER;
    }

    /**
     * Does nothing; the default service manager can no longer be replaced.
     * Please consider using Spring DI to provide your service.
     * 
     * @deprecated you can ask the {@link AppContext} directly to get your service
     * @param serviceManager
     *            ignored
     */
    @Deprecated
    public static void setDefaultServiceManager(ServiceManager serviceManager) {

    }

    /**
     * The serviceManager argument is ignored, so every lookup resolves through AppContext by name,
     * whichever manager is passed.
     */
    @Deprecated
    public static Object lookupService(ServiceManager serviceManager, String serviceName) {
        if ("ViewController".equals(serviceName)) {
            // we have a very special case here:
            // ViewControllerHost and ViewController are implemented by the GUI and therefore the
            // Spring service manager does not know about the bindings for the ViewControllerHost
            return AppContext.getBean("ViewControllerHost", IViewControllerHost.class).getViewController();
        }
        return AppContext.getBean(serviceName);
    }

    /**
     * Nothing is tracked on lookup, so there is nothing to release; both overloads are no-ops.
     */
    @Deprecated
    public static void releaseService(ServiceManager serviceManager, Object service) {

    }

    @Deprecated
    public static Object lookupService(String serviceName) {
        // The default manager is passed only to satisfy the signature; the two-argument overload
        // ignores it.
        return ServiceHelper.lookupService(getDefaultServiceManager(), serviceName);
    }

    @Deprecated
    public static void releaseService(Object service) {
        ServiceHelper.releaseService(getDefaultServiceManager(), service);
    }

    /** Does nothing; kept for compatibility. */
    @Deprecated
    public static void initServices(java.net.URL resource) {

    }

    /** Terminates the services. This method does nothing. */
    @Deprecated
    public static void terminateServices() {
    }
}
