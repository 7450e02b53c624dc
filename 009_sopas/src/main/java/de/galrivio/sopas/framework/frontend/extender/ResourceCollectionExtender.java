package de.galrivio.sopas.framework.frontend.extender;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.common.resources.ResourcePack;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.resources.TextResourcePack;
import de.galrivio.sopas.framework.frontend.resources.IResourceCollection;
import de.galrivio.sopas.framework.frontend.resources.ImageResourcePack;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extender that makes the automatic implementation of the old resource handling
 * mechanism possible. Using this extender, the resource files should be in the
 * same Java package as the Resource classes. The properties file should be
 * called textResources*.properties, while the image bundle should be
 * imageResources*.properties, and the image folder should be called 'icons' and
 * stored in the same package as the resource files.
 */
public class ResourceCollectionExtender implements IExtender
{
    /**
     * Package property that gives how many resource classes to load. When it is absent or
     * unparsable, 1 is assumed.
     */
    private static final String RESOURCECOUNT_PROP_NAME = "ResourceCount";
    private static final Logger LOG = Logger.getLogger(ResourceCollectionExtender.class.getName());
    private IPackageEntity m_packageEntity;
    /**
     * Filled by initialize and drained by terminate. It is null until initialize has run.
     */
    private List<ResourcePack> m_registeredResourcePacks;
    
    /**
     * Creates a new instance of a ResourceCollectionExtender.
     */
    public ResourceCollectionExtender()
    {
    }

    /**
     * @see de.galrivio.sopas.framework.common.repository.extender.IExtender#initialize(de.galrivio.sopas.framework.common.repository.IPackageEntity)
     */
    public void initialize(IPackageEntity entity)
    {
        // The entity must be set first, because registerOldResources reads it through
        // getPackageEntity.
        m_packageEntity = entity;
        m_registeredResourcePacks = registerOldResources();
    }
    
    /**
     * @see de.galrivio.sopas.framework.common.repository.extender.IExtender#terminate()
     */
    public void terminate()
    {
        // initialize must have run, otherwise the list is null. Removing from the front empties
        // the list, so a repeated terminate unregisters nothing twice.
        while(!m_registeredResourcePacks.isEmpty()) {
            final ResourcePack l_resourcePack = m_registeredResourcePacks.remove(0);
            Resources.unregisterResourcePack(getPackageEntity(), l_resourcePack);
        }
    }
    
    IPackageEntity getPackageEntity()
    {
        return m_packageEntity;
    }
    
    /**
     * Register the old resources according to now resources and saves them to a
     * list. This is part of the backward compatibility mechanism for message
     * bundles and image resources.
     * 
     * @return The registered resources, possibly empty
     */
    public List<ResourcePack> registerOldResources()
    {
        // Prepare result
        final List<ResourcePack> l_result = new ArrayList<ResourcePack>();
        // Determine the number of resources
        int l_numberOfResources = 1;
        // A count of 0 or less skips the loop and returns an empty list.
        String l_string = getPackageEntity().getProperty(RESOURCECOUNT_PROP_NAME);
        if(l_string != null) {
            try {
                l_numberOfResources = Integer.parseInt(l_string);
            } catch(final NumberFormatException l_nfe) {
                LOG.log(Level.SEVERE, "Error parsing ResourceCount property from package.xml, assuming 1 resource class.");
            }
        }
        // Handle one resource after the other
        for(int i = 0 ; i < l_numberOfResources ; i++) {
            // Each class index is handled inside its own try, so a failure in one class does not
            // stop the later ones.
            try {
                // Index 0 maps to "Resources" and later indexes to "Resources1", "Resources2" and
                // so on. A count of 3 loads Resources, Resources1 and Resources2.
                String l_numberString = "";
                if(i > 0) {
                    l_numberString = String.valueOf(i);
                }
                final String l_className = "Resources" + l_numberString;
                final Class<?> l_resourceClass = getPackageEntity().getLibraryClass(l_className); 
                if(l_resourceClass == null) {
                    // A missing first class ends the scan even if the count is higher. A missing
                    // later class is only logged, and the loop continues.
                    if(i == 0) {
                        // No resources in package
                        return l_result;
                    } else {
                        LOG.log(Level.SEVERE,"The device says it has " + l_numberOfResources + " resources, but the Class " + l_className + " could not be found.");
                    }
                } else {
                    // Get the resources for that number
                    final IDeviceObject l_dummyDevice = new DummyDevice(getPackageEntity());
                    // getConstructor finds only a public constructor taking IDeviceObject. The
                    // dummy device stands in for a device that may not exist in the project.
                    final Constructor<?> l_constructor= l_resourceClass.getConstructor(IDeviceObject.class);
                    // If the instance is not an IResourceCollection, the resulting
                    // ClassCastException is caught below like any other failure.
                    final IResourceCollection l_resources = (IResourceCollection) l_constructor.newInstance(l_dummyDevice);
                    // Register the text resources, image resources and the images themselves
                    final TextResourcePack l_deviceTextResourcePack = getTextResourcePack(l_resources, getPackageEntity().getClassLoader());
                    final ImageResourcePack l_deviceImageResourcePack = getImageResourcePack(l_resources, getPackageEntity().getClassLoader());
                    final DeviceBeanResourcePack l_deviceBeanResourcePack = new DeviceBeanResourcePack(l_resources);
                    // Registration order is text, images, then beans. The packs are added to the
                    // result only after all three calls return.
                    Resources.registerResourcePack(getPackageEntity(), l_deviceTextResourcePack);
                    Resources.registerResourcePack(getPackageEntity(), l_deviceImageResourcePack);
                    Resources.registerResourcePack(getPackageEntity(), l_deviceBeanResourcePack);
                    // Save registered resource packs locally for deregistering
                    l_result.add(l_deviceTextResourcePack);
                    l_result.add(l_deviceImageResourcePack);
                    l_result.add(l_deviceBeanResourcePack);
                }
            } catch(final Throwable l_anyException) {
                // This mechanism makes heavy use of reflections, so anything can happen here. Log it!
                LOG.log(Level.SEVERE,"Error registering device resources",l_anyException);
            }
        }
        // Holds only the packs of classes whose registration completed.
        return l_result;
    }
    
