package de.galrivio.sopas.one.cloudservices.http.interceptor;

import de.galrivio.sopas.one.cloudservices.api.auth.IAuthorizationTokenProvider;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Supplier;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An {@link Interceptor} adding the the current authorization token to a request.
 * Since it extends {@link AddHeaderInterceptor} it uses the header field name 'Authorization' followed by the current authorization token.
 * Requests which already carry AWS query parameter authentication are passed on unchanged.
 */
public class TokenInterceptor extends AddHeaderInterceptor {
	/**
	 * The header field name for the authorization header to add.
	 */
	private final static String AUTHORIZATION_HEADERFIELD_NAME = "Authorization";
	/**
	 * Only the presence of this parameter is checked. Its value and any other signing parameters
	 * are not inspected.
	 */
	private final static String AWS_AUTHENTICATING_ALGORITHM_QUERY_PARAMETER = "X-Amz-Algorithm";

	/**
	 * Creates a new {@link TokenInterceptor}.
	 * @param provider The {@link IAuthorizationTokenProvider} providing authorization tokens to add.
	 */
	public TokenInterceptor(IAuthorizationTokenProvider provider) {
		super(AUTHORIZATION_HEADERFIELD_NAME, newTokenSupplier(provider));
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		// A request that already carries query-parameter authentication is sent without an
		// Authorization header.
		if (this.containsAuthentication(chain.request())) {
			return chain.proceed(chain.request());
		}
		else
			return super.intercept(chain);
	}

	private boolean containsAuthentication(Request request) {
		// currently only authorization via query parameters is checked
		return hasAwsAuthenticatingQueryParameters(request);
	}

	private boolean hasAwsAuthenticatingQueryParameters(Request request) {
		// Returns false for a null request or URL, so such requests fall through to the normal
		// token handling.
		if (request != null && request.url() != null) {
			// TODO: Question: should we also check the amount/correctness of the other necesarry query parameters to be sure that the AWS authentication works?
			return request.url().queryParameter(AWS_AUTHENTICATING_ALGORITHM_QUERY_PARAMETER) != null;
		}
		return false;
	}

	/**
	 * Creates a new {@link Supplier} to provide the current authorization token via the given {@link IAuthorizationTokenProvider}.
	 * @param provider The {@link IAuthorizationTokenProvider} providing authorization tokens to add.
	 * @return Returns a new {@link Supplier} to supply the current authorization token.
	 */
	private static Supplier<String> newTokenSupplier(IAuthorizationTokenProvider provider) {
		Objects.requireNonNull(provider, "provider must not be null");
		// Evaluated once per request. If the provider has no token, it yields null, and
		// AddHeaderInterceptor then leaves the header out.
		return () -> {
			if (provider.get().isPresent())
				return provider.get().get().getAccessToken();
			else
				return null;
		};
	}
}
