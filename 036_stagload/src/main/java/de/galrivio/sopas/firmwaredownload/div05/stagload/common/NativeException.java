package de.galrivio.sopas.firmwaredownload.div05.stagload.common;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.div05.stagload.resources.Res;

/**
 * An exception thrown by the native part.
 *
 */
public class NativeException extends FirmwareDownloadException
{
	/**
	 * CTOR.
	 */
	public NativeException()
	{
		// Without a cause, the message comes from the catalog entry for a caught native exception.
		super(Res.getText("ERR_NATIVE_EXCEPTION_CAUGHT")); //$NON-NLS-1$
	}

	/**
	 * CTOR.
	 * @param wrappedException the exception to wrap.
	 */
	public NativeException(Throwable wrappedException)
	{
		super(wrappedException);
	}

	/**
	 * CTOR.
	 * @param msgCode the message code for the message catalog.
	 */
	public NativeException(String msgCode)
	{
		// The argument is a catalog key and is translated here.
		super(Res.getText(msgCode));
	}

	/**
	 * CTOR.
	 * @param msgCode The message.
	 * @param wrappedException The wrapped exception.
	 */
	public NativeException(String msgCode, Throwable wrappedException)
	{
		// Unlike the single-string constructor, the message is passed on as is and not looked up
		// in the catalog.
		super(msgCode, wrappedException);
	}

}
