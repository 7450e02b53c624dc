/*
 * Checked failure thrown by command handlers; SetiProtocol catches it and replies with status -1
 * and the exception's message.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

class SetiCommandExeption extends Exception {

	private static final long serialVersionUID = -1183178684596308261L;

	public SetiCommandExeption() {
	}

	public SetiCommandExeption(String message, Throwable cause) {
		super(message, cause);
	}

	public SetiCommandExeption(String message) {
		super(message);
	}

	public SetiCommandExeption(Throwable cause) {
		super(cause);
	}

}
