package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.framework.common.repository.RepositoryUtil;
import de.galrivio.sopas.framework.common.repository.packageinfo.ResourceInfo;
import de.galrivio.sopas.utils.Assert;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This factory creates resource packs, which consists of packages of Text, Image, etc. resources for use in UI elements.
 * <p>
 * The factory method must only create instances of ResourcePack, but not register the pack.
 */
public final class ResourcePackFactory {

    private static final Logger LOG = Logger.getLogger(ResourcePackFactory.class.getName());

    private static IFrontendResourcePackFactory ms_instance;


    /** no instances at all */
    private ResourcePackFactory() {
    }


    /**
     * Creates a text resource pack for the specified bundle, using the system class loader. Before such a resource can be used, it
     * must be registered.
     * 
     * @param bundleBaseName qualified resource name, e.g. the name of a TextResources ResourceBundle. Must not be empty.
     * @return The requested pack
     */

    public static TextResourcePack buildTextResourcePack(final String bundleBaseName) {
        // Text packs built here only see bundles visible to the system class loader.
        return buildTextResourcePack(bundleBaseName, ClassLoader.getSystemClassLoader());
    }

    /**
     * Creates a text resource pack for the specified bundle and class loader.
     * 
     * @param bundleBaseName the fully qualified name of the ResourceBundle
     * @param classLoader the class loader to use. Must not be null.
     * @return a TextResourcePack for the specified bundle and the specified class loader.
     */
    public static TextResourcePack buildTextResourcePack(final String bundleBaseName, final ClassLoader classLoader) {
        // A null name fails here with NullPointerException and an empty one with
        // IllegalArgumentException. The pack is created but not registered.
        if (bundleBaseName.length() == 0) {
            throw new IllegalArgumentException();
        }
        if (classLoader == null) {
            throw new NullPointerException();
        }
        return new TextResourcePack(bundleBaseName, classLoader);
    }

    /**
     * Creates a resource pack using the system class loader. Before such a resource can be used, it must be registered.
     * <p>
     * This method provides an extension point. It instantiates the ResourcePack of the specified class. The specified class must at
     * least contain a constructor with one parameter (ClassLoader)
     * 
     * @param resourcePackName qualified resource name.
     * @return The requested pack, or null if an error occurred.
     */

    public static ResourcePack buildResourcePack(final String resourcePackName) {
        // The named class must be visible to the system class loader.
        return buildResourcePack(resourcePackName, ClassLoader.getSystemClassLoader());
    }

    /**
     * Instantiates the specified class (it must be a ResourcePack) and calls its pseudo constructor with the specified class loader.
     * <p>
     * The class must be known by the specified class loader.
     * 
     * @param resourcePackName the fully qualified name of the class to instantiate.
     * @param classLoader the class loader to use for instantiating the class.
     * @return an instance of the specified ResourcePack or null if an error occurred
     */
    public static ResourcePack buildResourcePack(final String resourcePackName, final ClassLoader classLoader) {
        // Same argument checks as buildTextResourcePack. Unlike that method, failures during
        // instantiation give null instead of an exception.
        if (resourcePackName.length() == 0) {
            throw new IllegalArgumentException();
        }
        if (classLoader == null) {
            throw new NullPointerException();
        }
        final ResourcePack l_result = instantiateResourcePack(resourcePackName, classLoader);
        if (l_result == null) {
            LOG.log(Level.WARNING, "Error creating ImageResourcePack for {0}.", resourcePackName);
        }
        return l_result;
    }


