/*
 * Keeps the signed-in cloud user's OAuth credential and derives the user info and logged-in state
 * from it as JavaFX properties. login exchanges an authorization code through the authorization
 * service, stores the resulting credential, and may start a daemon Timer that refreshes the token
 * periodically. logout cancels that timer, invalidates the credential and clears it. The
 * credential property is the shared state: the user property is rebuilt from it on each change,
 * and the logged-in flag is bound to it being non-null. As a token provider, get hands out the
 * current access token and logs out when none is available.
 */
package de.galrivio.sopas.etlogic.auth.cloud;

import de.galrivio.sopas.one.cloudservices.api.auth.IAuthorizationToken;
import de.galrivio.sopas.one.cloudservices.api.auth.IAuthorizationTokenProvider;
import de.galrivio.sopas.one.oauthclient.api.ClientAuthentication;
import de.galrivio.sopas.one.oauthclient.api.HttpResponseException;
import de.galrivio.sopas.one.oauthclient.api.IAccessToken;
import de.galrivio.sopas.one.oauthclient.api.IAuthorizationService;
import de.galrivio.sopas.one.oauthclient.api.ICredential;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.LongProperty;
import javafx.beans.property.LongPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;

class CloudUserService implements ICloudUserService, IAuthorizationTokenProvider
{
    private static final Logger         LOG    = Logger.getLogger(CloudUserService.class.getName());
    /**
     * Scopes requested by every flow built in newAuthorizationCodeFlow.
     */
    private static final List<String>   SCOPES = Arrays.asList("openid", "profile");
    private final ReadOnlyObjectWrapper<IUserInformation> m_userData = new ReadOnlyObjectWrapper<>(this, "user", null);
    private final ObjectProperty<ICredential>             m_userCredentials;
    private final ReadOnlyBooleanWrapper                  m_loggedInProperty;
    private final BooleanProperty                         m_keepMeLoggedIn;
    private final LongProperty                            m_refreshInterval;
    private final IAuthorizationService                   m_authorizationService;
    private final ClientAuthentication                    m_clientAuthentication;
    private final URL                                     m_baseUrl;
    /**
     * Non-null while a refresh schedule is active; login, logout and both property listeners check
     * it so that a second timer is not started alongside the first.
     */
    private       Timer                                   m_timer                = null;

    public CloudUserService(IAuthorizationService authorizationService, ClientAuthentication authentication,
                            URL baseUrl)
    {
        // All three collaborators are required; a null argument fails here with a
        // NullPointerException whose message names it.
        m_authorizationService = Objects.requireNonNull(authorizationService, "AuthorizationService is null.");
        m_clientAuthentication = Objects.requireNonNull(authentication, "ClientAuthentication is null.");
        m_baseUrl = Objects.requireNonNull(baseUrl, "BaseUrl is null.");

        m_userCredentials = new SimpleObjectProperty<ICredential>(this, "credentials", null)
        {
            @Override
            protected void invalidated()
            {
                // Runs on every change of the credential. A non-null credential is wrapped as a
                // new UserInformation over its user data, and null clears the user, so listeners
                // of userProperty see both login and logout.
                m_userData.set(Optional.ofNullable(get())
                                       .map(c -> new UserInformation(c.getUserData()))
                                       .orElse(null));

            }
        };

        m_loggedInProperty = new ReadOnlyBooleanWrapper(this, "loggedIn", false);
        // The binding keeps loggedIn true exactly while a credential is stored, and the flag
        // cannot be set any other way.
        m_loggedInProperty.bind(m_userCredentials.isNotNull());

        // The default interval is 600_000 ms, ten minutes, which lies inside the interface's
        // 300_000 to 2_700_000 ms range.
        m_refreshInterval = new LongPropertyBase(600_000)
        {
            @Override
            protected void invalidated()
            {
                // Only an active schedule is restarted; with no timer, the new value is simply
                // used the next time a schedule is created. The replacement starts with zero
                // delay, so the token is refreshed at once and then every get() milliseconds.
                if(m_timer != null)
                {
                    LOG.log(Level.FINE, "Refresh interval changed. Cancelling the current timer and creating " +
                                        "a new one with the new interval.");
                    m_timer.cancel();
                    m_timer = new Timer("keep-me-loggedin-deamon", true);
                    m_timer.schedule(new KeepMeLoggedInTask(), 0L, get());
                }
            }

            @Override
            public String getName()
            {
                return "refreshInterval";
            }

            @Override
            public Object getBean()
            {
                return CloudUserService.this;
            }
        };

        // Defaults to true; the listener below fires only when the value actually changes.
        m_keepMeLoggedIn = new BooleanPropertyBase(true)
        {
            @Override
            protected void invalidated()
            {
                // Turning the option on starts a schedule only when a user is logged in and no
                // timer is running, with the first refresh one interval later. Turning it off
                // cancels and drops any running timer.
                if(get())
                {
                    if(isLoggedIn() && m_timer == null)
                    {
                        LOG.log(Level.FINE, "Creating new keep-me-logged-in deamon");
                        m_timer = new Timer("keep-me-logged-in-deamon", true);
                        m_timer.schedule(new KeepMeLoggedInTask(), getRefreshInterval(), getRefreshInterval());
                    }
                }
                else if(m_timer != null)
                {
                    LOG.log(Level.FINE, "Cancelling keep me loggin deamon");
                    m_timer.cancel();
                    m_timer = null;
                }
            }

            @Override
            public String getName()
            {
                return "keepMeLoggedIn";
            }

            @Override
            public Object getBean()
            {
                return CloudUserService.this;
            }
        };
    }

