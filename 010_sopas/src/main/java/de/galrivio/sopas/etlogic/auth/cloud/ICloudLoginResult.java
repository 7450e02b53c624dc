/*
 * Outcome of a login attempt: a success flag and an optional failure cause.
 */
package de.galrivio.sopas.etlogic.auth.cloud;

public interface ICloudLoginResult
{
    boolean isSuccessful();

    Throwable getThrowable();
}
