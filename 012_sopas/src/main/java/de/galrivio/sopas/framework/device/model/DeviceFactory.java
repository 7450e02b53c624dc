/*
 * Builds ready-to-use ICoreDevice instances from a device package. It locates the package file
 * through the device database, or unpacks the bundled bootstrap package to a temporary file, and
 * builds a class loader over it plus any legacy JARs. It then opens SDD access, picks a
 * description provider and DriverType, and wires an authenticator, writers, a method caller, a
 * condition manager, a refresh manager and an item factory around a new CoreDevice before
 * initializing it. Each creation fires LOAD_DEVICE_DESCRIPTION, LOAD_DEVICE_MODEL and
 * INITIALIZE_DEVICE_MODEL in that order. The legacy description provider is one shared object that
 * each creation reconfigures, so the settings of the latest call stay in effect.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.devices.legacy.CodeListToolTipTablePatcher;
import de.galrivio.sopas.devices.legacy.ETRefreshableArrayEditorPatcher;
import de.galrivio.sopas.devices.legacy.IsValidPatcher;
import de.galrivio.sopas.devices.legacy.LegacyHelper;
import de.galrivio.sopas.devices.legacy.PatchingClassLoader;
import de.galrivio.sopas.devices.legacy.StringTemplatePanePatcher;
import de.galrivio.sopas.driver.IDriver;
import de.galrivio.sopas.driver.SopasDrivers;
import de.galrivio.sopas.framework.device.communicator.CommunicatorFactory;
import de.galrivio.sopas.framework.device.communicator.ICommunicatorFactory;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.model.api.FirmwareDownloaderInfo;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.packagexml.Version;
import de.galrivio.sopas.framework.sdd.provider.DescriptionCache;
import de.galrivio.sopas.framework.system.apiimpl.SSDAccess;
import de.galrivio.sopas.message.IMessageDefinition;
import de.galrivio.sopas.message.Message;
import de.galrivio.sopas.message.MessageListenerSupport;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.LoginProcedure;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.api.ZASddAccessFactory;
import de.galrivio.sopas.zero.descriptionprovider.ContractCIDDescriptionProvider;
import de.galrivio.sopas.zero.descriptionprovider.SuddDescriptionProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * creates new devices (ICoreDevice instances) according to the type of
 * the descriptions which are in that device.
 *
 */
public class DeviceFactory extends MessageListenerSupport {

    /**
     * Progress messages sent to listeners while a device is built; each carries a single String,
     * the name of the device's ident.
     */
    public enum Messages implements IMessageDefinition {
        LOAD_DEVICE_DESCRIPTION(String.class),
        LOAD_DEVICE_MODEL(String.class),
        INITIALIZE_DEVICE_MODEL(String.class);
        
        private Class<?>[] m_argTypes;
        /**
         * Keeps the declared argument types as given; getArgTypes hands back this same array.
         */
        Messages(final Class<?>... argTypes) {
            m_argTypes = argTypes;
        }

        @Override
        public Class<?>[] getArgTypes() {
            return m_argTypes;
        }
    }
    
    private static final Logger LOG = Logger.getLogger(DeviceFactory.class.getName());

    /**
     * The empty location name
     */
    private static final String EMPTY_LOCATION_NAME = "";

    /**
     * LEGACY STRING SUPPORT: used in case of legacy devices.
     */
    protected final LegacyDescriptionProvider m_legacyDescriptionProvider;

    /**
     * The legacy provider passed here is shared by every device this factory creates; the creation
     * methods guard each setter call on it with a null check.
     */
    public DeviceFactory(final LegacyDescriptionProvider legacyDescriptionProvider) {
        m_legacyDescriptionProvider = legacyDescriptionProvider;
    }