    @Override
    public ReadOnlyObjectProperty<IUserInformation> userProperty()
    {
        return m_userData.getReadOnlyProperty();
    }

    @Override
    public IUserInformation getUser()
    {
        return m_userData.get();
    }

    private ICredential getUserCredentials()
    {
        return m_userCredentials.get();
    }

    @Override
    public AuthorizationCodeFlow newAuthorizationCodeFlow()
    {
        return new AuthorizationCodeFlow.Builder(m_clientAuthentication, m_baseUrl)
                                        .scopes(SCOPES)
                                        .build();
    }

    private void setUserCredentials(ICredential credentials)
    {
        // Every write of the credential goes through FXUtil.runLaterAndWait rather than a direct
        // set; the user listener and the loggedIn binding react to that write.
        FXUtil.runLaterAndWait(() -> m_userCredentials.set(credentials));
    }

    @Override
    public ICloudLoginResult login(AuthorizationCodeFlow flow, AuthorizationCode authorizationCode) throws IOException
    {
        try
        {
            // An empty result ends as a plain error with no throwable. A present credential is
            // stored before the refresh schedule is considered.
            Optional<ICredential> l_userCredentials = m_authorizationService.authorize(flow, authorizationCode);

            if(l_userCredentials.isPresent())
            {
                setUserCredentials(l_userCredentials.get());

                // A timer is started only when keep-me-logged-in is on and none is running, so
                // repeated logins do not stack schedules; the first refresh comes one interval
                // after login.
                if(isKeepMeLoggedIn() && m_timer == null)
                {
                    LOG.log(Level.FINE, "Setting up keep me logged-in deamon which periodically renews the user " +
                                        "token. Refresh interval is " + getRefreshInterval() + " ms.");
                    m_timer = new Timer("keep-me-logged-in-deamon", true);
                    m_timer.schedule(new KeepMeLoggedInTask(), getRefreshInterval(), getRefreshInterval());
                }

                return CloudLoginResult.success();
            }
            else
            {
                return CloudLoginResult.error();
            }
        }
        catch(HttpResponseException e)
        {
            // Only HTTP 401 becomes a login result; any other HTTP error status reaches the caller
            // as the exception itself.
            if(e.getStatusCode() == 401)
            {
                return CloudLoginResult.invalidUserCredentialsError(e);
            }

            throw e;
        }
    }

    @Override
    public void logout()
    {
        // Does nothing when no credential is stored. Otherwise the timer is cancelled first, so no
        // further refresh is scheduled against the credential being invalidated. Clearing the
        // credential then also clears the user and loggedIn.
        if(isLoggedIn())
        {
            if(m_timer != null)
            {
                LOG.log(Level.FINE, "Cancelling keep me logged in deamon.");
                m_timer.cancel();
                m_timer = null;
            }

            getUserCredentials().invalidate();
            setUserCredentials(null);
        }
    }

