package de.galrivio.sopas.utils;

/**
 * Any exception thrown by the class <tt>Assert</tt>. 
 * This indicates a wrongly assumed Assumption.
 *
 */
public class AssertException extends RuntimeException {
	
	/**
	 * Inits the exception with the given <tt>message</tt>.
	 * 
	 * @param message A message explaining the assertion failure.
	 */
	AssertException(String message) {
		// Package-private, so only classes of this package, such as Assert, create it.
		super(message);
	}
}
