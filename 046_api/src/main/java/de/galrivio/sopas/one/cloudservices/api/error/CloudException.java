/*
 * Checked exception for cloud operations; the message-only and cause-only constructors both funnel
 * into the message-and-cause form.
 */
package de.galrivio.sopas.one.cloudservices.api.error;

public class CloudException extends Exception
{
    private static final long serialVersionUID = 8667960216789042966L;

    public CloudException()
    {
    }

	public CloudException(String message) 
	{
		this(message, null);
	}

	public CloudException(Throwable cause)
	{
		// Passing "" makes getMessage return empty instead of the cause's toString, which
		// Exception(Throwable) would produce.
		this("", cause);
	}

	public CloudException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
