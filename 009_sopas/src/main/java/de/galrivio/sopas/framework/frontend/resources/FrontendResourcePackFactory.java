/*
 * Builds resource packs for menus, images, property beans and XML arguments, and chooses the class
 * loader each pack reads from. Menu XML is located as a URL at once, through either the system
 * class loader or a package entity's own loader. Image packs are built relative to a class's
 * package or to the system loader, and each image variant ends in the three-argument builder,
 * which checks its arguments.
 */
package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.IFrontendResourcePackFactory;
import de.galrivio.sopas.framework.common.resources.MenuResourcePack;
import de.galrivio.sopas.framework.common.resources.PropertyBeanResourcePack;
import de.galrivio.sopas.framework.common.resources.ResourcePack;

import java.net.URL;

public final class FrontendResourcePackFactory implements IFrontendResourcePackFactory {

    public ResourcePack buildMenuResourcePack(String menuXmlName) {
        // The URL is null when the system class loader has no resource of that name; it is passed
        // on unchanged.
        URL l_url = ClassLoader.getSystemResource(menuXmlName);
        return new MenuResourcePack(l_url);
    }

    public ResourcePack buildMenuResourcePack(String menuXmlName, IPackageEntity packageEntity) {
        URL l_url = packageEntity.getClassLoader().getResource(menuXmlName);
        return new MenuResourcePack(l_url, packageEntity);
    }

    public ResourcePack buildImageResourcePack(String bundleBaseName, String imageBasePackage,
        Class<?> relativeTo) {
        // The class's package becomes a path prefix, e.g. com.acme.ui.View gives "com/acme/ui/",
        // which is put in front of both the bundle name and the image path. A class in the default
        // package gives an empty prefix.
        String l_relName = relativeTo.getName();
        int dotIndex = l_relName.lastIndexOf('.');
        String l_baseName = "";
        
        if (dotIndex != -1) {
            l_baseName += l_relName.substring(0, dotIndex).replace('.', '/') + "/";
        }
        
        // Classes loaded by the bootstrap loader report a null loader, so the system class loader
        // is used for them.
        ClassLoader l_loader = relativeTo.getClassLoader();
        return buildImageResourcePack(l_baseName + bundleBaseName, l_baseName + imageBasePackage, 
            l_loader != null ? l_loader : ClassLoader.getSystemClassLoader());
    }

    public ResourcePack buildImageResourcePack(String bundleBaseName, String imageBasePackage) {
        return buildImageResourcePack(bundleBaseName, imageBasePackage, ClassLoader.getSystemClassLoader());
    }

    public ResourcePack buildImageResourcePack(String bundleBaseName, String imageBasePackage, 
            ClassLoader classLoader) {
        // Empty names raise IllegalArgumentException and a null loader raises
        // NullPointerException; a null name fails with NullPointerException at the length call.
        if (bundleBaseName.length() == 0 || imageBasePackage.length() == 0) { 
            throw new IllegalArgumentException();
        }
        if (classLoader == null) throw new NullPointerException();
        return new ImageResourcePack(bundleBaseName, imageBasePackage, classLoader);
    }

    public ResourcePack createPropertyBeanResourcePack(String beanBundleName, String aliasBundleName, ClassLoader classLoader) {
        return new PropertyBeanResourcePack(beanBundleName, aliasBundleName, classLoader);
    }

    public ResourcePack createXmlArgumentsResourcePack(String xmlFileName, String argMapClassName, ClassLoader classLoader) {
        return new XMLArgumentsResourcePack(xmlFileName, argMapClassName, classLoader);
    }
}
