/*
 * Talks to one flow's identity provider. The constructor derives the endpoints from the flow: the
 * token URL directly, and the user-info and logout URLs by appending a path to the base URL. It
 * also copies the scopes. Each method builds a one-shot request object with the shared client and
 * mapper, executes it, and returns the parsed result, or null for logout. Construction fails with
 * an exception if the base URL cannot be extended.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.sopas.one.oauthclient.api.ClientAuthentication;
import de.galrivio.sopas.one.oauthclient.api.IAccessToken;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;

class IdentityProvider implements IIdentityProvider
{
  /**
   * For making the HTTP transactions.
   */
  private final OkHttpClient m_httpClient;

  /**
   * For binding JSON data to Java objects.
   */
  private final ObjectMapper m_jsonMapper;

  private final ClientAuthentication m_clientAuthentication;
  private final List<String>    m_scopes;

  private final URL             m_tokenEndpointUrl;
  private final URL             m_userInfoEndpointUrl;
  private final URL             m_logoutEndpointUrl;

  public IdentityProvider(final OkHttpClient httpClient, final AuthorizationCodeFlow flow)
  {
    this.m_httpClient = Objects.requireNonNull(httpClient, "httpClient must not be null");
    Objects.requireNonNull(flow, "flow must not be null.");

    // One mapper per provider, shared by all of its requests.
    this.m_jsonMapper = new ObjectMapper();

    // Not null-checked here; a null token URL is only rejected when a token request is built.
    this.m_tokenEndpointUrl = flow.getTokenServerUrl();
    
    // Plain string concatenation: a base ending in "/auth" gives "/auth/userinfo", while a base
    // ending in "/" gives "//userinfo".
    this.m_userInfoEndpointUrl = newURL(flow.getIdentityProviderBaseUrl(), "/userinfo");
    this.m_logoutEndpointUrl = newURL(flow.getIdentityProviderBaseUrl(), "/logout");

    this.m_clientAuthentication = flow.getClientAuthentication();
    // Copies the scopes so later changes to the flow's list do not reach these requests; a null
    // list throws NullPointerException.
    this.m_scopes = new ArrayList<>(flow.getScopes());
  }

  @Override
  public TokenResponse requestAccessToken(final AuthorizationCode authorizationCode) throws IOException
  {
    Objects.requireNonNull(authorizationCode, "AuthorizationCode must not be null");

    return new AuthorizationCodeTokenRequest(m_httpClient, m_jsonMapper, m_tokenEndpointUrl, m_clientAuthentication, m_scopes,
        authorizationCode).execute();
  }

  @Override
  public TokenResponse requestAccessToken(final String refreshToken) throws IOException
  {
    Objects.requireNonNull(refreshToken, "RefreshToken is null.");

    return new RefreshTokenRequest(m_httpClient, m_jsonMapper, m_tokenEndpointUrl, m_clientAuthentication, refreshToken)
        .execute();
  }

  @Override
  public UserDataResponse requestUserInfo(final IAccessToken accessToken) throws IOException
  {
    Objects.requireNonNull(accessToken, "AccessToken is null.");

    return new UserDataRequest(m_httpClient, m_jsonMapper, m_userInfoEndpointUrl, accessToken).execute();
  }

  @Override
  public Void requestLogout(final String idToken) throws IOException
  {
    Objects.requireNonNull(idToken, "idToken must not be null");
    return new LogoutRequest(m_httpClient, m_jsonMapper, m_logoutEndpointUrl, idToken).execute();
  }

  private static URL newURL(final URL context, final String spec)
  {
    try
    {
      return new URL(context.toExternalForm() + spec);
    }
    catch (MalformedURLException e)
    {
      // Surfaces from the constructor, so newIdentityProvider fails for that flow.
      throw new IllegalArgumentException("Unable to create new URL", e);
    }
  }

}
