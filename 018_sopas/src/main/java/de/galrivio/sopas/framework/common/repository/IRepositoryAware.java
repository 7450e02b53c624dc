package de.galrivio.sopas.framework.common.repository;

import java.util.MissingResourceException;

/**
 * Interface to attach the repository meta data to
 * repository aware package entities.
 * The package entity are ResourcePacks (ResourcePackStd),
 * ConfigurablePackageEntities or Extender (StaticResourceExtender/
 * ResourceExtender)<br>
 *
 */
public interface IRepositoryAware
{
	/**
	 * Called with the owning entity after a resource pack is created and before it is registered.
	 * ResourcesExtender logs a failure here and drops the pack, while StaticResourcesExtender lets
	 * it propagate.
	 */
	public void initialize(IPackageEntity aMetaData) throws MissingResourceException;
}
