/*
 * Describes the outcome of a cloud call through a success flag, a typed result, an error, and
 * handler methods that return a response for chaining.
 */
package de.galrivio.sopas.one.cloudservices.api;

import de.galrivio.sopas.one.cloudservices.api.error.ICloudError;

import java.util.function.Consumer;

public interface ICloudResponse<T>
{
    boolean isSuccessful();

    T getResult();

    ICloudError getError();

    ICloudResponse<T> onError(Consumer<ICloudError> errorHandler);

    ICloudResponse<T> onSuccess(Consumer<T> successHandler);
}
