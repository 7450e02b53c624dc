/*
 * Gathers resource collection classes, creates one instance of each for a device, then answers
 * text and image lookups by asking those instances in order. The first instantiate call builds the
 * instances; later calls return at once, so classes added afterwards through add are never
 * instantiated. Until instantiate has run the instance list is empty and every lookup throws
 * MissingResourceException.
 */
package de.galrivio.sopas.framework.core.device.legacy;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.DeviceObject;
import de.galrivio.sopas.framework.frontend.resources.IResourceCollection;
import de.galrivio.sopas.framework.sdd.provider.ILegacyResourceCollection;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LegacyResourceCollection implements ILegacyResourceCollection {

    private final static Logger LOGGER = Logger.getLogger(LegacyResourceCollection.class.getName());

    private final Collection<Class<?>> m_resourceClasses;
    private final List<IResourceCollection>    m_resourceCollections;
    private boolean m_isInstantiated;

    public LegacyResourceCollection(Collection<Class<?>> resourceCollectionClasses) {
        // Keeps the caller's collection itself, so add writes into it and needs it to be
        // modifiable; its iteration order sets the lookup order.
        m_resourceClasses = resourceCollectionClasses;
        m_resourceCollections = new ArrayList<>();
        m_isInstantiated = false;
    }

    public void add(Class<?> loadedResourceClass) {
        m_resourceClasses.add(loadedResourceClass);
    }

    @Override
    public void instantiate(DeviceObject forDevice) {

        if(m_isInstantiated){
            return;
        }

        for (Class<?> l_resourceClass : m_resourceClasses) {
            instantiate(l_resourceClass, forDevice);
        }

        m_isInstantiated = true;
    }

    private void instantiate(Class<?> resourceClass, DeviceObject device) {

        // Classes that do not implement IResourceCollection are skipped without a log entry.
        if(!IResourceCollection.class.isAssignableFrom(resourceClass)){
            return;
        }

        try {
            // Needs a public constructor taking exactly IDeviceObject, since getConstructor finds
            // only public ones.
            IResourceCollection l_resourceCollection = (IResourceCollection) resourceClass.getConstructor(
                    IDeviceObject.class)
                    .newInstance(device);

            m_resourceCollections.add(l_resourceCollection);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            // A class that fails to construct is logged and left out, and the remaining classes
            // still load.
            LOGGER.log(Level.SEVERE, new StringBuilder("Could not instantiate ResourceCollection: ")
                    .append(resourceClass.toString()).append(" for device: ").append(device)
                    .toString(), e);
        }
    }

    @Override
    public String getTextResource(final String strKey) {

        for(IResourceCollection l_resourceCollection : m_resourceCollections) {

            try {
                // The first non-null answer wins; a null or a MissingResourceException moves on to
                // the next collection, while other exceptions propagate. Example: if the first
                // collection throws and the second returns "OK", the result is "OK".
                String l_textResource = l_resourceCollection.getTextResource(strKey);
                if(l_textResource == null){
                    continue;
                }

                return l_textResource;
            }catch(MissingResourceException e){
                // try the next collection
            }
        }

        // Reached when no collection answers, including when none were instantiated.
        throw new MissingResourceException("No resource found for key", null, strKey);
    }

    @Override
    public Image getImage(final String strKey) {

        for(IResourceCollection l_resourceCollection : m_resourceCollections) {
            try {
                Image l_image = l_resourceCollection.getImageByKey(strKey);

                if(l_image == null){
                    continue;
                }

                return l_image;
            }catch(MissingResourceException e){
                // try the next collection
            }
        }

        throw new MissingResourceException("No resource found for key", null, strKey);
    }
}
