/*
 * Stores an access token string with an optional type label, and returns the token unchanged from
 * both getToken() and toString().
 */
package de.galrivio.sopas.one.oauthclient.provider.token;

import de.galrivio.sopas.one.oauthclient.api.IAccessToken;

import java.util.Objects;

class AccessToken implements IAccessToken
{
    private final String m_token;
    private final String m_type;

    public AccessToken(String token)
    {
        // A token built without a type gets an empty type rather than null.
        this(token, "");
    }

    public AccessToken(String token, String type)
    {
        // A null token throws here, but the type is not checked.
        m_token = Objects.requireNonNull(token, "Token is null.");
        m_type = type;
    }

    @Override
    public String getToken()
    {
        return m_token;
    }

    public String getType()
    {
        return m_type;
    }

    @Override
    public String toString()
    {
        return m_token;
    }
}
