/*
 * Checked IOException subtype that getNetmask throws when no local interface owns the given
 * address; it only carries a message.
 */
package de.galrivio.sopas.utils;

import java.io.IOException;

/**
 * Throw when no netmask is associated with a given inet address.
 * 
 */
public class NoNetmaskException extends IOException {

	/**
	 * Called to construct the exception
	 * 
	 * @param message : the details message
	 */
	public NoNetmaskException(final String message) {
		super(message);
	}

}
