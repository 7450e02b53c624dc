/*
 * Holds the tokens and user data from one authorization and keeps the access token usable.
 * getAccessToken checks expiry and, when allowed, refreshes through the identity provider;
 * otherwise it clears token state. One ReentrantLock guards the fields. The private setters lock
 * again, which works because the lock is reentrant when they run under an outer hold. Expiry is
 * set to 95% of the lifetime the server reports. invalidate asks the provider to log out with the
 * ID token, then clears all tokens, while user data stays as given at construction.
 */
package de.galrivio.sopas.one.oauthclient.provider;

import de.galrivio.sopas.one.oauthclient.api.HttpResponseException;
import de.galrivio.sopas.one.oauthclient.api.IAccessToken;
import de.galrivio.sopas.one.oauthclient.api.ICredential;
import de.galrivio.sopas.one.oauthclient.api.IUserData;
import de.galrivio.sopas.one.oauthclient.provider.idp.IIdentityProvider;
import de.galrivio.sopas.one.oauthclient.provider.idp.TokenResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

class Credential implements ICredential
{
  
  private static final Logger LOG = Logger.getLogger(Credential.class.getName());
  
  /**
   * Reentrant so that the setters, called while getAccessToken, refreshToken or
   * setFromTokenResponse already hold it, can lock again without deadlocking.
   */
  private final Lock m_lock;
  /**
   * Null when built with the two-argument constructor. In that case refreshToken always returns
   * false and invalidate skips the logout call.
   */
  private final IIdentityProvider m_identityProvider;
  
  private IAccessToken m_accessToken;
  private String       m_refreshToken;
  private String       m_idToken;
  /**
   * Null means no known expiry, which hasExpired treats as expired.
   */
  private Instant      m_expirationInstant;
  private IUserData    m_userData;

  public Credential(final TokenResponse tokenResponse, final IUserData userData)
  {
    this(tokenResponse, userData, null);
  }

  public Credential(final TokenResponse tokenResponse, final IUserData userData, final IIdentityProvider identityProvider)
  {
    m_lock = new ReentrantLock();
    
    m_userData = Objects.requireNonNull(userData, "userData must not be null");
    // Runs before m_identityProvider is assigned; it only reads the response, so the order is
    // harmless.
    setFromTokenResponse(Objects.requireNonNull(tokenResponse, "tokenResponse must not be null"));
    
    m_identityProvider = identityProvider;
  }
  
  @Override
  public IAccessToken getAccessToken()
  {
    return getAccessToken(true);
  }
  
  @Override
  public IAccessToken getAccessToken(boolean autoRefresh)
  {
    m_lock.lock();
    try
    {
      // With expires_in of 1, setFromTokenResponse stores a null expiry (1 × 0.95 truncates to 0),
      // so every call lands here and attempts a refresh.
      if(m_accessToken == null || hasExpired())
      {
        LOG.log(Level.FINE, "Access token has been expired.");
        if(autoRefresh)
        {
          LOG.log(Level.FINE, "Try to refresh access token.");
          try
          {
            // A false result leaves the old token state untouched, so the current, possibly
            // expired, access token is still returned. This happens with no provider or refresh
            // token, a null response, or a non-4xx HTTP error.
            if(refreshToken())
            {
              LOG.log(Level.FINE, "Token successfully refreshed.");
            }
          }
          catch(final IOException e)
          {
            LOG.log(Level.WARNING, "Failed to refresh access token: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to refresh access token.", e);
            // Any IOException, including a rethrown 4xx, clears the access token, ID token and
            // expiry. The refresh token is kept for a later attempt.
            setAccessToken(null);
            setIdToken(null);
            setExpirationTime(null);
          }
        }
        else
        {
          LOG.log(Level.INFO, "Access token has been expired and autoRefresh is off. Clearing access token and expiration time.");
          setAccessToken(null);
          setIdToken(null);
          setExpirationTime(null);
        }
      }
      return m_accessToken;
    }
    finally
    {
      m_lock.unlock();
    }
  }
 
  public boolean hasExpired()
  {
    m_lock.lock();
    try
    {
      // Strictly after: a token whose expiry instant equals now still counts as valid.
      return m_expirationInstant == null || Instant.now().isAfter(m_expirationInstant);
    }
    finally
    {
      m_lock.unlock();
    }
  }

  private void setAccessToken(final IAccessToken token)
  {
    m_lock.lock();
    try
    {
      m_accessToken = token;
    }
    finally
    {
    	m_lock.unlock();
    }
  }
  
  private void setIdToken(final String idToken)
  {
    m_lock.lock();
    try
    {
      m_idToken = idToken;
    }
    finally
    {
      m_lock.unlock();
    }
  }

