/*
 * Declares the identity-provider calls used by the service and Credential: exchange a code or a
 * refresh token for tokens, fetch user info, and log out with an ID token. Each call can throw
 * IOException.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import de.galrivio.sopas.one.oauthclient.api.IAccessToken;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;

import java.io.IOException;

/**
 * Common interface for communicating with the identity providers backend.
 */
public interface IIdentityProvider
{
  TokenResponse requestAccessToken(AuthorizationCode authorizationCode) throws IOException;
  
  TokenResponse requestAccessToken(String refreshToken) throws IOException;
  
  UserDataResponse requestUserInfo(IAccessToken accessToken) throws IOException;
  
  Void requestLogout(String idToken) throws IOException;
}
