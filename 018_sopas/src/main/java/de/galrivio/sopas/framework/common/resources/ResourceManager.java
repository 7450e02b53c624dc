/*
 * Keeps resource packs in a two-level map from resource type to owner to an ordered pack list, and
 * answers lookups by type, owner and key. Every owner passes through resolveResourceOwner, so null
 * and the default owner both map to RES, and package entities map to their resource handle.
 * getResource tries RES first, then an owner that is itself a resource driver, then the owner's
 * registered packs, and optionally the default owner's packs. Static packs are tracked separately
 * and can be removed only through unregisterStaticResourcePack.
 */
package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.IZAResourceDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.DisposableBean;

/**
 * Registry for resources. Manages resource packs by registration.
 */
public class ResourceManager implements IResourceManager, DisposableBean {

    /**
     * Resource driver of the tool's frontend resources; the default owner of resources.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver("de.galrivio.sopas.framework.frontend.resources",
            Thread.currentThread().getContextClassLoader());

    private final static Logger LOG = Logger.getLogger(ResourceManager.class.getName());

    /** Registered resource packs, keyed by resource type and then by owner. */
    private Map<String, Map<Object, List<ResourcePack>>> m_resourcesByType = new HashMap<String, Map<Object, List<ResourcePack>>>();

    /** Statically registered resource packs. */
    private List<Object> m_staticResourcePacks;

    /** Optional resource pack configurations registered on initialization. */
    private ArrayList<ResourcePackConfiguration> m_resourcePackConfigurations;

    /**
     * Must be called before initialize; the list is kept as given, not copied.
     */
    public void setResourcePackConfigurations(ArrayList<ResourcePackConfiguration> resourcePackConfigurations) {
        this.m_resourcePackConfigurations = resourcePackConfigurations;
    }

    public ResourceManager() {
    }

    public void initialize() throws Exception {
        //register configured resource packs for the default owner
        if (m_resourcePackConfigurations != null) {
            // Each configured class name becomes a pack appended for the default owner, so
            // configuration order is also lookup order.
            for (ResourcePackConfiguration l_config : m_resourcePackConfigurations) {
                registerResourcePack(createFromResourcePack(l_config));
            }
        }
    }

    @Override
    public void destroy() {
        // When Spring manages this bean, it calls this on shutdown. Only the default owner's packs
        // are removed; packs of other owners stay registered.
        unregisterAllResources(getDefaultOwner());
    }

    @Override
    public Object getDefaultOwner() {
        return RES;
    }

    /**
     * Maps null and RES to RES, an IPackageEntity to its resource handle, and any other object to
     * itself. Registration, unregistration and lookup all use this, so one owner always lands
     * under the same map key.
     */
    private Object resolveResourceOwner(Object owner) {
        if (owner != null) {
            if (owner != RES) {
                if (owner instanceof IPackageEntity) {
                    return ((IPackageEntity)owner).getResourceHandle();
                }
                // A non-package owner.
                return owner;
            }
        }
        // Default - use RES of this class.
        return RES;
    }

    public ResourcePack createFromTextResource(TextResource resource) {
        return ResourcePackFactory.buildTextResourcePack(resource.getBundleName());
    }

    public ResourcePack createFromImageResource(ImageResource resource) {
        return ResourcePackFactory.getFrontendResourcePackFactory().buildImageResourcePack(resource.getBundleName(), resource.getImagePath());
    }

    public ResourcePack createFromResourcePack(ResourcePackConfiguration config) {
        return ResourcePackFactory.buildResourcePack(config.getClassName());
    }

    @Override
    public void registerResourcePack(ResourcePack pack) {
        registerResourcePack(getDefaultOwner(), pack, false);
    }

    @Override
    public void registerResourcePack(ResourcePack pack, boolean overwrite) {
        registerResourcePack(getDefaultOwner(), pack, overwrite);
    }

    @Override
    public void registerResourcePack(Object owner, ResourcePack pack) {
        registerResourcePack(owner, pack, false);
    }

