package de.galrivio.sopas.one.cloudservices.http.interceptor;

import java.io.IOException;
import java.util.Objects;
import java.util.function.Supplier;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * An {@link Interceptor} which adds an HTTP header to all {@link Request}s.
 */
public class AddHeaderInterceptor implements Interceptor {

	/**
	 * The name of the header to add.
	 */
	private final String m_name;
	/**
	 * The value of the header to add. The value is requested for every request to add, whereby the value is only added if it is not empty.
	 */
	private final Supplier<String> m_value;

	/**
	 * Creates a new {@link AddHeaderInterceptor} which adds a header with the given name and the given value to every {@link Request}.
	 * @param name The name of the header to add.
	 * @param value The value of the header to add.
	 */
	public AddHeaderInterceptor(String name, String value) {
		this(name, () -> value);
	}

	/**
	 * Creates a new {@link AddHeaderInterceptor} which adds a header with the given name and the given supplier to every {@link Request}.
	 * The value of the header to add. The value is requested for every request to add, whereby the value is only added if it is not empty.
	 * @param name The name of the header to add.
	 * @param value The provider for the value of the header to add.
	 */
	public AddHeaderInterceptor(String name, Supplier<String> value) {
		// Both arguments are checked here, so the header name and supplier are never null during
		// intercept.
		m_name = Objects.requireNonNull(name, "name must not be null");
		m_value = Objects.requireNonNull(value, "value must not be null");
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		// The supplier is asked again for every request, so a changing value such as a refreshed
		// token is picked up each time.
		String l_value = m_value.get();
		// A null, empty or whitespace-only value sends the request on unchanged, with no header
		// added.
		if (l_value == null || l_value.trim().isEmpty()) {
			return chain.proceed(chain.request());
		}
		// addHeader appends, so a header of the same name already on the request is kept alongside
		// the new one.
		return chain.proceed(chain.request().newBuilder()
				.addHeader(m_name, l_value)
				.build());
	}
}