    /**
     * Slashes in the name are treated as package separators, so "a/b/MyPack" loads class
     * "a.b.MyPack".
     */
    private static ResourcePack instantiateResourcePack(final String resourcePackName, final ClassLoader classLoader) {
        final String l_className = resourcePackName.replace('/', '.');

        ResourcePack l_result = null;
        try {
            final Class< ? > l_packClass = classLoader.loadClass(l_className);
            // getConstructor only finds a public constructor taking exactly one ClassLoader. The
            // pack receives the same loader that loaded its class.
            final Constructor< ? > l_constructor = l_packClass.getConstructor(ClassLoader.class);
            // Exceptions thrown by the constructor arrive wrapped in InvocationTargetException. A
            // class that is not a ResourcePack fails the cast with ClassCastException, which none
            // of the handlers below catches.
            l_result = (ResourcePack) l_constructor.newInstance(classLoader);

        }
        catch (final ClassNotFoundException e) {
            LOG.log(Level.SEVERE, "Error registering resource {0}: {1}", new Object[] { l_className, e });
        }
        catch (final SecurityException e) {
            LOG.log(Level.SEVERE, "Unexpected exception", e);
        }
        catch (final NoSuchMethodException e) {
            LOG.log(Level.SEVERE, "Error registering resource {0}: {1}", new Object[] { l_className, e });
        }
        catch (final IllegalArgumentException e) {
            LOG.log(Level.SEVERE, "Unexpected exception", e);
        }
        catch (final InstantiationException e) {
            LOG.log(Level.SEVERE, "resource {0} cannot be instantiated: {1}", new Object[] { l_className, e });
        }
        catch (final IllegalAccessException e) {
            LOG.log(Level.SEVERE, "The constructor of {0} is not accessible: {1}", new Object[] { l_className, e });
        }
        catch (final InvocationTargetException e) {
            LOG.log(Level.SEVERE, "The constructor of {0} threw an exception: {1}", new Object[] { l_className, e });
        }
        // Every caught failure is only logged, so the result stays null.
        return l_result;
    }


    /**
     * Maps the numeric pack type to a builder: 0 text, 1 image, 2 pack class by name, 3 property
     * bean, 4 XML arguments. Every name is first resolved against the package name. Unknown types
     * are logged and give null.
     */
    public static ResourcePack createResourcePackForElement(final ClassLoader classLoader,
                                                            final ResourceInfo.ResourcePackInfo resInfo) {
        final String l_packageName = resInfo.getPackageName();
        ResourcePack l_resourcePack = null;
        switch (resInfo.getType()) {
            case 0:
                final String l_textBundleName = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg0());
                l_resourcePack = buildTextResourcePack(l_textBundleName, classLoader);
                break;
            case 1:
                final String l_imageBundleName = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg0());
                final String l_imagePackage = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg1());
                // Image, property-bean and XML-argument packs are built by the frontend factory,
                // which is loaded reflectively below.
                l_resourcePack = getFrontendResourcePackFactory().buildImageResourcePack(l_imageBundleName, l_imagePackage, classLoader);
                break;
            case 2:
                final String l_beanName = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg0());
                l_resourcePack = buildResourcePack(l_beanName, classLoader);
                break;
            case 3:
                final String l_beanBundleName = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg0());
                final String l_aliasBundleName = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg1());
                l_resourcePack =
                    getFrontendResourcePackFactory().createPropertyBeanResourcePack(l_beanBundleName, l_aliasBundleName, classLoader);
                break;
            case 4:
                final String l_xmlFileName = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg0());
                final String l_argMapClassName = RepositoryUtil.buildFullResourceName(l_packageName, resInfo.getArg1());
                l_resourcePack =
                    getFrontendResourcePackFactory().createXmlArgumentsResourcePack(l_xmlFileName, l_argMapClassName, classLoader);
                break;
            default:
                LOG.log(Level.WARNING, "Unknown Resource type: {0}.", new Integer(resInfo.getType()));
                l_resourcePack = null;
        }
        return l_resourcePack;
    }

    /*
     * Lazily creates the frontend-specific factory via reflection.
     */
    
    static final IFrontendResourcePackFactory getFrontendResourcePackFactory() {
        // Created on first use only. If creation fails, ms_instance stays null, so the next call
        // tries again.
        if (ms_instance == null) {
            try {
            	
            	// Loaded by name, so this package needs no compile-time dependency on the
            	// frontend. Class.forName resolves it through the loader of this class, not the
            	// one passed to createResourcePackForElement.
            	final Class<?> l_class = Class.forName("de.galrivio.sopas.framework.frontend.resources.FrontendResourcePackFactory");
        	    final Constructor< ? > l_constructor = l_class.getConstructor();
        	    IFrontendResourcePackFactory l_frontendRPF = (IFrontendResourcePackFactory) l_constructor.newInstance();
        	    ms_instance = l_frontendRPF;
            }catch (Exception ex){
                // Any failure, including a missing class or constructor, is logged here. The
                // method then returns null unless the assertion stops execution.
                LOG.log(Level.SEVERE, "Error creating FrontendResourcePackFactory", ex);
                Assert.evalAssertion(false, "Can't create FrontendResourcePackFactory.");
            }
        }
        return ms_instance;
    }
}
