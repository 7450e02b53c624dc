package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.common.repository.xml.JarDescriptionHandler;
import de.galrivio.sopas.utils.Assert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Helps to read the Package.xml description contained in a module jar file.
 */
public final class RepositoryUtil {
    /**
     * standard logging device
     */
    protected static final Logger LOG = Logger.getLogger(RepositoryUtil.class.getName());

    /**
     * Name of the directory within the module where deactivated components are stored.
     */
    public static final String DEACTIVATED_DIR = "disabled";

    /**
     * findResource searches only the given URL, not the parent loader. A Package.xml elsewhere on
     * the class path is therefore ignored. When none is found, the result is an empty list.
     */
    public static List<PackageEntityHelper> readPackageEntityHelpers(final URL url,
        final EntityType entityType) throws IOException, XmlPullParserException {
        LOG.log(Level.FINER, "Checking {0}", url);

        // The class loader stays open; it is handed to the created helpers.
        final URLClassLoader cl = new URLClassLoader(new URL[] {
            url
        });
        final URL l_packageInfoURL = cl.findResource("Package.xml");

        if (l_packageInfoURL == null) {
            LOG.log(Level.WARNING, "no {0} found in {1}.", new Object[] {
                    "Package.xml", url.toString()
                });
            return Collections.emptyList();
        }

        // The inner readPackageEntityInfos already closes this stream. By the Closeable contract,
        // the second close in finally has no effect.
        final InputStream in = l_packageInfoURL.openStream();

        try {
            return RepositoryUtil.readPackageEntityHelpers(url, in, cl, entityType);
        }
        finally {
            in.close();
        }
    }

