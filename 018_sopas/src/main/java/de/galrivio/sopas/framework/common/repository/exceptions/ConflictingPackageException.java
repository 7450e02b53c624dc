/*
 * Exception carrying two package entities, the one being added and the one it clashes with, so a
 * handler can inspect both; it passes no message or cause to its superclass.
 */
package de.galrivio.sopas.framework.common.repository.exceptions;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;

public class ConflictingPackageException extends RepositoryException
{
	private final IPackageEntity m_newEntity;
	private final IPackageEntity m_conflictingEntity;
	
	public ConflictingPackageException(IPackageEntity newEntity, IPackageEntity conflictingEntity) 
	{
		m_newEntity = newEntity;
		m_conflictingEntity = conflictingEntity;
	}
	
	public IPackageEntity getNewEntity()
	{
		return m_newEntity;
	}
	
	public IPackageEntity getConflictingEntity()
	{
		return m_conflictingEntity;
	}	
}
