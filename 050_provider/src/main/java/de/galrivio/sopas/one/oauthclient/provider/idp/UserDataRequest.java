/*
 * Builds an HTTP GET request to a userinfo URL that carries an access token, and passes the
 * transport, the JSON mapper and UserDataResponse as the target class to the HttpRequest base.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.oauthclient.api.IAccessToken;

import java.net.URL;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;

class UserDataRequest extends HttpRequest<UserDataResponse>
{
    private final URL m_userinfoEndpointUrl;
    private final IAccessToken m_accessToken;

    public UserDataRequest(OkHttpClient httpTransport,
                           ObjectMapper jsonMapper,
                           URL userInfoUrl,
                           IAccessToken accessToken)
    {
        super(httpTransport, jsonMapper, UserDataResponse.class);

        // Both arguments are checked here, so a null fails with NullPointerException at
        // construction rather than later when the request is built.
        m_userinfoEndpointUrl = Objects.requireNonNull(userInfoUrl, "userInfoUrl must not be null");
        m_accessToken = Objects.requireNonNull(accessToken, "accessToken must not be null");
    }

    @Override
    protected Request createRequest()
    {
        // The header value is getToken() as is, which for a bearer token already includes the
        // Bearer prefix.
        return new Request.Builder().url(m_userinfoEndpointUrl)
                                    .addHeader("Authorization", m_accessToken.getToken())
                                    .build();
    }
}
