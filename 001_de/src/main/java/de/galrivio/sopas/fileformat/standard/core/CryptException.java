/*
 * Checked exception for encryption and decryption failures, built from a message, a cause, or
 * both, all passed straight to Exception.
 */
package de.galrivio.sopas.fileformat.standard.core;

/**
 * Thrown when a document cannot be encrypted or decrypted.
 */
public class CryptException extends Exception {

	public CryptException(String message) {
		super(message);
	}

	public CryptException(Throwable cause) {
		super(cause);
	}

	public CryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
