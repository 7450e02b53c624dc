/*
 * Checked exception that signals a repository that cannot be reached.
 */
package de.galrivio.sopas.framework.sdd.update;

public class RepositoryNotFoundException extends Exception
{
    public RepositoryNotFoundException(Exception cause)
    {
        // Copies the cause's message and stack trace instead of chaining it, so getCause returns
        // null.
        super(cause.getMessage());
        setStackTrace(cause.getStackTrace());
    }
}
