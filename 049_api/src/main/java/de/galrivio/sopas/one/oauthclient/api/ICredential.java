package de.galrivio.sopas.one.oauthclient.api;

import java.io.IOException;

/**
 * Holds the token state of one authorization. A returned token may expire while it is in use, so
 * check hasExpired() after refreshToken() to see whether refreshing worked. After invalidate(), a
 * new authorization is required.
 */
public interface ICredential {

    /**
     * Returns current access token.
     * 
     * @return current access token
     */
    IAccessToken getAccessToken();

    /**
     * Returns current access token. Method {@link #hasExpired()}
     * indicates if the returned access token is still valid.
     * 
     * @param refresh if set to {@code true} access token may be refreshed
     * @return current access token which may also expire during processing !
     */
    IAccessToken getAccessToken(boolean refresh);

    /**
     * Checks if the current access token has expired.
     * @return {@code true} if token has expired, {@code false} otherwise
     */
    boolean hasExpired();

    /**
     * Refreshes the authorization by calling the 
     * token store with a refresh request. If the {@link #hasExpired()}
     * is still true after executing this method, the refresh was not
     * successful.
     * 
     * @return if the credentials / token were actually refreshed
     * @throws IOException in case of IO errors (e.g. network)
     */
    boolean refreshToken() throws IOException;

    /**
     * Returns the current refresh token.
     * 
     * @return current refresh token
     */
    String getRefreshToken();

    /**
     * Returns user information for the given credentials.
     * 
     * @return information of the authorized user
     */
    IUserData getUserData();

    /**
     * Revokes all token information from the storage.
     * This step requires reauthorization !
     */
    void invalidate();

}