    /**
     * Creates the type map and owner list on first use. Registering the same pack twice puts it in
     * the list twice.
     */
    private void registerResourcePack(Object owner, ResourcePack pack, boolean overwrite) {
        owner = resolveResourceOwner(owner);

        if (LOG.isLoggable(Level.FINEST)) {
            LOG.log(Level.FINEST, "+ resourcepack: " + System.identityHashCode(pack) + " owner: " + System.identityHashCode(owner));
        }

        Map<Object, List<ResourcePack>> l_resourcesByOwner = m_resourcesByType.get(pack.getType());
        if (l_resourcesByOwner == null) {
            l_resourcesByOwner = new HashMap<Object, List<ResourcePack>>();
            m_resourcesByType.put(pack.getType(), l_resourcesByOwner);
        }
        List<ResourcePack> l_ownerResources = l_resourcesByOwner.get(owner);
        if (l_ownerResources == null) {
            // Single add and remove calls on a synchronized list are atomic, but iterating it
            // still needs the list's own lock, which findResourceInList takes.
            l_ownerResources = Collections.synchronizedList(new LinkedList<ResourcePack>());
            l_resourcesByOwner.put(owner, l_ownerResources);
        }
        // overwrite puts the pack at the front, so it is consulted before earlier packs of the
        // same type and owner; otherwise the pack goes last.
        if (overwrite) {
            l_ownerResources.add(0, pack);
        } else {
            l_ownerResources.add(pack);
        }
        LOG.log(Level.FINEST, "Registerd resource pack ''{0}'' for owner ''{1}''", new Object[] { pack, owner });

    }

    @Override
    public void unregisterResourcePack(ResourcePack pack) {
        unregisterResourcePack(getDefaultOwner(), pack);
    }

    @Override
    public void unregisterResourcePack(Object owner, ResourcePack pack) {
        owner = resolveResourceOwner(owner);

        // Static packs are refused here. unregisterStaticResourcePack first removes the pack from
        // the static list so that this check passes when it delegates.
        if (isRegisteredStatic(pack)) {
            LOG.log(Level.WARNING, "Trying to unregister a statically registered resource pack.");
            return;
        }

        if (LOG.isLoggable(Level.FINEST)) {
            LOG.log(Level.FINEST, "- resourcepack: " + System.identityHashCode(pack) + " owner: " + System.identityHashCode(owner));
        }

        String l_type = pack.getType();
        Map<Object, List<ResourcePack>> l_resourcesByOwner = m_resourcesByType.get(l_type);
        if (l_resourcesByOwner != null) {
            List<ResourcePack> l_ownerResources = l_resourcesByOwner.get(owner);
            if (l_ownerResources != null) {
                // List.remove drops only the first occurrence of the pack.
                l_ownerResources.remove(pack);
                //clean up
                if (l_ownerResources.isEmpty()) {
                    // Empty owner lists, and then empty type maps, are removed so that the maps
                    // hold no empty entries.
                    l_resourcesByOwner.remove(owner);
                    if (l_resourcesByOwner.isEmpty()) {
                        m_resourcesByType.remove(l_type);
                    }
                }
            }
        }
    }

    @Override
    public void unregisterAllResources(Object owner) {
        // Iterates a fresh copy from getResourcePacksByOwner, so removing packs from the live
        // lists during the loop does not disturb it. Static packs go through the static route
        // because unregisterResourcePack would skip them.
        for (ResourcePack rp : getResourcePacksByOwner(owner)) {
            if (isRegisteredStatic(rp)) {
                unregisterStaticResourcePack(owner, rp);
            } else {
                unregisterResourcePack(owner, rp);
            }
        }
    }

    private List<ResourcePack> getResourcePacksByOwner(Object owner) {
        List<ResourcePack> l_result = new LinkedList<ResourcePack>();
        owner = resolveResourceOwner(owner);
        // Gathers the owner's packs across all types; the order between types follows HashMap
        // iteration.
        for (Map.Entry<String, Map<Object, List<ResourcePack>>> e : m_resourcesByType.entrySet()) {
            Map<Object, List<ResourcePack>> l_packsByOwner = e.getValue();
            List<ResourcePack> l_packListForTypeAndOwner = l_packsByOwner.get(owner);
            if (l_packListForTypeAndOwner != null) {
                l_result.addAll(l_packListForTypeAndOwner);
            }
        }
        return l_result;
    }

