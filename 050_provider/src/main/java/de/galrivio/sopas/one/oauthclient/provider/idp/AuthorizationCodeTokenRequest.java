/*
 * Builds the form POST that exchanges an authorization code for tokens at the token endpoint;
 * HttpRequest.execute sends it and maps the JSON reply to TokenResponse. The client id and secret
 * travel in the form body together with the code, scopes and redirect URI.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.oauthclient.api.ClientAuthentication;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

class AuthorizationCodeTokenRequest extends HttpRequest<TokenResponse>
{

  /**
   * Read once, when the class loads, from a system property with a fixed fallback; changing the
   * property later has no effect.
   */
  private static final String REDIRECT_URL = System.getProperty("sopaset.cloud.redirect.url", "https://example.org");

  private final AuthorizationCode   m_authorizationCode;
  private final ClientAuthentication  m_clientAuthentication;

  private final List<String>        m_scopes;
  private final URL                 m_targetUrl;

  public AuthorizationCodeTokenRequest(final OkHttpClient httpTransport, final ObjectMapper jsonMapper,
      final URL targetUrl, final ClientAuthentication clientAuthentication, final List<String> scopes,
      final AuthorizationCode authorizationCode)
  {
    super(httpTransport, jsonMapper, TokenResponse.class);
    this.m_targetUrl = Objects.requireNonNull(targetUrl, "targetUrl must not be null");
    this.m_clientAuthentication = Objects.requireNonNull(clientAuthentication, "clientAuthenthication must not be null");
    // Null scopes become an empty list, so the scope field is then sent as an empty string.
    this.m_scopes = Optional.ofNullable(scopes).orElse(Collections.emptyList());
    this.m_authorizationCode = Objects.requireNonNull(authorizationCode, "authorizationCode must not be null");
  }

  @Override
  protected Request createRequest()
  {
    // FormBody URL-encodes the fields. Scopes are joined with single spaces, e.g.
    // ["openid","profile"] gives "openid profile". redirect_uri is always REDIRECT_URL, the same
    // setting the login dialog sends.
    final RequestBody l_tokenRequestBody = new FormBody.Builder().add("grant_type", "authorization_code")
        .add("client_id", m_clientAuthentication.getClientId())
        .add("client_secret", m_clientAuthentication.getClientSecret())
        .add("scope", String.join(" ", m_scopes)).add("redirect_uri", REDIRECT_URL)
        .add("code", m_authorizationCode.getCode()).build();
    // POSTs to the token URL given by the caller, which IdentityProvider takes directly from the
    // flow.
    return new Request.Builder().url(m_targetUrl).post(l_tokenRequestBody).build();
  }

}
