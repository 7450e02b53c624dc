package de.galrivio.sopas.one.cloudservices.provider;

import de.galrivio.sopas.one.cloudservices.api.error.CloudAccessException;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;

/**
 * A factory to create different types of {@link CloudException}s depending on given (HTTP) status codes and other error information.
 *
 */
public class CloudExceptionFactory {
	
	/**
	 * Hidden constructor to avoid instances.
	 */
	private CloudExceptionFactory() { }
	
	/**
	 * Creates a {@link CloudException} based on the given http status code.
	 * Note: That this method only predicts the exception type based on the status code, for a more detailed message use {@link #fromHttpStatusCode(String, int)}.
	 * @param code An http status code to create a {@link CloudException} for.
	 * @return Returns a {@link CloudException} depending on the given http status code.
	 */
	public static CloudException fromHttpStatusCode(int code) {
		return fromHttpStatusCode(null, code);
	}
	
	/**
	 * Creates a {@link CloudException} based on the given http status code. To provide some more information the given message is used as an additional information.
	 * Note: That this method only predicts the exception type based on the status code.
	 * @param message A message describing the cause for this exception.
	 * @param code A http status code to create the {@link CloudException} for.
	 * @return Returns a {@link CloudException} depending on the given http status code.
	 */
	public static CloudException fromHttpStatusCode(String message, int code) {
		// Builds "<message> <text> (<code>)". For example, if the bundle holds text T for 404 and
		// the message is "Failed", the result is "Failed T (404)". With no bundle entry it is
		// "Failed 404". With a null or empty message only the status part remains.
		String l_code = String.valueOf(code);
		String l_httpMessage = HttpStatusCodeTranslator.getTextForStatusCode(code);
		String l_httpErrorMessage = l_httpMessage != null 
				? String.format(l_httpMessage + " (%s)", l_code)
				: l_code;
		String l_message = message != null && !message.isEmpty()
				? String.format("%s %s", message, l_httpErrorMessage)
				: l_httpErrorMessage;
		// Only 401 maps to CloudAccessException. Every other code, including 403 and 5xx, gives a
		// plain CloudException with no cause.
		if (code == 401)
			return new CloudAccessException(l_message);
		else 
			return create(l_message, null);
	}
	
	/**
	 * Creates a general {@link CloudException} containing the given error message.
	 * @param message An error message describing the cause of this exception.
	 * @return Returns a general {@link CloudException}.
	 */
	public static CloudException fromMessage(String message) {
		return create(message, null);
	}

	/**
	 * Creates a {@link CloudException} from the given {@link Throwable}.
	 * @param t The throwable which causes the return exception.
	 * @return Returns a {@link CloudException} caused by the given {@link Throwable}.
	 */
	public static CloudException fromThrowable(Throwable t) {
		// The message is empty, so the wrapped throwable is the only description of the failure.
		return create("", t);
	}
	
	/**
	 * Creates a {@link CloudException} describing the given cause and containing the given {@link Throwable} as inner/embedded exception.
	 * @param message An error message describing the cause for this exception.
	 * @param t The {@link Throwable} which caused this exception.
	 * @return Returns a {@link CloudException}.
	 */
	public static CloudException create(String message, Throwable t) {
		return new CloudException(message, t);
	}
}
