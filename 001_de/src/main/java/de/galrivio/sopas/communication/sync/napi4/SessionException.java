package de.galrivio.sopas.communication.sync.napi4;

/**
 * Thrown to indicate that an exception occured during the communication with an Host application or a Colaservice DLL. The overall communication might be broken. All connections and
 * sessions should be called invalid.
 */
public final class SessionException extends Napi4Exception
{
	//////////////////////// CONSTRUCTORS /////////////////////////
	/**
	 * Constructs a session exception with no detail message.
	 */
	public SessionException()
	{
	}

	/**
	 * Constructs a session exception with the specified detail message.
	 * 
	 * @param message the detail message
	 */
	public SessionException(String message)
	{
		// The detail message is passed up to Napi4Exception. The no-argument constructor leaves it
		// without one.
		super(message);
	}
}
