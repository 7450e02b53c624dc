/*
 * Immutable holder for the outcome of a cloud call: a result, an error, or both. Success is
 * decided by the error alone. So onSuccess and onError each run their handler only in their own
 * case and return this, which lets callers chain both.
 */
package de.galrivio.sopas.one.cloudservices.provider;

import de.galrivio.sopas.one.cloudservices.api.ICloudResponse;
import de.galrivio.sopas.one.cloudservices.api.error.ICloudError;

import java.util.Objects;
import java.util.function.Consumer;

public class CloudResponse<T> implements ICloudResponse<T> {
	
	private final T m_result;
	private final ICloudError m_error;

	public CloudResponse(T result) {
		this(result, null);
	}
	
	public CloudResponse(ICloudError error) {
		this(null, Objects.requireNonNull(error));
	}
	
	public CloudResponse(T result, ICloudError error) {
		m_result = result;
		m_error = error;
	}
	
	
	@Override
	public boolean isSuccessful() {
		// A response with a null result still counts as successful when no error is set.
		return m_error == null;
	}

	@Override
	public T getResult() {
		return m_result;
	}
	
	
	@Override
	public ICloudResponse<T> onSuccess(Consumer<T> resultHandler) {
		Objects.requireNonNull(resultHandler);
		if (this.isSuccessful())
			resultHandler.accept(this.getResult());
		return this;
	}
	
	
	@Override
	public ICloudError getError() {
		return m_error;
	}
	
	
	@Override
	public ICloudResponse<T> onError(Consumer<ICloudError> errorHandler) {
		Objects.requireNonNull(errorHandler);
		if (!this.isSuccessful())
			errorHandler.accept(m_error);
		return this;
	}
}
