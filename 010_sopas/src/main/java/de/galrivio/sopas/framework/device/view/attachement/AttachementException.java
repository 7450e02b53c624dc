/*
 * Checked exception that AttachmentAdmin throws when copying stream data into a temporary
 * attachment file fails, with the IOException kept as its cause.
 */
package de.galrivio.sopas.framework.device.view.attachement;

public class AttachementException extends Exception {

	public AttachementException(){}

	public AttachementException( String message , Throwable cause ) {
		super( message, cause );
	}

	public AttachementException( String message ) {
		super( message );
	}

	public AttachementException( Throwable cause ) {
		super( cause );
	}


}
