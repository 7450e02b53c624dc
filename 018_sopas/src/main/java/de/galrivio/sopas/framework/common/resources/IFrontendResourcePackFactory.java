/*
 * Declares factory operations that build menu, image, property-bean and XML-argument resource
 * packs. Overloads differ in how class or package context is supplied.
 */
package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;

/**
 * Factory to create frontend resource packs.
 */
public interface IFrontendResourcePackFactory {

    ResourcePack buildMenuResourcePack(String menuName);

    ResourcePack buildMenuResourcePack(String menuName, IPackageEntity packageEntity);

    /**
     * The three image overloads take the same bundle and path and differ only in the extra
     * context: a class, a class loader, or none.
     */
    ResourcePack buildImageResourcePack(String bundleName, String imagePath, Class<?> contextClass);

    ResourcePack buildImageResourcePack(String bundleName, String imagePath);

    ResourcePack buildImageResourcePack(String bundleName, String imagePath, ClassLoader classLoader);

    ResourcePack createPropertyBeanResourcePack(String bundleName, String aliasBundle, ClassLoader classloader);

    ResourcePack createXmlArgumentsResourcePack(String xml, String className,
            ClassLoader classloader);
}