  public LocalTime getExpirationTime()
  {
    m_lock.lock();
    try
    {
      // Derived from the instant, so it is the local time of day at which the token expires.
      return m_expirationInstant == null ? null : LocalTime.ofInstant(m_expirationInstant, ZoneId.systemDefault());
    }
    finally
    {
    	m_lock.unlock();
    }
  }

  private void setExpirationTime(final Instant time)
  {
    m_lock.lock();
    try
    {
      m_expirationInstant = time;
    }
    finally
    {
      m_lock.unlock();
    }
  }
  
  @Override
  public String getRefreshToken()
  {
    m_lock.lock();
    try
    {
      return m_refreshToken;
    }
    finally
    {
      m_lock.unlock();
    }
  }
  
  private void setRefreshToken(final String token)
  {
    m_lock.lock();
    try
    {
      m_refreshToken = token;
    }
    finally
    {
      m_lock.unlock();
    }
  }
  
  @Override
  public boolean refreshToken() throws IOException
  {
    // The lock is held across the network call, so other threads calling any getter wait until the
    // refresh ends.
    m_lock.lock();
    if (m_identityProvider != null && m_refreshToken != null)
    {
      try
      {
        final TokenResponse l_tokenResponse = m_identityProvider.requestAccessToken(m_refreshToken);
        // A null response is treated as a failed refresh, and state is left unchanged.
        if (l_tokenResponse == null)
        {
          return false;
        }

        setFromTokenResponse(l_tokenResponse);
        return true;
      }
      catch (final HttpResponseException e)
      {
        LOG.log(Level.WARNING, "Failed to refresh token: " + e.getMessage());
        LOG.log(Level.FINE, "Failed to refresh token.", e);
        // Only statuses 400 to 499 clear the tokens and rethrow. For example, 401 clears and
        // throws, while 503 is logged and returns false with the state kept.
        if (HttpURLConnection.HTTP_BAD_REQUEST <= e.getStatusCode() && e.getStatusCode() < HttpURLConnection.HTTP_INTERNAL_ERROR)
        {
          setAccessToken(null);
          setIdToken(null);
          setExpirationTime(null);
          throw e;
        }
      }
      finally
      {
        // Releases the lock on every exit from the try, including the return and the rethrow. The
        // else branch sits outside this try, so it unlocks on its own.
        m_lock.unlock();
      }
    }
    else
    {
      LOG.log(Level.INFO, "Unable to refresh token. No refreshToken available.");
      m_lock.unlock();
    }

    return false;
  }

  private void setFromTokenResponse(final TokenResponse tokenResponse)
  {
    Objects.requireNonNull(tokenResponse, "TokenResponse is null.");

    m_lock.lock();
    try
    {
      setAccessToken(tokenResponse.getAccessToken());
      // A response without a refresh token keeps the previous one, so a later refresh can still
      // use it.
      if (tokenResponse.getRefreshToken() != null)
      {
        setRefreshToken(tokenResponse.getRefreshToken());
      }
      setIdToken(tokenResponse.getIdToken());

      // Example: expires_in 3600 gives 3420 seconds, so the token counts as expired 180 seconds
      // early. A result of zero or less stores null, meaning already expired.
      int l_secondstoAdd = (int) (tokenResponse.getExpiresIn() * .95d); // Refresh token within the last 5% of its
                                                                        // lifetime
      setExpirationTime(l_secondstoAdd > 0 ? Instant.now().plusSeconds(l_secondstoAdd) : null);
    }
    finally
    {
      m_lock.unlock();
    }
  }

  @Override
  public IUserData getUserData()
  {
    m_lock.lock();
    try
    {
      return m_userData;
    }
    finally
    {
      m_lock.unlock();
    }
  }

  @Override
  public void invalidate()
  {
    try
    {
      // Logout is only requested when both a provider and an ID token are present; otherwise only
      // the local clearing runs.
      if (m_identityProvider != null && m_idToken != null)
      {
        m_identityProvider.requestLogout(m_idToken);
      }
    }
    catch (final HttpResponseException e)
    {
      LOG.log(Level.WARNING, "Failed to request logout. Identity provider returned " + e.getStatusCode());
      LOG.log(Level.FINE, "Failed to request logout.", e);
    }
    catch (final IOException e)
    {
      LOG.log(Level.WARNING, "Failed to request logout: " + e.getMessage());
      LOG.log(Level.FINE, "Failed to request logout.", e);
    }
    finally
    {
      // Runs whatever the logout outcome, clearing all four token fields. User data is not
      // cleared.
      setAccessToken(null);
      setIdToken(null);
      setExpirationTime(null);
      setRefreshToken(null);
    }
  }

}
