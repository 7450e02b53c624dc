/*
 * Maps a JSON token reply into an immutable object. Jackson calls the annotated constructor with
 * the reply's fields. The constructor turns the access token string and its token_type into an
 * IAccessToken through TokenFactory and stores the other values as given.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.oauthclient.api.IAccessToken;
import de.galrivio.sopas.one.oauthclient.provider.token.TokenFactory;

/**
 * Fields other than the seven named below are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse
{
    private final IAccessToken m_accessToken;
    private final long m_expiresIn;
    private final long m_refreshExpiresIn;
    private final String m_refreshToken;
    private final String m_scope;
    private final String m_idToken;

    /**
     * With required = true Jackson rejects a reply that lacks any of these fields instead of
     * passing a default, so an absent expires_in or refresh_expires_in does not silently become 0.
     */
    @JsonCreator
    public TokenResponse(@JsonProperty(value = "access_token", required = true) String accessToken,
                         @JsonProperty(value = "expires_in", required = true) long expiresIn,
                         @JsonProperty(value = "refresh_expires_in", required = true) long refreshExpiresIn,
                         @JsonProperty(value = "refresh_token", required = true) String refreshToken,
                         @JsonProperty(value = "scope", required = true) String scope,
                         @JsonProperty(value = "token_type", required = true) String tokenType,
                         @JsonProperty(value = "id_token", required = true) String idToken)
    {
        // token_type is not stored and only picks the token class. For example, access_token abc
        // with token_type bearer gives a token whose getToken() returns Bearer abc, while any
        // other type keeps abc unchanged.
        m_accessToken = TokenFactory.newAccessToken(accessToken, tokenType);
        m_expiresIn = expiresIn;
        m_refreshExpiresIn = refreshExpiresIn;
        m_refreshToken = refreshToken;
        m_scope = scope;
        m_idToken = idToken;
    }

    public IAccessToken getAccessToken()
    {
        return m_accessToken;
    }

    public long getExpiresIn()
    {
        return m_expiresIn;
    }

    public String getRefreshToken()
    {
        return m_refreshToken;
    }

    public long getRefreshExpiresIn()
    {
        return m_refreshExpiresIn;
    }

    public String getIdToken()
    {
        return m_idToken;
    }

    @Override
    public String toString()
    {
        // The access token is printed through its own toString, which returns the full token
        // string.
        return "AccessToken{" + "accessToken='" + m_accessToken + '\'' + ", expiresIn=" + m_expiresIn + ", refreshToken='" + m_refreshToken + '\'' + ", scope='" + m_scope + '}';
    }
}