    /**
     * The method creates a new CoreDevice and initializes it with the Ident.
     * 
     * @param ident Ident
     * @param uid UID
     * @param methodCaller MethodCaller
     * @return CoreDevice instance
     * @throws IOException
     *             on any IO problem
     * @throws ZAException
     *             on any problem with the zero access
     */
    public ICoreDevice createDevice(final Ident ident, final Long uid, final IMethodCaller methodCaller) throws IOException, ZAException {
        // Both collaborators are looked up by bean name in the application context, so this
        // overload only works once "DeviceDatabase" and "DescriptionCache" are registered there.
        final IDeviceDatabase l_deviceDatabase = (IDeviceDatabase) AppContext.getBean("DeviceDatabase");
        final DescriptionCache l_cache = (DescriptionCache) AppContext.getBean("DescriptionCache");
        return createDevice(ident, uid, l_deviceDatabase, l_cache, methodCaller);
    }
    
    /**
     * The method creates a new CoreDevice and initializes it with the Ident.
     * 
     * @param ident
     * @param locationName
     *            Name of the location
     * @param uid UID
     * @param methodCaller MethodCaller
     * @return CoreDevice instance
     * @throws IOException
     *             on any IO problem
     * @throws ZAException
     *             on any problem with the zero access
     */
    public ICoreDevice createDevice(final Ident ident, final String locationName, final Long uid, final IMethodCaller methodCaller) throws IOException, ZAException {
        // Same lookup as the overload without a location, but the given location name is passed
        // through and set on the device at the end of creation.
        final IDeviceDatabase l_deviceDatabase = (IDeviceDatabase) AppContext.getBean("DeviceDatabase");
        final DescriptionCache l_cache = (DescriptionCache) AppContext.getBean("DescriptionCache");
        return createDevice(ident, locationName, uid, l_deviceDatabase, l_cache, methodCaller);
    }    

    /**
     * The method creates a new CoreDevice and initializes it with the Ident.
     * 
     * @param ident Ident
     * @param uid UID
     * @param deviceDatabase deviceDatabase
     * @param descriptionCache deviceCache
     * @param methodCaller MethodCaller
     * @return CoreDevice instance
     * @throws IOException
     *             on any IO problem
     * @throws ZAException
     *             on any problem with the zero access
     */
    public ICoreDevice createDevice(final Ident ident, final Long uid, final IDeviceDatabase deviceDatabase,
            final DescriptionCache descriptionCache, final IMethodCaller methodCaller)
            throws IOException, ZAException {
        // Delegates with the empty location name, so a regular device created this way ends up
        // with "" as its location; a bootstrap device gets its location from BootStrapUtils
        // instead.
        return createDevice(ident, EMPTY_LOCATION_NAME, uid, deviceDatabase, descriptionCache, methodCaller);
    }


    /**
     * Writes the given bootstrap SDD stream to a temporary file
     * and creates a URL pointing to this file.
     *
     * @param is the stream with the bootstrap SDD; it is closed afterwards
     * @return URL - to the Archive-File
     * @throws IOException on error
     */
    public static URL unpackBootstrapSDD(final InputStream is) throws IOException {
        File l_tmpFile = null;
        FileOutputStream l_tmpOutputStream = null;
        try {
            // The suffix has no leading dot, so the temp file name simply ends in "sdd"; the file
            // is removed when the JVM exits, not when the device goes away.
            l_tmpFile = File.createTempFile("bootstrap", "sdd");
            l_tmpFile.deleteOnExit();
            l_tmpOutputStream = new FileOutputStream(l_tmpFile);
            int l_length = -1;
            // Copies in 4096-byte chunks and writes only the bytes actually read, so a 10000-byte
            // stream is written as 4096 + 4096 + 1808 bytes before read returns -1.
            final byte[] l_buffer = new byte[4096];
            while ((l_length = is.read(l_buffer)) != -1) {
                l_tmpOutputStream.write(l_buffer, 0, l_length);
            }
        } finally {
            try {
                // The input stream is closed here whether or not copying succeeded, because the
                // caller hands over ownership of it; close failures are only logged.
                is.close();
            } catch (final Exception e) {
                DeviceFactory.LOG.log(Level.WARNING, "Exception while closing stream:", e);
            }
            try {
                l_tmpOutputStream.close();
            } catch (final Exception e) {
                DeviceFactory.LOG.log(Level.WARNING, "Exception while closing stream:", e);
            }
        }
        // The file URL becomes the root of the device class loader, just like a package file from
        // the database.
        return l_tmpFile.toURI().toURL();
    }

