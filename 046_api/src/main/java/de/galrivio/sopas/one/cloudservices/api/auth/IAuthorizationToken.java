package de.galrivio.sopas.one.cloudservices.api.auth;

/**
 * Obtained through IAuthorizationTokenProvider, which wraps it in an Optional.
 */
public interface IAuthorizationToken
{
    /**
     * @return the access token string that was retrieved from the authorization service
     */
    String getAccessToken();
}
