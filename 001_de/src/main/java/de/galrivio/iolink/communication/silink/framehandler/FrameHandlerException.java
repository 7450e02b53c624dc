/*
 * Checked error for frame handler operations; its constructors are package-private, so only
 * classes in this package can create it.
 */
package de.galrivio.iolink.communication.silink.framehandler;

public class FrameHandlerException extends Exception {
	private static final long serialVersionUID = 7093564590534243289L;

	FrameHandlerException() {
		super();
	}

	FrameHandlerException(String msg) {
		super(msg);
	}

	FrameHandlerException(String msg, Throwable cause) {
		super(msg, cause);
	}

	FrameHandlerException(Throwable cause) {
		super(cause);
	}
}