    /**
     * Creates a bootstrap device.
     *
     * @param deviceDatabase the {@link IDeviceDatabase} instance
     * @param descriptionCache the {@link DescriptionCache} instance
     * @param uid the uid to use
     * @return bootstrap {@link CoreDevice} instance
     * @throws IOException on any IO issue
     * @throws ZAException on any ZA issue
     */
    private ICoreDevice createBootstrapDevice(final IDeviceDatabase deviceDatabase, final DescriptionCache descriptionCache,
            final Long uid) throws IOException, ZAException {
        // The bootstrap device ignores any database package and always uses the "bootstrap.sdd"
        // resource bundled next to this class.
        final Ident l_ident = BootStrapUtils.getBootstrapIdent();
        final URL l_sddFile = unpackBootstrapSDD(DeviceFactory.class
                .getResourceAsStream("bootstrap.sdd"));

        // The classloader loading the ZAP- and package-specific description files
        final URLClassLoader l_deviceClassLoader = createDeviceClassLoader(l_ident, l_sddFile);

        // Fired before SDD access is opened, so listeners see the description phase begin even if
        // opening fails.
        this.fireMessage(new Message(Messages.LOAD_DEVICE_DESCRIPTION, new Object[] { l_ident.getName() }));
        final IZASddAccess l_sddAccess = ZASddAccessFactory.getInstance().createSddAccess(l_deviceClassLoader, l_ident);

        // Unlike the general path, there is no fallback to SSDAccess and no system-driver check
        // here, so a ZAException from createSddAccess ends the creation.
        final String l_suddXml = l_sddAccess.getProperties().get("sUDD.xml");

        final DescriptionProvider l_provider;
        final DriverType l_sddType;
        // The version check comes first, so a package of version 3.1.0 or later counts as IDeFiX
        // even when it also has a sUDD.xml property.
        if (isIDeFiXDevice(l_sddAccess)) {
            l_provider = new ContractCIDDescriptionProvider(l_sddAccess);
            ((ContractCIDDescriptionProvider) l_provider).setDescriptionCache(descriptionCache);
            if (m_legacyDescriptionProvider != null) {
                m_legacyDescriptionProvider.setIsLegacyDevice(false);
            }
            l_sddType = DriverType.IDEFIX;
        } else if (l_suddXml == null) {
            // Without sUDD.xml the shared legacy provider itself becomes the description provider
            // and is pointed at this device's class loader and ident.
            l_provider = m_legacyDescriptionProvider;
            if (m_legacyDescriptionProvider != null) {
                m_legacyDescriptionProvider.setClassLoader(l_deviceClassLoader);
                m_legacyDescriptionProvider.setIdent(l_ident);
                m_legacyDescriptionProvider.setIsLegacyDevice(true);
            }
            l_sddType = DriverType.GENERATED;
        } else {
            l_provider = new SuddDescriptionProvider(l_sddAccess);
            ((SuddDescriptionProvider) l_provider).setDescriptionCache(descriptionCache);
            if (m_legacyDescriptionProvider != null) {
                m_legacyDescriptionProvider.setIsLegacyDevice(false);
            }
            l_sddType = DriverType.INTERPRETED_SUDD;
        }

        // Both arguments are null here and in the general path; the provider returns the
        // description for the package it was built over.
        final IDeviceDescription l_description = l_provider.getDescription(null, null);
        final FirmwareDownloaderInfo l_firmwareDownloaderInfo = readFirmwareDownloaderInfo(l_ident, deviceDatabase, l_sddAccess);

        this.fireMessage(new Message(Messages.LOAD_DEVICE_MODEL, new Object[] { l_ident.getName() }));
        final ICommunicatorFactory l_communicatorFactory = new CommunicatorFactory(l_provider);
        final CoreDevice l_coreDevice = new CoreDevice(l_sddType, l_ident, uid, l_firmwareDownloaderInfo, l_deviceClassLoader,
                l_communicatorFactory);

        final ISclRefreshManager l_refreshManager = new SclRefreshManager(l_coreDevice);
        // Bootstrap user levels come from the fixed BootStrapUtils definition rather than from the
        // loaded description, and no secure-level definition is passed.
        final CoreAuthenticator l_coreAuthenticator = new CoreAuthenticator(BootStrapUtils.getBootstrapUserLevelDefinition());

        final VariableWriterImpl l_variableWriter = new VariableWriterImpl();
        final FileWriter l_fileWriter = new FileWriter();

        // The bootstrap device gets its own new MethodCaller, since this method receives none from
        // the caller.
        final IMethodCaller l_methodCaller = new MethodCaller();
        l_methodCaller.setCoreDevice(l_coreDevice);
        final CoreConditionManager l_conditionManager = new CoreConditionManager();

        l_coreAuthenticator.setCoreDevice(l_coreDevice);
        l_variableWriter.setCoreDevice(l_coreDevice);
        l_fileWriter.setCoreDevice(l_coreDevice);

        final ICoreItemFactory l_itemFactory = new CoreItemFactory(l_description, l_variableWriter, l_fileWriter, l_methodCaller, l_coreDevice);

        this.fireMessage(new Message(Messages.INITIALIZE_DEVICE_MODEL, new Object[] { l_ident.getName() }));
        // No CID provider is passed for the bootstrap device; the general path builds a
        // DeviceCidProvider at this point.
        l_coreDevice.initialize(l_itemFactory, l_refreshManager, l_coreAuthenticator, l_sddAccess, l_conditionManager, null);

        l_coreDevice.setLocationName(BootStrapUtils.getBootstrapLocationName());

        return l_coreDevice;
    }

