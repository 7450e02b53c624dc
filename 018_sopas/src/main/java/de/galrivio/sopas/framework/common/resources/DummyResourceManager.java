/*
 * Stands in for a resource manager that keeps nothing. Every registration and unregistration is
 * ignored and the default owner is null. A lookup returns either the key itself or null.
 */
package de.galrivio.sopas.framework.common.resources;

public class DummyResourceManager implements IResourceManager {

	/**
	 * Static, so the switch affects all instances at once; it starts as true.
	 */
	private static boolean ms_fakingTextResources = true;

	@Override
	public Object getDefaultOwner() {
		return null;
	}

    @Override
    public void registerResourcePack(ResourcePack pack, boolean overwrite) {
    }

    @Override
	public void registerResourcePack(Object owner, ResourcePack pack) {
	}

	@Override
	public void registerResourcePack(ResourcePack pack) {
	}

	@Override
	public void registerStaticResourcePack(Object owner, ResourcePack pack) {
	}

	@Override
	public void unregisterAllResources(Object owner) {
	}

    @Override
    public void unregisterResourcePack(Object owner, ResourcePack pack) {
    }

    @Override
	public void unregisterResourcePack(ResourcePack pack) {
	}

	@Override
	public void unregisterStaticResourcePack(Object owner, ResourcePack pack) {

	}

	/**
	 * @return the fakingTextResources
	 */
	public static boolean isFakingTextResources() {
		return ms_fakingTextResources;
	}

	/**
	 * @param fakingTextResources
	 *            the fakingTextResources to set
	 */
	public static void setFakingTextResources(boolean fakingTextResources) {
		DummyResourceManager.ms_fakingTextResources = fakingTextResources;
	}

	@Override
	public Object getResource(String type, Object owner, String key, boolean allowFallback, Object defaultIfNoFound) {
		// With faking on, a TEXT lookup echoes its key, so "label.ok" returns "label.ok". Other
		// types, or faking off, give null, and defaultIfNoFound is ignored. type must not be null.
		if (DummyResourceManager.ms_fakingTextResources && type.equals("TEXT")) {
			return key;
		}
		return null;
	}

    public void unregisterDynamicResources(Object owner) {
    }
    

}
