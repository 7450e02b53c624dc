package de.galrivio.sopas.one.oauthclient.api;

/**
 * Pairs the raw token string with its type, e.g. "Bearer".
 */
public interface IAccessToken {

    /**
     * Returns access token string.
     * @return token
     */
    String getToken();

    /**
     * Returns access token type string, e.g. "Bearer".
     * @return type String
     */
    String getType();

}