    @Override
    public Object getResource(String type, Object owner, String key, boolean allowFallback, Object defaultIfNoFound) {

        String l_srcKey = key;

        // look up the tool's resource driver first
        try {
            // RES is tried first for TEXT and IMAGE whatever the owner, so a key found there wins
            // over any registered pack. A miss just moves on, and other types skip this step.
            if ("TEXT".equals(type)) {
                return RES.getString(key);
            } else if ("IMAGE".equals(type)) {
                return RES.getImage(key);
            }
        } catch (MissingResourceException e) {
            //no action
        }

        Object l_effectiveOwner = resolveResourceOwner(owner);

        // owner with its own resource driver
        if (l_effectiveOwner instanceof IZAResourceDriver) {
            // An owner that is itself a driver answers TEXT and BEAN directly. On a miss, the key
            // is replaced by the resolved bean name from that driver's configuration, and later
            // map lookups use it; l_srcKey keeps the original key.
            try {
                if ("TEXT".equals(type)) {
                    return ((IZAResourceDriver)l_effectiveOwner).getString(key);
                } else if ("BEAN".equals(type)) {
                    return ((IZAResourceDriver)l_effectiveOwner).getBean(key);
                }
            } catch (MissingResourceException e) {
                //allowed to fail
                key = ((IZAResourceDriver)l_effectiveOwner).getBeanConfiguration(key).getResolvedBeanName();
            }
        }

        Object l_resource = findResourceInMaps(type, l_effectiveOwner, key);

        // Fallback runs only when allowFallback is true and the owner as passed, before
        // resolution, is not the default owner object.
        if (l_resource == null && owner != getDefaultOwner()
            && allowFallback) {

            // try the default owner: with the key, then with the resolved bean name, then with the original key
            LOG.log(Level.FINER, "Fallback to Tool-Resources");
            l_resource = findResourceInMaps(type, getDefaultOwner(), key);
            if (l_resource == null) {
                String l_beanName = key;
                // Example: for key "motor.speed" the dot is at index 5, so "motor" is resolved
                // through the owner's driver and the default owner's packs are searched with that
                // resolved name. A key with no dot or a leading dot skips this step.
                int l_dotIndex = key.indexOf('.');
                if (l_dotIndex > 0 && l_effectiveOwner instanceof IZAResourceDriver) {
                    l_beanName = key.substring(0, l_dotIndex);
                    String l_resolvedBeanName = ((IZAResourceDriver)l_effectiveOwner).getBeanConfiguration(l_beanName).getResolvedBeanName();
                    l_resource = findResourceInMaps(type, getDefaultOwner(), l_resolvedBeanName);
                }
                if (l_resource == null) {
                    // The last try uses the key exactly as the caller gave it, before any
                    // replacement above.
                    l_resource = findResourceInMaps(type, getDefaultOwner(), l_srcKey);
                }
            }
        }

        if (l_resource == null) {
            // defaultIfNoFound is returned as is when nothing was found; with a null default, the
            // result stays null.
            if (defaultIfNoFound != null) {
                l_resource = defaultIfNoFound;
                LOG.log(Level.FINER, "No resource of type ''{0}'' found for owner ''{1}'' and key ''{2}'', returning default.", new Object[] { type, owner,
                        key });
            } else {
                LOG.log(Level.FINER, "No resource of type ''{0}'' found for owner ''{1}'' and key ''{2}''!", new Object[] { type, owner, key });
            }
        }
        return l_resource;
    }


    private Object findResourceInMaps(String type, Object owner, String key) {
        Object l_resource = null;
        // Returns null when no pack of this type is registered at all, or none is registered for
        // this owner.
        Map<Object, List<ResourcePack>> l_resourcesByOwner = m_resourcesByType.get(type);
        if (l_resourcesByOwner != null) {
            List<ResourcePack> l_ownerResources = l_resourcesByOwner.get(owner);
            if (l_ownerResources != null) {
                l_resource = findResourceInList(l_ownerResources, key);
            } else {
                LOG.log(Level.FINER, "No registered resources found for owner {0}!", owner);
            }
        }
        return l_resource;
    }

    private Object findResourceInList(List<ResourcePack> ownerResources, String key) {
        Object l_resource = null;
        // Holding the synchronized list's lock while iterating keeps a concurrent registration
        // from changing the list mid-loop.
        synchronized (ownerResources) {
            // Packs are asked in list order, and the first non-null result ends the search. A pack
            // that throws MissingResourceException is logged at FINE and skipped; if every pack
            // misses, the result is null.
            for (ResourcePack rp : ownerResources) {
                try {
                    l_resource = rp.getResource(key);
                    if (l_resource != null) {
                        break;
                    }
                } catch (MissingResourceException e) {
                    //allowed to fail, continue with next pack
                    LOG.log(Level.FINE, e.getMessage());
                }
            }
        }
        return l_resource;
    }

    @Override
    public void registerStaticResourcePack(Object owner, ResourcePack pack) {
        // The static list is created on first use, and the pack is marked static before it is
        // registered under its owner.
        if (m_staticResourcePacks == null) {
            m_staticResourcePacks = Collections.synchronizedList(new LinkedList<Object>());
        }
        m_staticResourcePacks.add(pack);
        //the actual registering task is delegated to the according method
        registerResourcePack(owner, pack);
    }

    @Override
    public void unregisterStaticResourcePack(Object owner, ResourcePack pack) {
        if (m_staticResourcePacks != null) {
            //the actual unregistering task is delegated to the according method
            if (m_staticResourcePacks.remove(pack)) {
                unregisterResourcePack(owner, pack);
            }
        }
    }

    private boolean isRegisteredStatic(ResourcePack pack) {
        if (m_staticResourcePacks != null) {
            // contains compares packs with equals; without any static registration, nothing counts
            // as static.
            return m_staticResourcePacks.contains(pack);
        }
        return false;
    }
}
