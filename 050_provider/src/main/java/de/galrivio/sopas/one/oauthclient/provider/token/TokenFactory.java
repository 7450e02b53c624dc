/*
 * Picks the token class from the token type. bearer in any letter case gives a BearerToken, and
 * anything else, including null, gives a plain AccessToken.
 */
package de.galrivio.sopas.one.oauthclient.provider.token;

import de.galrivio.sopas.one.oauthclient.api.IAccessToken;

public class TokenFactory
{
    public static IAccessToken newAccessToken(String token, String tokenType)
    {
        if ("bearer".equalsIgnoreCase(tokenType))
        {
            return new BearerToken(token);
        }

        return new AccessToken(token);
    }
}
