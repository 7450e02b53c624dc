package de.galrivio.sopas.one.cloudservices.http.interceptor;

/**
 * An {@link Interceptor} to add an API key to the headers of {@link Request}s.
 */
public class ApiKeyInterceptor extends AddHeaderInterceptor {

	/**
	 * The HTTP header name for the API key.
	 */
	public static final String API_KEY_HEADER_NAME = "x-api-key";

	/**
	 * Creates a new {@link ApiKeyInterceptor} passing the given API key to the header of every request.
	 * @param apiKey The API key to add to the header of every request.
	 */
	public ApiKeyInterceptor(String apiKey) {
		// A null or blank key passes the constructor check but means the header is never added.
		super(API_KEY_HEADER_NAME, apiKey);
	}

}
