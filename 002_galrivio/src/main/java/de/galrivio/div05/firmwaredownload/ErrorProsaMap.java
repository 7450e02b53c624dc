/*
 * Turns the error codes and additional info of an ExeResponse into readable lines, looking up each
 * code's identifier and explanation in ErrorDescriptionMap. Instances hold no state, and one
 * static instance is created on demand by getInstance.
 */
package de.galrivio.div05.firmwaredownload;

import de.galrivio.deployment.abstraction.pl05.ErrorDescriptionMap;

/**
 * Maps the error codes of an ExeResponse to readable text (prose). The codes are those of the
 * download manager and its interface; their texts come from the shared ErrorDescriptionMap.
 * One instance is created at program start and used by every error dialog and error log.
 */
public class ErrorProsaMap
{
	private static ErrorProsaMap _instance = null;

	private ErrorProsaMap()
	{
	}

	public static void createInstance()
	{
		// Each call replaces the current instance with a new one.
		_instance = new ErrorProsaMap();
	}

	/**
	 * Creates the instance on first use, so a caller that runs before createInstance still gets
	 * one.
	 */
	public static ErrorProsaMap getInstance()
	{
		if (_instance == null)
		{
			createInstance();
		}
		return _instance;
	}

	/**
	 * One line per nonzero code of the response (manager error and/or device error, as chosen),
	 * e.g. "Manager error -7 (DLMAN_TIMEOUT_ERR): <explanation>", then the additional info if
	 * there is any. Codes without an entry read "<unknown>".
	 */
	public String getFullErrorDescription(ExeResponse response, boolean withManagerError, boolean withDeviceError)
	{
		StringBuffer text = new StringBuffer();
		// The two codes are checked separately, so a response that has only a device error yields
		// only the device line; with both flags false, only the additional info remains, or an
		// empty string.
		if (withManagerError && response.iManagerError != 0)
		{
			appendProsa(text, "Manager error ", response.iManagerError);
		}
		if (withDeviceError && response.iDeviceError != 0)
		{
			appendProsa(text, "Device error ", response.iDeviceError);
		}
		// The additional info is added whatever the two flags are, as a line of its own.
		if (response.sAdditionalInfo != null && response.sAdditionalInfo.length() > 0)
		{
			text.append(response.sAdditionalInfo).append("\n");
		}
		return text.toString();
	}

	private static void appendProsa(StringBuffer text, String kind, int code)
	{
		// Both lookups use ErrorDescriptionMap's device-error methods, for manager codes as well
		// as device codes.
		text.append(kind).append(code)
			.append(" (").append(ErrorDescriptionMap.getIdentifierForDeviceError(code)).append("): ")
			.append(ErrorDescriptionMap.getExplanationForDeviceError(code)).append("\n");
	}
}
