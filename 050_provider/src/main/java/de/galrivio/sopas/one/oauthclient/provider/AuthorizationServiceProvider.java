/*
 * Turns an authorization-code flow into a credential. It waits on the code supplier's future,
 * builds an identity provider for that flow from the factory, redeems the code for tokens, fetches
 * user info with the new access token, and wraps all three in a Credential. A null flow, null
 * supplier, null code, or a cancelled, interrupted or failed wait each log and yield an empty
 * Optional. IOExceptions from the token or user-info calls are not caught and reach the caller.
 * The constructors chain: the no-argument one builds a default OkHttpClient, which is wrapped in a
 * factory.
 */
package de.galrivio.sopas.one.oauthclient.provider;

import de.galrivio.sopas.one.oauthclient.api.IAuthorizationService;
import de.galrivio.sopas.one.oauthclient.api.ICredential;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;
import de.galrivio.sopas.one.oauthclient.api.flow.IAuthorizationCodeSupplier;
import de.galrivio.sopas.one.oauthclient.provider.idp.IIdentityProvider;
import de.galrivio.sopas.one.oauthclient.provider.idp.IdentityProviderFactory;
import de.galrivio.sopas.one.oauthclient.provider.idp.TokenResponse;
import de.galrivio.sopas.one.oauthclient.provider.idp.UserDataResponse;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

public class AuthorizationServiceProvider implements IAuthorizationService
{
  private static final Logger LOG = Logger.getLogger(AuthorizationServiceProvider.class.getName());

  /**
   * Creates a new identity provider for each authorize call, so endpoints, client authentication
   * and scopes always come from that call's flow.
   */
  private final IdentityProviderFactory m_identityProviderFactory;

  /**
   * Creates a new {@code AuthorizationServiceProvider} instance with a default <i>HttpClient</i>.
   */
  public AuthorizationServiceProvider()
  {
    // Builds an OkHttpClient with the library's default timeouts and connection pool.
    this(new OkHttpClient.Builder().build());
  }

  /**
   * Creates a new {@code AuthorizationServiceProvider} instance with the given {@code httpClient}.
   * 
   * @param httpClient
   *          The {@code HttpClient} which will be used for communication with the
   *          {@code AuthorizationServer}. Must not be {@code null}.
   */
  public AuthorizationServiceProvider(final OkHttpClient httpClient)
  {
    this(new IdentityProviderFactory(Objects.requireNonNull(httpClient, "httpClient must not be null")));
  }

  /**
   * All other constructors end here; a caller can also pass a factory directly.
   */
  public AuthorizationServiceProvider(IdentityProviderFactory identityProviderFactory)
  {
    m_identityProviderFactory = Objects.requireNonNull(identityProviderFactory,
        "identityProviderFactory must not be null");
  }

  /**
   * @see de.galrivio.sopas.one.oauthclient.api.IAuthorizationService#authorize(de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow,
   *      de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode)
   */
  @Override
  public Optional<ICredential> authorize(final AuthorizationCodeFlow flow,
      final AuthorizationCode authorizationCode) throws IOException
  {
    // Wraps the fixed code in an already-completed future and ignores the flow argument, so get()
    // in the supplier overload returns at once. A null code therefore logs and gives an empty
    // Optional.
    return authorize(flow, (f) ->
    {
      return CompletableFuture.completedFuture(authorizationCode);
    });
  }

  /**
   * @see de.galrivio.sopas.one.oauthclient.api.IAuthorizationService#authorize(de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow,
   *      de.galrivio.sopas.one.oauthclient.api.flow.IAuthorizationCodeSupplier)
   */
  @Override
  public Optional<ICredential> authorize(final AuthorizationCodeFlow flow,
      final IAuthorizationCodeSupplier codeSupplier) throws IOException
  {
    if (flow == null)
    {
      LOG.log(Level.WARNING, "Unable to perform authorization. AuthorizationCodeFlow is null.");
    }
    else if (codeSupplier == null)
    {
      LOG.log(Level.WARNING, "Unable to perform authorization. AuthorizationCodeSupplier is null.");
    }
    else
    {
      try
      {
        LOG.log(Level.FINE, "Waiting for authorization code.");
        // get() blocks the calling thread with no timeout until the supplier's future completes.
        final AuthorizationCode l_authorizationCode = codeSupplier.getAuthorizationCode(flow).get();

        if (l_authorizationCode != null)
        {
          LOG.log(Level.FINE, "Received authorization code.");
          
          // The Credential keeps this provider, so later refresh and logout calls use the same
          // endpoints and client authentication.
          final IIdentityProvider m_identityProviderAccess = m_identityProviderFactory.newIdentityProvider(flow);

          LOG.log(Level.FINE, "Redeem authorization code with access token.");
          final TokenResponse l_tokenResponse = m_identityProviderAccess.requestAccessToken(l_authorizationCode);
          LOG.log(Level.FINE, "Requesting userdata.");
          // Uses the access token from the response just received; a response without one makes
          // requestUserInfo throw NullPointerException.
          final UserDataResponse l_userDataResponse = m_identityProviderAccess
              .requestUserInfo(l_tokenResponse.getAccessToken());

          return Optional.of(new Credential(l_tokenResponse, l_userDataResponse, m_identityProviderAccess));
        }
        else
        {
          LOG.log(Level.FINE, "No Authorization code received!");
        }
      }
      catch (CancellationException | InterruptedException e)
      {
        LOG.log(Level.FINE, "AuthorizationCodeSupplier cancelled.");
        LOG.log(Level.FINEST, "", e);
      }
      catch (ExecutionException e)
      {
        // The supplier's own failure arrives wrapped here; only its message is logged at WARNING,
        // and the stack trace at FINE.
        LOG.log(Level.WARNING, "AuthorizationCodeSupplier completed exceptionally: " + e.getMessage());
        LOG.log(Level.FINE, "", e);
      }
    }

    // Every path except a successful redemption ends here.
    return Optional.empty();
  }

}
