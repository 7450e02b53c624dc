package de.galrivio.sopas.framework.common.repository.extender;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;

/**
 * Created reflectively by ExtenderFactory, so implementations need an accessible no-argument
 * constructor.
 */
public interface IExtender
{
	/**
	 * Initializes the extender for the given package entity.
	 * @param packageEntity the package entity
	 */
    void initialize(IPackageEntity packageEntity);
	
    /**
	 * Terminates the extender.
	 */
	void terminate();
}