    /**
     * The method creates a new CoreDevice and initializes it with the Ident.
     * 
     * @param ident
     * @param locationName
     *            Name of the Location.
     * @param uid
     * @param deviceDatabase
     * @param descriptionCache
     * @param methodCaller
     * @return CoreDevice instance
     */
    protected ICoreDevice createDevice(final Ident ident, final String locationName, final Long uid, final IDeviceDatabase deviceDatabase,
            final DescriptionCache descriptionCache, final IMethodCaller methodCaller) throws IOException, ZAException {

        // Bootstrap idents take a separate route, in which the given location name and method
        // caller are not used.
        if (BootStrapUtils.isBootstrapDevice(ident)) {
            return createBootstrapDevice(deviceDatabase, descriptionCache, uid);
        }
        // The package file is turned into a file URL, so the same class loader setup serves both
        // packed SDD files and workbench directories.
        final File l_sddFile = deviceDatabase.getPackageFile(ident);

        // The classloader loading the ZAP- and package-specific description files
        final URLClassLoader l_deviceClassLoader = createDeviceClassLoader(ident, l_sddFile.toURI().toURL());

        this.fireMessage(new Message(Messages.LOAD_DEVICE_DESCRIPTION, new Object[] { ident.getName() }));

        IZASddAccess l_sddAccess = null;
        String l_suddXml = null;
        try {
            // ZA access is tried first; if it throws ZAException, the older SSDAccess is used and
            // its "ContractCID" property plays the role of the sUDD marker in the branch choice
            // below.
            l_sddAccess = ZASddAccessFactory.getInstance().createSddAccess(l_deviceClassLoader, ident);
            l_suddXml = l_sddAccess.getProperties().get("sUDD.xml");
        } catch (final ZAException e) {
            // fall back to the old SSD implementation
            l_sddAccess = new SSDAccess(l_deviceClassLoader);
            l_suddXml = l_sddAccess.getProperties().get("ContractCID");
        }

        // read Package.xml to find out whether this is a system driver.
        boolean l_isSystem = false; // This is NOT a system driver.
        // Only the first driver listed in Package.xml decides the system flag; a missing or
        // unreadable file, or any parse error, is logged and the device is treated as non-system.
        try (final InputStream l_pkgIs = l_sddAccess.openFile("Package.xml")) {
            final List<IDriver> l_drivers = SopasDrivers.parseDrivers(l_pkgIs);
            if (!l_drivers.isEmpty()) {
                final IDriver l_formerlyDriverType = l_drivers.get(0);
                l_isSystem = l_formerlyDriverType.isSystemDriver();
            }
        } catch (final Exception e) {
            LOG.log(Level.WARNING, "Unable to parse drivers from package.xml!");
        }

        final DescriptionProvider l_provider;
        final DriverType l_sddType;
        // The checks run in a fixed order: system driver, then IDeFiX by version, then legacy when
        // no marker property was found, otherwise interpreted sUDD.
        if (l_isSystem) {
            l_provider = new ContractCIDDescriptionProvider(l_sddAccess);
            ((ContractCIDDescriptionProvider) l_provider).setDescriptionCache(descriptionCache);
            if (m_legacyDescriptionProvider != null) {
                m_legacyDescriptionProvider.setIsLegacyDevice(false);
            }
            l_sddType = DriverType.SYSTEM;
        } else if (isIDeFiXDevice(l_sddAccess)) {
            l_provider = new ContractCIDDescriptionProvider(l_sddAccess);
            ((ContractCIDDescriptionProvider) l_provider).setDescriptionCache(descriptionCache);
            if (m_legacyDescriptionProvider != null) {
                m_legacyDescriptionProvider.setIsLegacyDevice(false);
            }
            l_sddType = DriverType.IDEFIX;
        } else if (l_suddXml == null) {
            // legacy or not determined
            l_provider = m_legacyDescriptionProvider;
            if (m_legacyDescriptionProvider != null) {
                m_legacyDescriptionProvider.setClassLoader(l_deviceClassLoader);
                m_legacyDescriptionProvider.setIdent(ident);
                m_legacyDescriptionProvider.setIsLegacyDevice(true);
            }
            l_sddType = DriverType.GENERATED;
        } else {
            l_provider = new SuddDescriptionProvider(l_sddAccess);
            ((SuddDescriptionProvider) l_provider).setDescriptionCache(descriptionCache);
            if (m_legacyDescriptionProvider != null) {
                m_legacyDescriptionProvider.setIsLegacyDevice(false);
            }
            l_sddType = DriverType.INTERPRETED_SUDD;
        }
        
        // The description is needed before the device exists, because the authenticator's user
        // level definitions and the item factory are built from it.
        final IDeviceDescription l_description = l_provider.getDescription(null, null);
        final FirmwareDownloaderInfo l_firmwareDownloaderInfo = readFirmwareDownloaderInfo(ident, deviceDatabase, l_sddAccess);

        this.fireMessage(new Message(Messages.LOAD_DEVICE_MODEL, new Object[] { ident.getName() }));
        final ICommunicatorFactory l_communicatorFactory = new CommunicatorFactory(l_provider);
        final CoreDevice l_coreDevice;
        // Only SYSTEM packages get the SystemCoreDevice subtype; every other type uses a plain
        // CoreDevice with the same constructor arguments.
        if (l_sddType.equals(DriverType.SYSTEM)) {
            l_coreDevice = new SystemCoreDevice(l_sddType, ident, uid, l_firmwareDownloaderInfo, l_deviceClassLoader,
                    l_communicatorFactory);
        } else {
            l_coreDevice = new CoreDevice(l_sddType, ident, uid, l_firmwareDownloaderInfo, l_deviceClassLoader, l_communicatorFactory);
        }

        final ISclRefreshManager l_refreshManager = new SclRefreshManager(l_coreDevice);

        final CoreAuthenticator l_coreAuthenticator;
        final VariableWriterImpl l_variableWriter;
        final FileWriter l_fileWriter;

        // System drivers get system-specific authenticator and writers built from the normal user
        // level definition only; the others also receive the definition for the secure login
        // procedure.
        if (l_sddType.equals(DriverType.SYSTEM)) {
            l_coreAuthenticator = new SystemCoreAuthenticator(l_description.getUserLevelDefinition());
            l_variableWriter = new SystemVariableWriterImpl();
            l_fileWriter = new SystemFileWriter();
        } else {
            l_coreAuthenticator = new CoreAuthenticator(l_description.getUserLevelDefinition(),
                    l_description.getUserLevelDefinition(LoginProcedure.SECURE_USER_LEVEL));
            l_variableWriter = new VariableWriterImpl();
            l_fileWriter = new FileWriter();
        }
        // The caller's method caller is bound to the new device here, so passing the same caller
        // to a later creation binds it to that later device.
        methodCaller.setCoreDevice(l_coreDevice);
        final CoreConditionManager l_conditionManager = new CoreConditionManager();

        // All three helpers must know the device before the item factory is built from them and
        // before initialize runs.
        l_coreAuthenticator.setCoreDevice(l_coreDevice);
        l_variableWriter.setCoreDevice(l_coreDevice);
        l_fileWriter.setCoreDevice(l_coreDevice);

        final ICoreItemFactory l_itemFactory = new CoreItemFactory(l_description, l_variableWriter, l_fileWriter, methodCaller, l_coreDevice);

        this.fireMessage(new Message(Messages.INITIALIZE_DEVICE_MODEL, new Object[] { ident.getName() }));
        // The CID provider uses the variant filter of the description held by the item factory
        // together with the SDD access and the driver type.
        final ICidProvider l_cidProvider = new DeviceCidProvider(l_sddType, l_itemFactory.getDescription().getVariantFilter(),
                l_sddAccess);
        // Initialization receives every collaborator at once; the location name is set only
        // afterwards.
        l_coreDevice.initialize(l_itemFactory, l_refreshManager, l_coreAuthenticator, l_sddAccess, l_conditionManager, l_cidProvider);

        // Applied last, so it overrides whatever location the device held after initialize.
        l_coreDevice.setLocationName(locationName);
        return l_coreDevice;
    }

