/*
 * Turns HTTP error responses that carry a JSON body into exceptions inside the OkHttp interceptor
 * chain. Such responses (status 400 or above, except 420) are buffered, logged with the request
 * method and URL, and thrown as a retrofit2 HttpException that holds the same body. Other
 * responses pass through unchanged, and transport failures are logged and rethrown.
 */
package de.galrivio.sopas.one.cloudservices.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.HttpException;

public class ErrorHandler implements Interceptor {
	private static final Logger LOG = Logger.getLogger(ErrorHandler.class.getName());

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Response intercept(Chain chain) throws IOException {
		Response l_response;
		try {
			l_response = chain.proceed(chain.request());
		} catch (Exception e) {
			LOG.log(Level.FINEST, "Exception while connecting: " + e.getClass().getName() + ": " + e.getMessage());
			LOG.log(Level.FINEST, "Exception while proceeding request.", e);
			// Precise rethrow keeps this within the declared IOException.
			throw e;
		}
		// Inspect response for JSON error bodies
		ResponseBody l_responseBody = l_response.body();
		int l_code = l_response.code();
		if (l_code >= 400
				&& l_code != 420 // FIXME: remove dependency to server specific response code
				&& l_responseBody != null
				&& l_responseBody.contentType() != null
				&& l_responseBody.contentType().subtype() != null
				&& l_responseBody.contentType().subtype().toLowerCase().equals("json")) {
			BufferedSource source = l_responseBody.source();
			source.request(Long.MAX_VALUE);
			Buffer buffer = source.buffer();
			// Reading a clone of the buffered bytes leaves the original body unconsumed for the
			// HttpException below.
			String responseBodyString = buffer.clone().readString(StandardCharsets.UTF_8);

			LOG.finest("Server returned: [" + l_code + "] " + responseBodyString + " (from: " + chain.request().method() + " " + chain.request().url().toString() + ")");

			throw new HttpException(retrofit2.Response.error(l_code, l_response.body()));
		}
		return l_response;
	}
}
