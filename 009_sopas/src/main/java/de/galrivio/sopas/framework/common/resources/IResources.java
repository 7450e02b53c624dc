package de.galrivio.sopas.framework.common.resources;

import java.awt.Image;

/**
 * This interface marks a delegate for the resources. It allows the delegate
 * access resources with a fixed owner. This might be helpful if some classes
 * want to fetch resources for different users with the same code.
 * 
 */
public interface IResources {

    /**
     * Gets an image for the given key.
     * 
     * @see de.galrivio.sopas.framework.common.resources.Resources#getImage(Object,
     *      String)
     */
    Image getImage(String key);

    /**
     * Gets text for the given key.
     * 
     * @see de.galrivio.sopas.framework.common.resources.Resources#getText(Object,
     *      String)
     */
    String getText(String key);

    /**
     * Gets text for the given key or the given default text.
     * 
     * @see de.galrivio.sopas.framework.common.resources.Resources#getText(Object,
     *      String, String)
     */
    Object getText(String key, String defaultIfNotFound);

    /**
     * Creates an instance of the bean with the given name in the resources.
     * 
     * @see de.galrivio.sopas.framework.common.resources.Resources#getBean(Object,
     *      String)
     */
    Object getBean(String key);
}
