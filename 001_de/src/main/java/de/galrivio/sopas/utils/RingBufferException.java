/*
 * Unchecked exception offered only as the two shared instances UNDERRUN and OVERFLOW, since the
 * private constructor prevents new ones. Each stack trace is filled in when its instance is
 * created during class initialization, so a thrown instance shows that trace rather than the throw
 * site.
 */
package de.galrivio.sopas.utils;

/**
 * RingBufferException is a RuntimeException, so it does not have to be
 * declared in throws clauses. It cannot be instantiated from outside,
 * since it's only used for throwing overflow and underrun exceptions,
 * which are provided as shared instances.
 * 
 * 
 */
public class RingBufferException extends RuntimeException {


	private static final String MSG_OVERFLOW = "RingBuffer overflow";
	private static final String MSG_UNDERRUN = "RingBuffer underrun";
		
	/** Static declaration of the ring buffer underrun exception.*/
	public static final RingBufferException UNDERRUN = new RingBufferException(MSG_UNDERRUN);
	
	/** Static declaration of the ring buffer overflow exception.*/
	public static final RingBufferException OVERFLOW = new RingBufferException(MSG_OVERFLOW);

	
	/**
	 * Private constructor used for the shared instances.
	 * @param message the detail message
	 */
	private RingBufferException(final String message)
	{
		super(message);
	}
}
