package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.framework.common.repository.exceptions.ConflictingPackageException;
import de.galrivio.sopas.framework.common.repository.extender.ExtenderConfiguration;
import de.galrivio.sopas.framework.common.repository.extender.ExtenderFactory;
import de.galrivio.sopas.framework.common.repository.extender.IExtenderFactory;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.utils.Assert;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.DisposableBean;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The base class needed for all repository implementations to be pluged into the Repository
 * Manager.<br>
 * The class contains all necessary fields and methods to handle the resources denoted by
 * {@link IPackageEntity}s.<br>
 * There will be defined two essential mappings: <br>
 * <ul>
 * <li>The primary mapping maps {@link Ident}s to {@link HelperMap}. This is a mapping from
 * resource-names inclusive version to a version-map where all versions of that specific resource
 * are mapped.
 * <li>The second mapping maps version information to resources. (see {@link HelperMap})
 * </ul>
 * There is a rule that this class assumes which must be kept. If the resources are loaded the
 * version should be unique for each resource<br>
 * 
 */
public class RepositoryBase implements IPackageInfo, IRepository, DisposableBean {
    /**
     * standard logging device
     */
    private static final Logger LOG = Logger.getLogger(RepositoryBase.class.getName());

    /** The type of entities handled by this repository. */
    private final EntityType m_entityType;

    /** the map Ident -> HelperMap of IPackageEntity by BuildInfo */
    private Map<Ident, HelperMap> m_helperMapsByIdent;

    /**
     * Stays null until setConfigurations runs. Helpers added before that get a null factory and
     * therefore no extenders.
     */
    private IExtenderFactory m_extenderFactory;

    public RepositoryBase(final EntityType entityType) {
        m_entityType = entityType;
        m_helperMapsByIdent = new HashMap<Ident, HelperMap>();

    }

    /**
     * Set the extender configurations. Called by Spring at startup.
     * 
     * @param configurations
     *            The configurations
     */
    public void setConfigurations(final ArrayList<ExtenderConfiguration> configurations) {
        m_extenderFactory = new ExtenderFactory(configurations);
    }

    /**
     * Scans only "jars/FirmwareDownload", relative to the working directory. A missing directory
     * makes listFiles return null, and nothing is loaded. Every entry is tried whatever its
     * extension, and a failing file is logged without stopping the loop.
     */
    public void initialize() {
        // Single time entry point for all implemented repositories.
        final File[] l_files = new File("jars/FirmwareDownload").listFiles();
        if (l_files != null) {
            for (final File l_file : l_files) {
                addFile(l_file);
            }
        }

        // Placeholder {0} is the count and {1} is the type, so the array order has to match.
        LOG.log(Level.INFO, "Repository Initialization complete.\ntype={1}\nloaded elements = {0}",
            new Object[] {
                    new Integer(getResourceHelpers().size()), getEntityType()
                });
    }

    public void destroy() {
        // Expects that no entity still references any helper. The loop below still copes with
        // referenced helpers.
        Assert.evalAssertion(RepositoryUtil.getRepositoryReferenceCount(this) == 0);

        // Release all unreferenced resources
        final Iterator<IPackageEntity> l_iterator = getResourceHelpers().iterator();
        while (l_iterator.hasNext()) {
            final PackageEntityHelper helper = (PackageEntityHelper)l_iterator.next();

            // A referenced helper is not terminated now. It is flagged so it terminates itself
            // when its last reference is removed. Either way the maps are cleared afterwards, so
            // the repository no longer hands the helper out.
            if (helper.getReferenceCount() != 0) {
                helper.setSelfTerminating(true);
            }
            else {
                helper.terminate();
            }
        }

        m_helperMapsByIdent.clear();
    }

    final void addPackageEntityHelper(final IPackageEntity entity) {
        // All helpers with an equal Ident share one HelperMap, keyed by build info. put replaces
        // an entry with the same build info. addResourceHelpers rejects such duplicates earlier
        // through checkForConflicts.
        HelperMap l_helperMap = m_helperMapsByIdent.get(entity.getIdent());

        if (l_helperMap == null) {
            l_helperMap = new HelperMap();
            m_helperMapsByIdent.put(entity.getIdent(), l_helperMap);
        }
        l_helperMap.put(entity.getIdent().getBuildInfo(), entity);
    }

    /**
     * Get the type of {@link IPackageEntity}s returned by the current repository type.
     * 
     * @return the type (eg Module).
     */
    public final EntityType getEntityType() {
        return m_entityType;
    }

    /** {@inheritDoc} */
    @Override
    public List<IPackageEntity> getResourceHelpers() {
        // Builds a new list on each call, so changing it does not affect the repository. The order
        // follows HashMap iteration and is unspecified.
        final List<IPackageEntity> l_helpers = new ArrayList<IPackageEntity>();
        final Iterator<HelperMap> l_iter = m_helperMapsByIdent.values().iterator();
        while (l_iter.hasNext()) {
            final HelperMap l_helperMap = l_iter.next();
            l_helpers.addAll(l_helperMap.values());
        }
        return l_helpers;
    }

