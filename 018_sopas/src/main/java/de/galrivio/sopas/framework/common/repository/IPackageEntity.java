package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.InputStream;

/**
 * Extenders read resource infos through getPackageEntityInfo() and create resource packs with
 * getClassLoader(), so both must be usable before extenders run.
 */
public interface IPackageEntity
{
    // === public feature ==========================================================
    
    PackageEntityInfo getPackageEntityInfo();

    // === query =======================================================================

    /**
     * @return The component type.
     */
    EntityType getType();

    /**
     * @return The component identifier.
     */
    Ident getIdent();

    /**
     * Delivers the name of this sable component.
     * @return A non-<code>null</code> string.
     */
    String getName();

    /**
     * Delivers the version of this object.
     * @return A non-<code>null</code> string.
     */
    String getVersion();

    /**
     * Delivers the classloader of this component.
     * @return A non-<code>null</code> object.
     */
    ClassLoader getClassLoader();

    /**
     * Returns the handle to the resources of this component.
     * This handle is used to map class names and properties of descendants.
     * @return A module name, base bundle, etc. that is used to access
     *    resources.
     */
    Object getResourceHandle();

    /**
     * Extracts the qualified name of a class to a given name.
     * Given is for example the name of a <code>Bean</code> or a <code>Java class</code>.
     * The search is done in the property file corresponding to this algorithm element.
     * @param p_name A non-<code>null</code> name.
     * @return The qualified name on success, <code>null</code> on failure - not found.
     */
    String getClassNameFromLibrary(final String p_name);

    /**
     * Delivers a class contained in this algorithm element.
     * The class is not initialized.
     * @param p_name A non-<code>null</code> name.
     * @return A class on success, <code>null</code> otherwise.
     */
    Class<?> getLibraryClass(final String p_name);

    /**
     * Delivers a object contained in this algorithm element.
     * @param p_name  A non-<code>null</code> name.
     * @return A object on success, <code>null</code> otherwise.
     */
    Object getLibraryObject(String p_name);

    /**
     * Etracts the value of a property belonging to this algorithm element.
     * @param p_name A non-<code>null</code> name.
     * @return A value on success - may be <code>null</code> (!) - and <code>null</code> on error.
     */
    String getProperty(String p_name);

    /**
     * Loads a resource belonging to this algorithm element and delivers a stream that is bound to this resource.
     * @param p_name A non-<code>null</code> name.
     * @return A non-<code>null</code> object.
     */
    InputStream getResourceAsStream(String p_name);

    /**
     * To reference a special element belonging to this component. This can be
     * for example a resource pack belonging to this component.
     * @param p_key The known reference.
     * @return A valid reference or <code>null</code> for error.
     */
    Object getExtendedInfo(String p_key);
    
    /**
     * To reference a special extender belonging to this component.
     * @param p_name The name of the extender.
     * @return A valid extender or <code>null</code> for error.
     */
    Object getExtender(String p_name);
}
