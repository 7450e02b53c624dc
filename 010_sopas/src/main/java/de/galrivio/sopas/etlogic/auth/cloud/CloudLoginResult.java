/*
 * Immutable outcome of a cloud login: a success flag plus an optional cause. The constructor is
 * private, so instances come only from the static factories. Success carries a null throwable, and
 * every error variant carries whatever throwable was passed in, which may be null.
 */
package de.galrivio.sopas.etlogic.auth.cloud;

class CloudLoginResult implements ICloudLoginResult
{
    private final boolean m_success;
    private final Throwable m_throwable;

    private CloudLoginResult(boolean success, Throwable t)
    {
        m_success = success;
        m_throwable = t;
    }

    @Override
    public boolean isSuccessful()
    {
        return m_success;
    }

    @Override
    public Throwable getThrowable()
    {
        return m_throwable;
    }

    public static ICloudLoginResult success()
    {
        return new CloudLoginResult(true, null);
    }

    public static ICloudLoginResult error()
    {
        return error(null);
    }

    public static ICloudLoginResult error(Throwable t)
    {
        return new CloudLoginResult(false, t);
    }

    public static ICloudLoginResult invalidUserCredentialsError(Throwable t)
    {
        return error(t);
    }
}
