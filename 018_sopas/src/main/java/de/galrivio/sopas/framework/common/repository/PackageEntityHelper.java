package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.framework.common.repository.extender.ExtenderHolder;
import de.galrivio.sopas.framework.common.repository.extender.IExtenderFactory;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives packages access to the resources of their module and keeps track of the entities
 * referencing it.
 */
public final class PackageEntityHelper implements IPackageEntity, IPackageInfo {
    /**
     * standard logging device
     */
    private static final Logger LOG = Logger.getLogger(PackageEntityHelper.class.getName());

    /**
     * The {@link ClassLoader} to use to find the resources contained in the module.
     */
    private final ClassLoader m_classLoader;

    /**
     * The {@link PackageEntityInfo} representing the module.
     */
    private final PackageEntityInfo m_packageInfo;

    /**
     * This list contains all PackageEntities which use this helper to get resources.<br>
     * Caution: Please consult the documentation of the references before releasing the module!!!
     */
    private List<Object> m_references;

    /**
     * This member is designed for module independent resource handling. Modules which need to store
     * resources in a repository can use this object as a key for them.
     */
    private final Object m_resourceHandle = new Object();

    /**
     * The factory to use when creating Extenders for this {@link PackageEntityHelper}.
     */
    private IExtenderFactory m_extenderFactory;

    /**
     * Created by initialize() from the "Static" configuration and kept until terminate().
     */
    private ExtenderHolder m_staticExtenders;

    /**
     * Exist only while at least one referrer is registered. They are created by the first
     * addReference and terminated when the last referrer is removed.
     */
    private ExtenderHolder m_dynamicExtenders;

    // terminate and clean up when the last remaining reference is removed
    private boolean m_selfTerminating;

    /**
     * The {@link URL} where the class loader can find the resources contained in the module. Will
     * only be set when the {@link PackageEntityHelper} were created through
     * {@link RepositoryUtil#createPackageEntityHelpers(URL, java.util.List, ClassLoader)}.
     */
    private final URL m_url;

    /** Constructor for the case that there is not URL (e.g. Repository itself) */
    public PackageEntityHelper(final PackageEntityInfo packageInfo, final ClassLoader classLoader) {
        super();
        m_url = null;
        m_packageInfo = packageInfo;
        m_classLoader = classLoader;
    }

    /** Constructor for all other cases */
    public PackageEntityHelper(final URL url, final PackageEntityInfo packageInfo,
        final ClassLoader classLoader) {
        super();
        m_url = url;
        m_packageInfo = packageInfo;
        m_classLoader = classLoader;
    }

    /**
     * Initialize calls the creation of all static Extenders for the {@link PackageEntityInfo} And
     * the extenders will initialized too.
     */
    public void initialize() {
        // With no factory, no static extenders exist and getExtender looks only at dynamic ones.
        // The factory must return a holder for "Static", because its result is used here without a
        // check.
        if (m_extenderFactory != null) {
            LOG.log(Level.FINE, "Initializing static Extenders.");
            m_staticExtenders = m_extenderFactory.createExtenders("Static");
            m_staticExtenders.initialize(this);
        }
    }