    /**
     * Does nothing; devices need no factory-side cleanup.
     */
    public void terminateDevice(final ICoreDevice device) {
    }

    /**
     * Creates a {@link URLClassLoader} to load the device description files,
     * possibly including classes defined in those.
     *
     * @param ident Ident of the desired device
     * @param url an SDD file or a directory with the same structure
     * @return the class loader for that device
     */
    private URLClassLoader createDeviceClassLoader(final Ident ident, final URL url) {
        final URLClassLoader l_deviceClassLoader;
        // include legacy JARs
        final List<Ident> l_idents = Collections.singletonList(ident);
        // Legacy JARs for the ident come first in the URL array and the package URL last; with two
        // legacy URLs the array has length 3 and the package sits at index 2, so legacy JARs win
        // when both contain the same resource.
        final URL[] l_legacyURLs = LegacyHelper.getLegacyURLFor(l_idents);
        final URL[] l_urls;
        if (l_legacyURLs != null) {
            l_urls = new URL[l_legacyURLs.length + 1];
            for (int i = 0; i < l_legacyURLs.length; i++) {
                l_urls[i] = l_legacyURLs[i];
            }
            l_urls[l_legacyURLs.length] = url;
        } else {
            l_urls = new URL[] { url };
        }
        // is this the workbench?
        boolean isDirectory;
        // A package given as a directory marks the workbench case; a URI that cannot be converted
        // counts as not a directory.
        try {
            isDirectory = new File(url.toURI()).isDirectory();
        } catch (URISyntaxException e) {
            isDirectory = false;
        }
        final boolean l_isWorkbench = isDirectory;

        // This class's own loader is the fallback for resources the workbench directory does not
        // contain.
        final ClassLoader l_contextClassLoader = DeviceFactory.class.getClassLoader();
        // If any of the four patchers needs to patch classes for this ident, a PatchingClassLoader
        // is used; otherwise a plain URLClassLoader is used.
        if (IsValidPatcher.isPatchNeeded(l_idents) || StringTemplatePanePatcher.isPatchNeeded(l_idents)
                || ETRefreshableArrayEditorPatcher.isPatchNeeded(l_idents) || CodeListToolTipTablePatcher.isPatchNeeded(l_idents)) {
            l_deviceClassLoader = new PatchingClassLoader(l_urls) {
                // starts with false in every thread
                ThreadLocal<Boolean> m_bAlreadySearching = new ThreadLocal<Boolean>() {
                    @Override
                    protected Boolean initialValue() {
                        return Boolean.FALSE;
                    }
                };
                
                @Override
                public URL findResource(final String name) {
                    URL l_url = super.findResource(name);
                    // The fallback search runs only in the workbench case, only when the device
                    // URLs miss, and only once per thread at a time.
                    if (l_isWorkbench && l_url == null && !m_bAlreadySearching.get()) {
                        m_bAlreadySearching.set(true);
                        l_url = super.getResource(name);
                        m_bAlreadySearching.set(false);
                    }
                    return l_url;
                }
            };
        } else {
            // Loads classes child-first: it looks in its own URLs before asking the parent, so
            // package classes shadow same-named classes from the application.
            l_deviceClassLoader = new URLClassLoader(l_urls) {
                @Override
                public Class<?> loadClass(final String name) throws ClassNotFoundException {
                    try {
                        // A second request for a class this loader already defined makes findClass
                        // fail with a LinkageError; that lands in the Throwable branch, and
                        // super.loadClass then returns the loaded class.
                        final Class<?> l_class = findClass(name);
                        if (l_class != null) {
                            return l_class;
                        }
                    } catch (ClassNotFoundException e) {
                        // not found here, ask the parent
                    } catch (Throwable t) {
                        // Errors other than not-found are logged at FINEST only, and the parent is
                        // asked instead.
                        LOG.log(Level.FINEST, "Error while searching for class " + name, t);
                    }
                    return super.loadClass(name);
                }

                @Override
                public URL findResource(final String name) {
                    // In the workbench case, resources missing from the device URLs are looked up
                    // through the loader of this class.
                    URL l_url = super.findResource(name);
                    if (l_isWorkbench && l_url == null) {
                        l_url = l_contextClassLoader.getResource(name);
                    }
                    return l_url;
                }
            };
        }
        return l_deviceClassLoader;
    }
    
