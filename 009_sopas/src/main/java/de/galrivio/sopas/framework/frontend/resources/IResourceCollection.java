package de.galrivio.sopas.framework.frontend.resources;

import java.awt.Image;

/**
 * Interface for a set of resource objects.
 *
 */
public interface IResourceCollection {

    /**
     * Get a resource object (any resource, not image specific) with a given key.
     *
     * @param resourceKey Resource key specifying the desired resource.
     * @return A resource object or null, if there is no resource matching that key.
     */
    Object getResource(String resourceKey);

    /**
     * Get a text resource (e.g. from a xml file) by its key.
     *
     * @param resourceKey Resource key specifying the desired text resource.
     * @return Desired string or null, if there is no resource matching that key.
     */
    String getTextResource(String resourceKey);

    /**
     * Gets an image by its name. Name is not used to lookup an entry in a bundle
     * but it is just a filename (eg. "MyCoolImage.png").
     * May return null if there is no image matching that name.
     * Use this method only, if you know the precise filename.
     *
     * @param imageName
     * @return Image
     */
    Image getImageByName(String imageName);

    /**
     * Gets an image by its resource key. Key is used to lookup an entry
     * in a bundle (eg. "MyCoolImageKey").
     * Resource key is mapped to a filename by this method. May return null if
     * there is no image matching that key. Use this method instead of 
     * {@link #getImageByName(String)} for more flexibility and independence from
     * implementation details.
     *
     * @param imageKey
     * @return Image
     */
    Image getImageByKey(String imageKey);
}
