/*
 * Declares registration of resource packs per owner, with static and default-owner variants, and
 * lookup by type, owner and key with optional fallback and a default value.
 */
package de.galrivio.sopas.framework.common.resources;

/**
 * Registry for resources. Manages resource packs by registration.
 */
public interface IResourceManager {

    /**
     * @return the default owner of the resources.
     */
    Object getDefaultOwner();

    /**
     * The overwrite flag exists only in this default-owner form. In ResourceManager, true places
     * the pack ahead of earlier packs of the same type and owner.
     */
    void registerResourcePack(ResourcePack pack, boolean overwrite);

    void registerResourcePack(Object owner, ResourcePack pack);

    void unregisterResourcePack(Object owner, ResourcePack pack);

    void registerStaticResourcePack(Object owner, ResourcePack pack);

    void unregisterStaticResourcePack(Object owner, ResourcePack pack);

    void registerResourcePack(ResourcePack pack);

    void unregisterResourcePack(ResourcePack pack);

    void unregisterAllResources(Object owner);

    Object getResource(String type, Object owner, String key, boolean allowFallback, Object defaultIfNoFound);

}