    /**
     * Get the ImageResourcePack used during backward compatibility
     * message bundle handling.
     * 
     * @param resourceCollection
     *            The resources
     * @param classLoader
     *            The classloader to use
     * @return The ImageResourcePack
     */
    ImageResourcePack getImageResourcePack( final IResourceCollection resourceCollection, final ClassLoader classLoader )
    {
        // Converts the package name of the collection class to a path. For example, "a.b.res"
        // becomes "a/b/res/imageResources" for the bundle and "a/b/res/icons" for images.
        final String l_resourcePackageName = resourceCollection.getClass().getPackage().getName().replace('.', '/');
        final String l_bundleBase = l_resourcePackageName.concat("/imageResources");
        final String l_imageBasePath = l_resourcePackageName.concat("/icons");
        return new ImageResourcePack(l_bundleBase,l_imageBasePath,classLoader);
    }

    /**
     * Get the TextResourcePack used during backward compatibility message
     * bundle handling.
     * 
     * @param resourceCollection
     *            The resources
     * @param classLoader
     *            The classloader to use
     * @return The TextResourcePack
     */
    TextResourcePack getTextResourcePack(IResourceCollection resourceCollection, ClassLoader classLoader)
    {
        // For example, "a.b.res" becomes the bundle base "a/b/res/textResources", resolved through
        // the given class loader.
        final String l_resourcePackageName = resourceCollection.getClass().getPackage().getName().replace('.', '/');
        final String l_bundleBase = l_resourcePackageName.concat("/textResources");
        return new TextResourcePack(l_bundleBase,classLoader);
    }

    /**
     * Resource pack of a given type backed by a device resource collection.
     */
    private abstract static class DeviceResourcePack extends ResourcePack
    {
        /**
         * Lookups are delegated to this collection, and getType reports the fixed type name given
         * at construction.
         */
        private final IResourceCollection m_collection;
        private final String m_type;

        /**
         * Constructs a resource pack named type used to return bean specific
         * names.
         * 
         * @param type
         *            The type of the resource pack
         * @param deviceProperties
         *            The device properties collection.
         */
        protected DeviceResourcePack(String type, final IResourceCollection deviceProperties)
        {
            super();
            m_type = type;
            m_collection = deviceProperties;
        }

        public IResourceCollection getCollection()
        {
            return m_collection;
        }

        public String getType()
        {
            return m_type;
        }
    }

    /**
     * Resource pack plugin to return the bean name for the device properties
     * called bean.
     */
    private static class DeviceBeanResourcePack extends DeviceResourcePack
    {
        protected DeviceBeanResourcePack(IResourceCollection collection)
        {
            // This pack is registered under the type "BEAN".
            super("BEAN", collection);
        }

        public Object getResource(String key)
        {
            // A missing key yields null instead of propagating MissingResourceException.
            try {
                return getCollection().getResource(key);
            } catch(MissingResourceException e) {
                return null;
            }
        }
    }
}
