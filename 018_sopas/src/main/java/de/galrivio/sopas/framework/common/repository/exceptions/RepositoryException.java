/*
 * Checked exception for failed repository operations. Its four usual constructors hand message and
 * cause to Exception, and it holds no other state.
 */
package de.galrivio.sopas.framework.common.repository.exceptions;

/**
 * An operation on a package repository failed.
 */
public class RepositoryException extends Exception
{
    public RepositoryException()
    {
        super();
    }

    public RepositoryException(String message)
    {
        super(message);
    }

    public RepositoryException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RepositoryException(Throwable cause)
    {
        super(cause);
    }
}