    /**
     * Read the {@link PackageEntityInfo}s from the Package.xml contained in the URL.
     * 
     * @param url
     *            The URL to Module or URL to a jar or zip or simply the URL to a Package.xml
     *            description file.
     * @param entityType
     *            The Entity Type which shall be read from the given Resource. If the
     *            {@link EntityType} is equal to EntityType.ALL only the prober Package.xml (The one
     *            in the Module root folder) must be supplied by the URL. If this is not the case
     *            then no deprecated entries are returned! If the entityType is NOT ALL then only
     *            entries of the given {@link EntityType} are added to the returned List. If the
     *            given URL contains multiple entries and they have the same type and version only
     *            the first occurence is added to the resulting {@link List}.
     * @return The list of entry descriptions denoted by the given {@link EntityType}. If the
     *         {@link EntityType} is not matching the given URLs and/or the resource is not declared
     *         the resulting list will be empty.
     * @throws IOException
     *             If there is any problem while reading the resource.
     * @throws XmlPullParserException
     *             If there is any problem while parsing the content of the resource.
     */
    public static List<PackageEntityInfo> readPackageEntityInfos(final URL url,
        final EntityType entityType) throws IOException, XmlPullParserException {
        LOG.log(Level.FINER, "Checking {0}", url);

        // try-with-resources closes this loader, because only parsed infos are returned and they
        // do not need it.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {
            url
        })) {

            final URL l_packageInfoURL = cl.findResource("Package.xml");

            if (l_packageInfoURL == null) {
                LOG.log(Level.WARNING, "no {0} found in {1}.", new Object[] {
                        "Package.xml", url.toString()
                    });
                return Collections.emptyList();
            }

            final InputStream in = l_packageInfoURL.openStream();

            try {
                return RepositoryUtil.readPackageEntityInfos(in, entityType);
            }
            finally {
                in.close();
            }
        }
    }

    public static List<PackageEntityHelper> readPackageEntityHelpers(final URL url,
        final InputStream inputStream, final ClassLoader classLoader, final EntityType entityType)
        throws IOException, XmlPullParserException {

        EntityType l_entityType = entityType;

        // A null entity type reads all entries, as EntityType.ALL does.
        if (l_entityType == null) {
            l_entityType = EntityType.ALL;
        }
        final List<PackageEntityInfo> l_packageEntityInfos =
            RepositoryUtil.readPackageEntityInfos(inputStream, l_entityType);

        return createPackageEntityHelpers(url, l_packageEntityInfos, classLoader);
    }

    /**
     * All helpers from one call share the same URL and class loader. The returned list cannot be
     * modified, and it is empty when there are no infos.
     */
    public static List<PackageEntityHelper> createPackageEntityHelpers(final URL url,
        final List<PackageEntityInfo> packageEntityInfos, final ClassLoader classLoader) {
        final List<PackageEntityHelper> l_helpers = new ArrayList<PackageEntityHelper>();
        final Iterator<PackageEntityInfo> l_iter = packageEntityInfos.iterator();
        while (l_iter.hasNext()) {
            final PackageEntityInfo l_entityInfo = l_iter.next();
            final PackageEntityHelper l_helper =
                new PackageEntityHelper(url, l_entityInfo, classLoader);
            l_helpers.add(l_helper);
        }

        return Collections.unmodifiableList(l_helpers);
    }

    /**
     * This method allows to read the{@link PackageEntityInfo} objects from the given
     * {@link InputStream}. If there are problems while reading from the given Stream and
     * {@link IOException} is raised and the given {@link InputStream} is closed in any case.
     * 
     * @param inputStream
     *            The {@link InputStream} from which the PackageEntityInfo must be set-up.
     * @return The list of entry descriptions denoted by the given {@link EntityType}. If the
     *         {@link EntityType} is not matching the given URLs and/or the resource is not declared
     *         the resulting list will be empty.
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static List<PackageEntityInfo> readPackageEntityInfos(final InputStream inputStream,
        final EntityType entityType) throws IOException, XmlPullParserException {
        // The stream is closed in every case, even when parsing throws.
        try {
            final JarDescriptionHandler h = new JarDescriptionHandler();
            h.parse(inputStream);

            return h.getPackageInfos(entityType);
        }
        finally {
            inputStream.close();
        }
    }

    /**
     * Get the number of {@link PackageEntityBase}s referencing this {@link IRepository}.
     * 
     * @param repository
     *            The repository.
     * @return The number of references or 0 if there are no references.
     */
    public static int getRepositoryReferenceCount(final IRepository repository) {
        int l_result = 0;
        final Iterator<?> l_helpers = repository.getResourceHelpers().iterator();
        while (l_helpers.hasNext()) {
            // Every entry must be a PackageEntityHelper; any other type throws ClassCastException
            // here.
            final PackageEntityHelper l_helper = (PackageEntityHelper)l_helpers.next();
            l_result += l_helper.getReferenceCount();
        }

        return l_result;
    }

    /**
     * Extracts the file from the last url belonging to the given {@link URLClassLoader}.
     * 
     * @param classLoader
     *            The class loader.
     */
    private static File getFileFromURLClassLoader(final URLClassLoader classLoader) {
        final URL[] ls = classLoader.getURLs();
        // One or two URLs are accepted; the last one denotes the module file.
        Assert.evalAssertion((ls.length > 0) && (ls.length <= 2));

        // The decoded path part of the URL is used. For example, "file:/opt/m.jar" gives
        // "/opt/m.jar". A URL that is not a valid URI keeps its raw path.
        final URL l_url = ls[ls.length - 1];
        String l_fileName = l_url.getFile();
        try {
            final String l_decoded = l_url.toURI().getPath();
            if (l_decoded != null) {
                l_fileName = l_decoded;
            }
        }
        catch (final URISyntaxException e) {
            // keep the raw path
        }

        return new File(l_fileName);
    }

    /**
     * Get the file containing the module which is represented by the {@link IPackageEntity}.
     * 
     * @param helper
     *            The {@link IPackageEntity} identifying the module.
     * @return The file belonging to this module.
     * @throws FileNotFoundException
     *             If there is no file available for the given helper.
     */
    public static File getModuleFile(final IPackageEntity helper) throws FileNotFoundException {
        final ClassLoader l_classLoader = helper.getClassLoader();

        // Only helpers loaded through a URLClassLoader map to a file. Any other loader is logged
        // and leads to a FileNotFoundException with no message.
        if (l_classLoader instanceof URLClassLoader) {
            return getFileFromURLClassLoader((URLClassLoader)l_classLoader);
        }

        LOG.log(Level.SEVERE,
            "The Module {0} is not loaded with an URLClassLoader and cannot be moved.",
            helper.getIdent());
        throw new FileNotFoundException();
    }

    /**
     * Creates a resource name relative to a Module.
     * 
     * @param packageName
     *            The package the resource shall reside in. If packageName ends with '/' no
     *            additional "/" will be added between packageName and resourceName. If packageName
     *            does not end with '/' a "/" will be added between packageName and resourceName.
     * @param resourceName
     *            The name of the resource. If the given resource name is 'null' the resulting name
     *            will be 'null'. If packageName is 'null' or empty resourceName is returned
     *            unchanged.
     * @return The resource name relative to a Module.
     */
    public static String buildFullResourceName(final String packageName, final String resourceName) {
        // For example, ("a/b", "x.txt") and ("a/b/", "x.txt") both give "a/b/x.txt", and (null,
        // "x.txt") or ("", "x.txt") gives "x.txt".
        String l_result = resourceName;

        if ((l_result != null) && (packageName != null) && (packageName.length() > 0)) {
            if (!packageName.endsWith("/")) {
                // insert a separating '/' if packageName does not end with one
                l_result = "/" + l_result;
            }

            l_result = packageName + l_result;
        }

        return l_result;
    }

}
