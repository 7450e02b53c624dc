/*
 * Prepends Bearer and a space to the raw token and sets Bearer as the type.
 */
package de.galrivio.sopas.one.oauthclient.provider.token;

class BearerToken extends AccessToken
{
    public BearerToken(String token)
    {
        super(String.format("Bearer %s", token), "Bearer");
    }
}
