/*
 * A CloudException subtype that callers can catch apart from its parent; each constructor forwards
 * its arguments to the matching CloudException constructor.
 */
package de.galrivio.sopas.one.cloudservices.api.error;

public class CloudAccessException extends CloudException
{
    private static final long serialVersionUID = -4000599446131110158L;

    public CloudAccessException()
    {
    }

    public CloudAccessException(String message)
    {
        super(message);
    }

    /**
     * The resulting message is empty rather than the cause's text, because CloudException passes
     * an empty string upward.
     */
    public CloudAccessException(Throwable cause)
    {
        super(cause);
    }

    public CloudAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