    /**
     * Reads the firmware downloader information. The minimum user level and the condition are taken from the
     * ToolSpec if the package has one, otherwise the user level is taken from the package property
     * <i>FirmwareDownloadMinUserLevel</i>.
     * @param ident {@link Ident} to device
     * @param deviceDatabase
     *         instance
     * @param sddAccess
     *            SDD access
     * @return a new {@link FirmwareDownloaderInfo} instance or <code>null</code> if no firmware download is defined.
     */
    private static FirmwareDownloaderInfo readFirmwareDownloaderInfo(final Ident ident, final IDeviceDatabase deviceDatabase,
            final IZASddAccess sddAccess) {
        // Devices with no firmware download ident return null without any SDD reads.
        final Ident l_firmwareDownloadIdent = deviceDatabase.getFirmwareDownloadIdent(ident);
        if (l_firmwareDownloadIdent == null) {
            LOG.fine("No firmware download defined for device " + ident);
            return null;
        }

        // Defaults are used when neither source gives a value: OPERATOR as the minimum level and
        // no condition.
        DAUserLevel l_userLevel = DAUserLevel.OPERATOR;
        String l_condition = null;
        try {
            // If a ToolSpec exists, the old FirmwareDownloadMinUserLevel property is never
            // consulted, even when parsing the ToolSpec fails.
            final String l_toolSpecPath = sddAccess.getProperties().get("ToolSpec");
            if (l_toolSpecPath != null) {
                try {
                    final URL l_url = sddAccess.getURL(l_toolSpecPath);
                    final URLConnection l_connection = l_url.openConnection();
                    // Caching is turned off so the ToolSpec content is read afresh from the
                    // package URL.
                    l_connection.setUseCaches(false);
                    try (final InputStream l_in = l_connection.getInputStream()) {
                        final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
                        // do not resolve external entities of the ToolSpec
                        l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        l_factory.setExpandEntityReferences(false);
                        final Document l_document = l_factory.newDocumentBuilder()
                                .parse(l_in);
                        final XPath l_xpath = XPathFactory.newInstance().newXPath();
                        // Finds the first MenuItem, at any depth under the root Tool element,
                        // whose ActionName is DownloadFirmwareAction; evaluating as NODE yields
                        // null when none matches.
                        final Node l_node = (Node) l_xpath.evaluate(
                                "/Tool//MenuItem[@ActionName='DownloadFirmwareAction']",
                                l_document, XPathConstants.NODE);
                        if (l_node != null) {
                            final NamedNodeMap l_attributes = l_node.getAttributes();
                            // Each attribute is optional; a missing minUserLevel keeps OPERATOR
                            // and a missing Condition keeps null.
                            final Node l_userLevelNode = l_attributes.getNamedItem("minUserLevel");
                            if (l_userLevelNode != null) {
                                l_userLevel = Util.getUserLevelFromString(l_userLevelNode.getNodeValue());
                            }
                            
                            final Node l_conditionNode = l_attributes.getNamedItem("Condition");
                            if (l_conditionNode != null) {
                                l_condition = l_conditionNode.getNodeValue();
                            }
                        }
                    }
                } catch (IOException | SAXException | ParserConfigurationException | XPathExpressionException e) {
                    // Only the exception message is logged; the info is still returned with the
                    // defaults or with any values read before the failure.
                    DeviceFactory.LOG.log(Level.SEVERE,
                        "Error on parsing the DownloadFirmwareAction information from the ToolSpec.xml",
                        e.getMessage());
                }
            } else {
                // fall back to the old property
                final String l_firmwareDownloadMinUserLevel = sddAccess.getProperties()
                        .get("FirmwareDownloadMinUserLevel");
                // An empty or absent property keeps the OPERATOR default.
                if (l_firmwareDownloadMinUserLevel != null && !l_firmwareDownloadMinUserLevel.isEmpty()) {
                    l_userLevel = Util.getUserLevelFromString(l_firmwareDownloadMinUserLevel);
                }
            }
        } catch (final ZAException e) {
            // A ZAException from reading properties or resolving the ToolSpec URL is logged, and
            // the info is still built from the values reached so far.
            DeviceFactory.LOG.log(Level.SEVERE, "Error figuring out firmware-download-min-user-level", e.getMessage());
        }
        // Once a firmware download ident exists, an info object is always returned, whatever
        // happened while reading level and condition.
        return new FirmwareDownloaderInfo(l_firmwareDownloadIdent, l_userLevel, l_condition);
    }
    
    /**
     * Determines, based on the package version, whether a device is IDeFiX, as opposed to "others"
     *
     * @param sddAccess The {@link IZASddAccess} instance which may contain an IDeFiX device
     * @return <code>true</code> if the device is IDeFiX, <code>false</code> otherwise
     */
    private static boolean isIDeFiXDevice(final IZASddAccess sddAccess) {
        
        // The package version is compared with 3.1.0: "3.0.5" gives false, while "3.1.0" and "4.0"
        // give true.
        final String l_strVersion = sddAccess.getPackageVersion();
        final Version l_version = Version.createVersion(l_strVersion);
        final Version l_idefixVersion = Version.createVersion("3.1.0");
        
        // IDeFiX packages have version 3.1.0 or later
        if (l_version.compareTo(l_idefixVersion) >= 0) {
            return true;
        }
        
        return false;
    }
}
