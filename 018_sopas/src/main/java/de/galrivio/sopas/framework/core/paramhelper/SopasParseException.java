package de.galrivio.sopas.framework.core.paramhelper;

import java.text.ParseException;

/**
 * SopasParseException class is an implementation of a checked exception.
 * This class is mainly used if a String, which may be connected with any
 * SOPAS parameter, cannot be parsed into the correct format of this parameter.
 * 
 * 
 */
public class SopasParseException extends ParseException
{

	/**
	 * Creates a new instance of <code>SopasParseException</code> without detail
	 * message.
	 */
	public SopasParseException()
	{
		// ParseException requires an error offset; -1 marks the position as unknown.
		super(null, -1);
	}


	/**
	 * Constructs an instance of <code>SopasParseException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public SopasParseException(String msg)
	{
		super(msg, -1);
	}

	/**
	 * Constructs an instance with a detail message and a cause.
	 * 
	 * @param msg the detail message.
	 * @param cause The original Exception.
	 */
	public SopasParseException(String msg, Throwable cause)
	{
		super(msg, -1);
		// ParseException has no constructor that takes a cause, so it is set here. initCause works
		// only once, so the cause cannot be replaced afterwards.
		super.initCause(cause);
	}


	/**
	 * Constructs an instance with a cause and no detail message.
	 *
	 * @param cause The original Exception.
	 */
	public SopasParseException(Throwable cause)
	{
		super((String) null, -1);
		super.initCause(cause);
	}
}
