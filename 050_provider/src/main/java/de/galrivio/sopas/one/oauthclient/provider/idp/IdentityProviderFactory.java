/*
 * Holds one OkHttpClient and passes it to a fresh IdentityProvider for each flow, so all providers
 * share its connection pool and settings.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;

import java.util.Objects;

import okhttp3.OkHttpClient;

public class IdentityProviderFactory
{
  private final OkHttpClient m_httpClient;
  
  public IdentityProviderFactory(final OkHttpClient httpClient)
  {
    this.m_httpClient = Objects.requireNonNull(httpClient, "httpClient must not be null");
  }
  
  public IIdentityProvider newIdentityProvider(final AuthorizationCodeFlow flow)
  {
    return new IdentityProvider(m_httpClient, flow);
  }
}