    @Override
    public BooleanProperty keepMeLoggedInProperty()
    {
        return m_keepMeLoggedIn;
    }

    @Override
    public boolean isKeepMeLoggedIn()
    {
        return m_keepMeLoggedIn.get();
    }

    @Override
    public void setKeepMeLoggedIn(boolean value)
    {
        m_keepMeLoggedIn.set(value);
    }

    @Override
    public long getRefreshInterval()
    {
        return m_refreshInterval.get();
    }

    @Override
    public void setRefreshInterval(int time, TimeUnit unit)
    {
        // Converts to milliseconds and clamps the result into [MINIMUM_REFRESHINTERVAL,
        // MAXIMUM_REFRESHINTERVAL]. For example, one minute gives 60_000 ms and is raised to
        // 300_000; one hour gives 3_600_000 and is lowered to 2_700_000; twenty minutes stays
        // 1_200_000. A changed value triggers the interval listener, which restarts any running
        // timer.
        long l_refreshInterval = unit.toMillis(time);

        if(l_refreshInterval < MINIMUM_REFRESHINTERVAL)
        {
            LOG.log(Level.WARNING, "Refresh interval exceeds " + MINIMUM_REFRESHINTERVAL + " milliseconds. Setting" +
                                   " refresh interval to minimum!");
            m_refreshInterval.set(MINIMUM_REFRESHINTERVAL);
        }
        else
            if(l_refreshInterval > MAXIMUM_REFRESHINTERVAL)
            {
                LOG.log(Level.WARNING, "Refresh interval exceeds " + MAXIMUM_REFRESHINTERVAL + " milliseconds. " +
                                       "Setting refresh interval to maximum!");
                m_refreshInterval.set(MAXIMUM_REFRESHINTERVAL);
            }
            else
            {
                m_refreshInterval.set(l_refreshInterval);
            }
    }

    @Override
    public ReadOnlyBooleanProperty loggedInProperty()
    {
        return m_loggedInProperty.getReadOnlyProperty();
    }

    @Override
    public boolean isLoggedIn()
    {
        return m_loggedInProperty.get();
    }

    /**
     * Supplies the access token for cloud requests and returns empty when no one is logged in.
     * When a user is logged in but the credential has no access token, the session is ended
     * through logout and empty is returned.
     */
    public Optional<IAuthorizationToken> get()
    {
        if(isLoggedIn())
        {
            IAccessToken l_accessToken = getUserCredentials().getAccessToken();

            if(l_accessToken != null)
            {
                return Optional.of(new AuthorizationToken(l_accessToken.getToken()));
            }

            // no access token available, so end the session
            logout();
        }

        return Optional.empty();
    }

    /**
     * Immutable wrapper around the access token string; a null token string fails at construction
     * with a NullPointerException.
     */
    private static class AuthorizationToken implements IAuthorizationToken
    {
        private final String m_accessToken;

        public AuthorizationToken(String token)
        {
            m_accessToken = Objects.requireNonNull(token, "AccessToken is null.");
        }

        public String getAccessToken()
        {
            return m_accessToken;
        }
    }

    /**
     * Runs on the timer's daemon thread at each scheduled tick. A failed refresh, reported either
     * as false or as any exception, ends the session through logout, which also cancels this
     * task's own timer. Calling Timer.cancel from inside a task lets the current run finish and
     * stops all further runs.
     */
    private class KeepMeLoggedInTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                // A tick that arrives after logout does nothing.
                if(isLoggedIn())
                {
                    LOG.log(Level.FINE, "Refreshing user token to keep user logged in.");
                    if(!getUserCredentials().refreshToken())
                    {
                        LOG.log(Level.INFO, "Error while refreshing the user token. Performing a logout.");
                        logout();
                    }
                }
            }
            catch(Exception e)
            {
                LOG.log(Level.WARNING, "Failed to refresh user token: " + e.getMessage() + ". Performing a logout.");
                // The full stack trace is logged only at FINER, while the WARNING line above
                // carries just the message.
                LOG.log(Level.FINER, "Failed to refresh user token.", e);
                logout();
            }
        }
    }
}