    /**
     * This method should never be called unless the named storage element shall be finally
     * terminated. If there are still references registered they are logged and removed and the
     * terminate process will go on. Cancellation of releasing resources is NOT supported!
     */
    public void terminate() {
        // Always takes index 0, because removeReference shrinks the list. Removing the last entry
        // shuts down the dynamic extenders. With self-terminating set, it also re-enters
        // terminate. That inner call finds the list empty and resets both extender fields to null,
        // so the outer call terminates nothing twice.
        while ((m_references != null) && !m_references.isEmpty()) {
            final Object l_referrer = m_references.get(0);
            LOG.log(Level.SEVERE, "Unreleased reference: {0}", l_referrer);
            removeReference(l_referrer);
        }

        // Dynamic extenders are terminated before static ones, the reverse of the order they were
        // created in.
        if (m_dynamicExtenders != null) {
            LOG.log(Level.WARNING, "Dynamic extenders were not properly terminated!");
            m_dynamicExtenders.terminate();
            m_dynamicExtenders = null;
        }

        if (m_staticExtenders != null) {
            LOG.log(Level.FINE, "Terminating static Extenders.");
            m_staticExtenders.terminate();
            m_staticExtenders = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getResourceHandle() {
        return m_resourceHandle;
    }

    /**
     * This function implements the increment reference count semantic. Every time an PackageEntry
     * instantiates itself for a Module the consumer MUST call this function if a resources is
     * delivered to the user.<br>
     * The first reference creates the dynamic extenders.
     * 
     * @param referrer
     *            The referring object; 'null' is ignored.
     */
    public void addReference(final Object referrer) {
        if (referrer != null) {
            if (m_references == null) {
                m_references = new ArrayList<>();
            }

            // Checked before the referrer is added, so only a referrer that arrives while the list
            // is empty creates the dynamic extenders. The factory must return a holder for
            // "Dynamic".
            if (m_references.isEmpty() && (m_extenderFactory != null)) {
                LOG.log(Level.FINE, "Initializing dynamic extenders.");
                m_dynamicExtenders = m_extenderFactory.createExtenders("Dynamic");
                m_dynamicExtenders.initialize(this);
            }

            // A referrer is counted only once, however often it is added, so a single
            // removeReference undoes it. contains compares with equals.
            if (!m_references.contains(referrer)) {
                m_references.add(referrer);
            }
        }
    }

    /**
     * This function implements the decrement reference count semantic. Every time an PackageEntry
     * terminates itself for a Module the consumer MUST call this function if and only if a
     * PackageEntry has called addReference for the given object before.<br>
     * Removing the last reference terminates the dynamic extenders.
     * 
     * @param referrer
     *            The referring object to remove.
     */
    public void removeReference(final Object referrer) {
        // An unknown or null referrer makes remove return false, and nothing happens. Shutdown
        // runs only when this removal emptied the list. RepositoryBase.destroy sets
        // self-terminating on helpers that are still referenced, so they terminate with their last
        // referrer.
        if ((m_references != null) && m_references.remove(referrer) && m_references.isEmpty()) {
            if (m_dynamicExtenders != null) {
                LOG.log(Level.FINE, "Terminating dynamic extenders.");
                m_dynamicExtenders.terminate();
                m_dynamicExtenders = null;
            }

            if (isSelfTerminating()) {
                terminate();
            }
        }
    }

    /**
     * @return The url where the class loader can find the resources contained in the module. Will
     *         only be set when the {@link PackageEntityHelper} were created through
     *         {@link RepositoryUtil#createPackageEntityHelpers(URL, java.util.List, ClassLoader)}.
     */
    public URL getUrl() {
        return m_url;
    }

    @Override
    public PackageEntityInfo getPackageEntityInfo() {
        return m_packageInfo;
    }

    @Override
    public EntityType getType() {
        return m_packageInfo.getType();
    }

    @Override
    public Ident getIdent() {
        return m_packageInfo.getIdent();
    }

    @Override
    public String getName() {
        return m_packageInfo.getIdent().getName();
    }

    @Override
    public String getVersion() {
        return m_packageInfo.getIdent().getVersion();
    }

    @Override
    public ClassLoader getClassLoader() {
        return m_classLoader;
    }

    /**
     * Resolves the class name registered in the library for the given bean name.
     * 
     * @param beanName
     *            The bean name for which the identified class shall be resolved.
     * @return The class name or null if no such library entry exists.
     */
    @Override
    public String getClassNameFromLibrary(final String beanName) {
        return m_packageInfo.getLibraryEntry(beanName);
    }

    /**
     * Loads the class registered in the library for the given bean id.
     * 
     * @param beanID
     *            A mnemonic name of the resource.
     * @return The class holding the defined functionality or null if the class could not be loaded
     *         (see log for details).
     */
    @Override
    public Class<?> getLibraryClass(final String beanID) {
        String l_className = getClassNameFromLibrary(beanID);

        if (l_className != null) {
            // Library entries may use '/' separators, which become the dots loadClass expects. For
            // example, "a/b/C" becomes "a.b.C".
            l_className = l_className.replace('/', '.');

            try {
                return getClassLoader().loadClass(l_className);
            }
            catch (final ClassNotFoundException ex) {
                LOG.log(Level.SEVERE, "ClassNotFound: " + l_className, ex);
            }
        }

        // Reached both when no library entry exists, where the class name is null, and after a
        // failed load.
        LOG.log(Level.WARNING, "Error Loading Library Class {0} with bean id {1}", new Object[] {
                l_className, beanID
            });

        return null;
    }

    /**
     * For the given mnemonic in the library of the <Strong>PackageResource</Strong> <br>
     * this method returns the properly instantiated object
     * 
     * @param beanID
     *            A mnemonic name of the resource.
     * @return If an object is created, this has been created by {@link Class#newInstance} see
     *         {@link #getLibraryClass(String)} for further information.<br>
     *         Additionally if the loaded class implements the interface
     *         {@link IRepositoryAware} this class will be initialized with a reference the the
     *         Helper
     */
    @Override
    public Object getLibraryObject(final String beanID) {
        final Class<?> clazz = getLibraryClass(beanID);
        if (clazz != null) {
            Object l_newObject = null;
            try {
                // Class.newInstance needs an accessible no-argument constructor. Any exception the
                // constructor throws, checked or not, propagates to the caller.
                l_newObject = clazz.newInstance();
                // IRepositoryAware objects get this helper before they are returned.
                if (l_newObject instanceof IRepositoryAware) {
                    ((IRepositoryAware)l_newObject).initialize(this);
                }
                return l_newObject;
            }
            catch (final InstantiationException e) {
                e.printStackTrace();
            }
            catch (final IllegalAccessException e) {
                e.printStackTrace();
            }
            LOG.log(Level.WARNING, "Error loading class {0}", clazz.getName());
            return null;
        }

        LOG.log(Level.WARNING, "Error loading library class {0}", beanID);

        return null;
    }

    /**
     * This method serves as a minimalistic Property Reader. The named property is extracted from
     * the associated StorageItem.
     * 
     * @param propertyName
     *            The name of the property.
     * @return The property identified by the name or NULL if the value could not be resolved.
     */
    @Override
    public String getProperty(final String propertyName) {
        return m_packageInfo.getProperty(propertyName);
    }

    /**
     * This method serves as a minimalistic way to access a resource in the associated module.
     * 
     * @param resourceName
     *            The name of the resource.
     * @return A stream for the resource or NULL if it could not be found.
     */
    @Override
    public InputStream getResourceAsStream(final String resourceName) {
        return getClassLoader().getResourceAsStream(resourceName);
    }

    /**
     * This method serves as a generic container to access future repository enhancements.
     */
    @Override
    public Object getExtendedInfo(final String key) {
        return m_packageInfo.getExtendedInfo(key);
    }

    /**
     * Get the number of {@link PackageEntityBase}s referencing this {@link PackageEntityHelper}
     * 
     * @return The reference count
     */
    public int getReferenceCount() {
        // Counts distinct referrers, since addReference ignores duplicates.
        if (m_references != null) {
            return m_references.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Retrieve an extender by its name
     * 
     * @param name
     *            The name of the extender
     * @return The extender or null if not available
     */
    @Override
    public Object getExtender(final String name) {
        Object l_result = null;

        // A static extender wins over a dynamic one with the same name.
        if (m_staticExtenders != null) {
            l_result = m_staticExtenders.getExtender(name);
        }

        if ((l_result == null) && (m_dynamicExtenders != null)) {
            l_result = m_dynamicExtenders.getExtender(name);
        }

        return l_result;
    }

    /**
     * Set the extender factory to use when creating extenders.
     * 
     * @param extenderFactory
     *            The {@link IExtenderFactory}
     */
    public void setExtenderFactory(final IExtenderFactory extenderFactory) {
        m_extenderFactory = extenderFactory;
    }

    /** @return The {@link IExtenderFactory} */
    public IExtenderFactory getExtenderFactory() {
        return m_extenderFactory;
    }

    /**
     * Set the selfTerminating flag.
     * 
     * @param selfTerminating
     *            The selfTerminating flag
     */
    public void setSelfTerminating(final boolean selfTerminating) {
        m_selfTerminating = selfTerminating;
    }

    /** @return The selfTerminating flag. */
    public boolean isSelfTerminating() {
        return m_selfTerminating;
    }
}
