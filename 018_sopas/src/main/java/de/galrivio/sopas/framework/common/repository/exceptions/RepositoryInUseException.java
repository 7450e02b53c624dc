/*
 * Exception for a repository that is in use; each of its four constructors only forwards to the
 * matching RepositoryException constructor.
 */
package de.galrivio.sopas.framework.common.repository.exceptions;

public class RepositoryInUseException extends RepositoryException
{
	public RepositoryInUseException()
	{
		super();
	}

	public RepositoryInUseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RepositoryInUseException(String message)
	{
		super(message);
	}

	public RepositoryInUseException(Throwable cause)
	{
		super(cause);
	}
		
}