    /** {@inheritDoc} */
    @Override
    public IPackageEntity getHelperByIdent(final Ident ident) {
        IPackageEntity l_result = null;
        final HelperMap l_helperMap = m_helperMapsByIdent.get(ident);
        if (l_helperMap != null) {
            final BuildInfo l_buildInfo = ident.getBuildInfo();
            if (l_buildInfo != null) {
                l_result = l_helperMap.get(l_buildInfo);
            }
            // A HelperMap is filled as soon as it is created, so lastKey() always has an entry to
            // return here.
            if (l_result == null) {
                // no buildinfo or requested buildinfo not found, return newest
                l_result = l_helperMap.get(l_helperMap.lastKey());
            }
        }
        return l_result;
    }

    /**
     * This class is mainly used to place a jar-file into the repository. If the jar file was not
     * accessible there will be a message logged.
     */
    private final void addFile(final File file) {
        try {
            URL l_url;
            l_url = file.toURI().toURL();

            final List<PackageEntityHelper> l_packageEntityHelpers =
                createPackageEntityHelpers(l_url);

            try {
                addResourceHelpers(l_packageEntityHelpers);
            }
            catch (final ConflictingPackageException e) {
                // If a helper's class loader is not a URLClassLoader, getModuleFile throws
                // FileNotFoundException. The outer IOException handler then logs it as a read
                // error.
                LOG.log(Level.SEVERE, "Duplicate Package Info for {0} in files {1} and {2}",
                    new Object[] {
                            e.getNewEntity().getIdent(),
                            RepositoryUtil.getModuleFile(e.getNewEntity()),
                            RepositoryUtil.getModuleFile(e.getConflictingEntity())
                    });
            }
        }
        catch (final MalformedURLException e) {
            final String l_message =
                MessageFormat.format("Cannot convert File {0} to URL.", new Object[] {
                    file
                });
            LOG.log(Level.SEVERE, l_message, e);
        }
        catch (final IOException e) {
            final String l_message =
                MessageFormat.format("Error reading the package info from {0}.", new Object[] {
                    file
                });
            LOG.log(Level.SEVERE, l_message, e);
        }
        catch (final XmlPullParserException e) {
            final String l_message =
                MessageFormat.format("Error parsing the package info from {0}.", new Object[] {
                    file
                });
            LOG.log(Level.SEVERE, l_message, e);
        }
    }

    /**
     * This method should create all PackageEntityHelper from a jar file.
     */
    protected List<PackageEntityHelper> createPackageEntityHelpers(final URL url)
        throws IOException, XmlPullParserException {
        return RepositoryUtil.readPackageEntityHelpers(url, getEntityType());
    }

    /**
     * Each helper is checked, given the factory, has its static extenders initialized, and is then
     * registered. A conflict aborts the rest of the list, but helpers already registered stay
     * registered. A null input gives an empty list. Otherwise the result is a copy of the whole
     * input.
     */
    List<PackageEntityHelper> addResourceHelpers(final List<PackageEntityHelper> packageEntityHelpers)
        throws ConflictingPackageException {
        final List<PackageEntityHelper> l_result = new ArrayList<PackageEntityHelper>();
        if (packageEntityHelpers != null) {
            final Iterator<PackageEntityHelper> l_iter = packageEntityHelpers.iterator();
            while (l_iter.hasNext()) {
                final PackageEntityHelper l_entity = l_iter.next();

                // Comes before initialize, so a duplicate never has static extenders created for
                // it.
                checkForConflicts(l_entity);

                // Assign the factory to the created entity
                l_entity.setExtenderFactory(m_extenderFactory);

                // Initialize all static extenders already here
                l_entity.initialize();

                // always add (no warning produced)!
                addPackageEntityHelper(l_entity);
            }
            l_result.addAll(packageEntityHelpers);
            return l_result;
        }
        return l_result;
    }

    /**
     * Check if there are potential conflicting entries in m_helperMapsByIdent.
     * 
     * @param entity
     *            The entry which shall be proofed if there exists potential conflicts in
     *            m_helperMapsByIdent.
     * @throws ConflictingPackageException
     *             If an entry with the same ident and build info already exists in
     *             m_helperMapsByIdent.
     */
    private void checkForConflicts(final PackageEntityHelper entity)
        throws ConflictingPackageException {
        // double versions of packages are possible for different build info
        // the package and build info are the key for this
        final Ident l_newEntityIdent = entity.getIdent();
        final BuildInfo l_newEntityBuildInfo = l_newEntityIdent.getBuildInfo();
        final HelperMap l_helperMap = m_helperMapsByIdent.get(l_newEntityIdent);

        if (l_helperMap != null) {
            // The same Ident with different build info is allowed. Only identical build info
            // conflicts.
            if (l_helperMap.containsKey(l_newEntityBuildInfo)) {
                final IPackageEntity l_conflictingEntity = l_helperMap.get(l_newEntityBuildInfo);
                throw new ConflictingPackageException(entity, l_conflictingEntity);
            }
        }
    }

}
