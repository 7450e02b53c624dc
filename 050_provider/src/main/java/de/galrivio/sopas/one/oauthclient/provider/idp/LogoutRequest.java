/*
 * Builds a GET to the logout endpoint with the ID token as the id_token_hint query parameter.
 * Because it is typed Void, execute skips the body and returns null.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

class LogoutRequest extends HttpRequest<Void>
{

  private final URL m_baseUrl;
  private final String m_idToken;

  public LogoutRequest(final OkHttpClient httpClient, final ObjectMapper jsonMapper, final URL baseUrl, final String idToken)
  {
    super(httpClient, jsonMapper, Void.class);
    this.m_baseUrl = Objects.requireNonNull(baseUrl, "baseUrl must not be null");
    this.m_idToken = Objects.requireNonNull(idToken, "idToken must not be null");
  }

  @Override
  protected Request createRequest()
  {
    // HttpUrl.parse returns null for URLs that are not http or https, which makes newBuilder throw
    // NullPointerException here.
    return new Request.Builder()
        .url(HttpUrl.parse(m_baseUrl.toExternalForm()).newBuilder().addQueryParameter("id_token_hint", m_idToken).build())
        .build();
  }

}
