/*
 * Contract for the cloud sign-in service. It exposes the current user and the logged-in state as
 * observable properties, performs login and logout with an authorization code flow, and controls a
 * periodic token refresh whose interval must stay within the bounds below.
 */
package de.galrivio.sopas.etlogic.auth.cloud;

import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

public interface ICloudUserService
{
    /**
     * Bounds in milliseconds for setRefreshInterval: 300_000 ms is five minutes and 2_700_000 ms
     * is forty-five minutes, and the service clamps values outside them.
     */
    long MINIMUM_REFRESHINTERVAL = 300_000L;
    long MAXIMUM_REFRESHINTERVAL = 2_700_000L;

    ReadOnlyObjectProperty<IUserInformation>    userProperty();

    IUserInformation                            getUser();

    ReadOnlyBooleanProperty                     loggedInProperty();

    boolean                                     isLoggedIn();

    ICloudLoginResult                           login(AuthorizationCodeFlow authFlow, AuthorizationCode code) throws IOException;

    void                                        logout();

    BooleanProperty                             keepMeLoggedInProperty();

    boolean                                     isKeepMeLoggedIn();

    void                                        setKeepMeLoggedIn(boolean keepMeLoggedIn);

    long                                        getRefreshInterval();

    void                                        setRefreshInterval(int time, TimeUnit unit);

    AuthorizationCodeFlow                       newAuthorizationCodeFlow();
}
