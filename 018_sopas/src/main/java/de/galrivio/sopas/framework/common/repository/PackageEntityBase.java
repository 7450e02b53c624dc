package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.framework.common.repository.extender.ExtenderHolder;
import de.galrivio.sopas.framework.common.repository.extender.IExtenderFactory;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for package entities. Almost every accessor forwards to the helper set by initialize, so
 * they need initialize to have run and terminate not yet. Only getClassLoader and getExtender cope
 * with a missing helper.
 */
public abstract class PackageEntityBase implements IPackageEntity {

    /**
     * standard logging device
     */
    private static final Logger LOG = Logger.getLogger(PackageEntityBase.class.getName());

    /**
     * Initially set to 'null' to allow only one assignment to this variable.<br>
     * Procedures present in this class are working only if this member is present.<br>
     * A second initialization is logged and the first helper is kept.<br>
     * <b>Caution</b> Do never initialize this member with any other value than 'null'!<br>
     *
     * @see #initialize(PackageEntityHelper)
     * @see #terminate()
     */
    private PackageEntityHelper m_helper = null;

    /**
     * Extenders made from the "Instance" configuration for this entity alone. It stays null when
     * the helper has no extender factory or the factory returns no holder. init sets it and term
     * clears it.
     */
    private ExtenderHolder m_instanceExtenders;

    /**
     * This function MUST be called in the consturctor of the subclass. It setup the access to
     * resources of this PackageEntry. The content of the assigned {@link PackageEntityHelper}
     * contains all publicly available resources. In addition to this resource access entity this
     * object is also supplied with the correct type of the PackageEntry. See addReference in
     * helper.
     * 
     * @param theHelper
     *            A resource helper that contains all information relevant to the currently known
     *            resources to this PackageEntry. Must not be 'null'.
     * @see #initialize(PackageEntityHelper)
     */
    protected final void obtainResources(final PackageEntityHelper theHelper) {
        // Logs a warning on every call, then behaves exactly like initialize.
        LOG.log(Level.WARNING, "Use of unsupported api. Use initialize(PackageEntityHelper) method!");
        init(theHelper);
    }

    /**
     * This function MUST be called in the consturctor of the subclass. It setup the access to
     * resources of this PackageEntry. The content of the assigned {@link PackageEntityHelper}
     * contains all publicly available resources. In addition to this resource access entity this
     * object is also supplied with the correct type of the PackageEntry. See addReference in
     * helper.
     * 
     * @param theHelper
     *            A resource helper that contains all information relevant to the currently known
     *            resources to this PackageEntry. Must not be 'null'.
     */
    protected void initialize(final PackageEntityHelper theHelper) {
        init(theHelper);
    }

    /**
     * theHelper must not be null, because the first call dereferences it at once. The reference is
     * registered before the instance extenders are created. The helper's first addReference
     * creates its dynamic extenders, so they already exist when the instance extenders are
     * initialized.
     */
    private void init(final PackageEntityHelper theHelper) {
        if (m_helper == null) {
            m_helper = theHelper;
            m_helper.addReference(this);
        } else {
            // The first helper is kept and theHelper is ignored. The extender setup below still
            // runs again against the kept helper.
            LOG.log(Level.SEVERE, "Multiple initialization of resources!!!");
        }

        final IExtenderFactory l_extenderFactory = m_helper.getExtenderFactory();

        if (l_extenderFactory != null) {
            m_instanceExtenders = l_extenderFactory.createExtenders("Instance");
            if (m_instanceExtenders != null) {
                m_instanceExtenders.initialize(this);
            }
        }
    }

    /**
     * Terminates the instance extenders and removes the reference from the helper. See
     * PackageEntry#removeReference in helper.
     * 
     * @see #terminate()
     */
    protected final void releaseResources() {
        LOG.log(Level.WARNING, "Use of unsupported api. Use terminate() method!");
        term();
    }

    /**
     * Forwards to the instance extenders. It is the place to initialize itself in the particular
     * module.
     */
    public void afterInitialize() {
        // When there are no instance extenders, afterInitialize and beforeTerminate do nothing.
        if (m_instanceExtenders != null) {
            m_instanceExtenders.afterInitialize();
        }
    }

    /**
     * This place is eligible to terminate itself in the particular module.
     */
    public void beforeTerminate() {
        if (m_instanceExtenders != null) {
            m_instanceExtenders.beforeTerminate();
        }
    }

    /**
     * Terminate this resource.
     */
    public void terminate() {
        term();
    }

    /**
     * Instance extenders end before the reference is dropped. Removing the last reference
     * terminates the helper's dynamic extenders, and, when it is self-terminating, the helper
     * itself. m_helper is dereferenced with no check, so initialize must have run first.
     */
    private void term() {
        if (m_instanceExtenders != null) {
            m_instanceExtenders.terminate();
            m_instanceExtenders = null;
        }

        m_helper.removeReference(this);

        m_helper = null;
    }

    /**
     * @return The helper used to setup this resource.
     */
    protected PackageEntityHelper getHelper() {
        return m_helper;
    }

    @Override
    public PackageEntityInfo getPackageEntityInfo() {
        return m_helper.getPackageEntityInfo();
    }

    @Override
    public EntityType getType() {
        return m_helper.getType();
    }

    @Override
    public final Ident getIdent() {
        return m_helper.getIdent();
    }

    @Override
    public final String getName() {
        return m_helper.getIdent().getName();
    }

    @Override
    public final String getVersion() {
        return m_helper.getVersion();
    }

    @Override
    public final ClassLoader getClassLoader() {
        // Before initialize or after terminate, this falls back to the system class loader instead
        // of failing.
        if (m_helper != null) {
            return m_helper.getClassLoader();
        } else {
            return ClassLoader.getSystemClassLoader();
        }
    }

    @Override
    public final Object getResourceHandle() {
        return m_helper.getResourceHandle();
    }

    @Override
    public final String getClassNameFromLibrary(final String beanID) {
        return m_helper.getClassNameFromLibrary(beanID);
    }

    @Override
    public final Class<?> getLibraryClass(final String beanID) {
        return m_helper.getLibraryClass(beanID);
    }

    @Override
    public final Object getLibraryObject(final String beanID) {
        return m_helper.getLibraryObject(beanID);
    }

    /**
     * This method serves as a minimalistic Property Reader. The named property is extracted from
     * the associated StorageItem.
     * 
     * @param key
     *            The name of the property.
     * @return The property identified by the name or NULL if the value could not be resolved.
     */
    @Override
    public final String getProperty(final String key) {
        return m_helper.getProperty(key);
    }

    /**
     * This method serves as a minimalistic way to access a resource in the associated module.
     * 
     * @param key
     *            The name of the resource.
     * @return A stream for the resource or NULL if it could not be found.
     */
    @Override
    public final InputStream getResourceAsStream(final String key) {
        return m_helper.getResourceAsStream(key);
    }

    /**
     * This method serves as a generic container to access future repository enhancements.
     */
    @Override
    public final Object getExtendedInfo(final String key) {
        return m_helper.getExtendedInfo(key);
    }

    /**
     * Looks the extender up in the helper first, then in the instance extenders.
     */
    @Override
    public final Object getExtender(final String name) {
        Object l_result = null;

        // With no helper the result is null. Helper extenders (static, then dynamic) win over
        // instance extenders of the same name.
        if (m_helper != null) {
            l_result = m_helper.getExtender(name);

            if ((l_result == null) && (m_instanceExtenders != null)) {
                l_result = m_instanceExtenders.getExtender(name);
            }
        }
        return l_result;
    }

}
