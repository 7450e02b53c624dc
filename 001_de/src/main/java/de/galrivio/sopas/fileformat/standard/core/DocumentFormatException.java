/*
 * Checked exception for malformed documents. The constructors only pass message and cause to
 * Exception, so the thrower must supply the text key described in the class comment.
 */
package de.galrivio.sopas.fileformat.standard.core;

/**
 * Thrown when a project or device document has not the expected format
 * (too short, wrong checksum, wrong version, missing key). The message is
 * the text key of the fault, e.g. "TXT.FILE_CHECKSUM_ERROR".
 */
public class DocumentFormatException extends Exception {

	public DocumentFormatException() {
		super();
	}

	public DocumentFormatException(String message) {
		super(message);
	}

	public DocumentFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
