/*
 * Unchecked wrapper for SerializerException or DAException, so lazy accessors that don't declare
 * them can still report build failures. Both constructors reject a null cause.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;

public final class LazyNodeException extends RuntimeException {

	public LazyNodeException(SerializerException cause) {
	    super(check(cause));
    }

	public LazyNodeException(DAException cause) {
	    super(check(cause));
    }

	/**
	 * Runs inside the super(...) argument, so a null cause throws NullPointerException before the
	 * exception object is initialized.
	 */
	private static Exception check(Exception cause) {
		if (cause == null) {
			throw new NullPointerException("The cause must not be null!");
		}
		return cause;
	}

}
