/*
 * Builds the form POST that trades a stored refresh token for new tokens at the token endpoint;
 * execute maps the reply to TokenResponse. Unlike the code exchange, it sends no scope or
 * redirect_uri.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.oauthclient.api.ClientAuthentication;

import java.net.URL;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

class RefreshTokenRequest extends HttpRequest<TokenResponse>
{

  private final URL m_tokenServerUrl;
  private final ClientAuthentication m_clientAuthentication;

  private final String m_refreshToken;

  public RefreshTokenRequest(final OkHttpClient httpTransport, final ObjectMapper jsonMapper,
      final URL tokenServerUrl, final ClientAuthentication clientAuthentication, final String refreshToken)
  {
    super(httpTransport, jsonMapper, TokenResponse.class);

    this.m_tokenServerUrl = Objects.requireNonNull(tokenServerUrl, "TokenServerUrl is null.");
    this.m_clientAuthentication = Objects.requireNonNull(clientAuthentication, "ClientAuthentication is null.");
    this.m_refreshToken = Objects.requireNonNull(refreshToken, "RefreshToken is null.");

  }

  @Override
  protected Request createRequest()
  {
    // Credential keeps its previous refresh token when the reply omits a new one, so repeated
    // refreshes can keep sending the same value.
    final RequestBody l_tokenRequestBody = new FormBody.Builder().add("grant_type", "refresh_token")
        .add("client_id", m_clientAuthentication.getClientId())
        .add("client_secret", m_clientAuthentication.getClientSecret())
        .add("refresh_token", m_refreshToken).build();

    // The same token URL as the code exchange, so both grant types share one endpoint.
    return new Request.Builder().url(m_tokenServerUrl).post(l_tokenRequestBody).build();
  }

}
