package de.galrivio.sopas.et.rest.adapter.api.exceptions;

/**
 * Exception class fired when an authentication did fail.
 */
public class AuthenticationFailedException extends Exception
{
	/**
	 * Carries no message or code; the thrown type alone signals the rejection.
	 */
	private static final long serialVersionUID = -7353160550048449916L;
}
