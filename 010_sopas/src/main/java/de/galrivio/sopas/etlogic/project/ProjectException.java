package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Base class for all exceptions that can be thrown by a {@link Project}.
 * Provides a message that can be shown to the user via #getLocalizedMessage.
 */
public abstract class ProjectException  extends Exception  {
	/**
	 * Shared by all subclasses; the keys are looked up in the resources of ProjectException, not
	 * in those of the subclass.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver( ProjectException.class );

	protected ProjectException() {
		super();
	}

	protected ProjectException(final Throwable cause) {
		super(cause);
	}

	@Override
	public String getLocalizedMessage()
	{
		// The resource key is the class name with '$' turned into '.', so each nested exception
		// needs its own entry.
		return RES.getString( getClass().getName().replace( '$', '.' ) );
	}

	/**
	 * Exception thrown if a device is not reachable.
	 */
	public static class DeviceUnreachableException extends ProjectException {


		DeviceUnreachableException()  {
			super();

		}
	}

	/**
	 * Exception thrown if a device has no SICK device description assigned.
	 */
	public static class NoSddException extends ProjectException {

		NoSddException(){
			super();

		}
	}

	/**
	 * Exception thrown if there are problems parsing a SICK device description.
	 */
	public static class SddParsingException extends ProjectException {
		SddParsingException(final Throwable cause) {
			super( cause);

		}
	}
	/**
	 * Exception thrown if going online fails.
	 */
	public static class GoOnlineException extends ProjectException {

		private IETDevice m_device;

		public GoOnlineException( final Throwable cause) {
			super( cause);
		}

		public GoOnlineException(final IETDevice device, final Exception cause) {
			super( cause);
			m_device = device;
		}

		public IETDevice getDevice(){return m_device;}

	}

	/**
	 * Exception thrown if a device cannot be created.
	 */
	public static class DeviceCreationException extends ProjectException {

		DeviceCreationException( final Throwable cause) {
			super( cause);

		}


	}

	/**
	 * Exception thrown if the device already is part of the project.
	 */
	public static class DeviceExistsException extends ProjectException {

		public DeviceExistsException(){
			super();
		}

		@Override
		public String getLocalizedMessage()
		{
			return super.getLocalizedMessage();

		}
	}

	/**
	 * A Project instance supports only a limited number of devices.
	 * This exception signals that this number has been exceeded.
	 */
	public static class ProjectFullException extends ProjectException {
		ProjectFullException(){
			super();
		}

		@Override
		public String getLocalizedMessage()
		{
			// The message is formatted with the fixed argument 64 instead of using the plain key
			// lookup.
			return RES.getMessage(getClass().getName().replace( '$', '.' ), Integer.valueOf( 64 ));
		}
	}
}
