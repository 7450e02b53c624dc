/*
 * Builds a Credential from a token response that carries refresh token r1 and an identity provider
 * whose refresh answer has no refresh token. It refreshes twice and checks that both refresh
 * requests sent r1. The code and user-info requests throw, so the test fails if Credential calls
 * either of them.
 */
package de.galrivio.sopas.one.oauthclient.provider;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.one.oauthclient.api.IAccessToken;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.provider.idp.IIdentityProvider;
import de.galrivio.sopas.one.oauthclient.provider.idp.TokenResponse;
import de.galrivio.sopas.one.oauthclient.provider.idp.UserDataResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Token refresh of a credential against an identity provider that answers from a script. */
public class CredentialTest {

	@Test
	public void refreshWithoutNewRefreshTokenKeepsTheOldOne() throws Exception {
		List<String> l_usedRefreshTokens = new ArrayList<>();
		IIdentityProvider l_idp = new IIdentityProvider() {
			@Override
			public TokenResponse requestAccessToken(AuthorizationCode authorizationCode) {
				throw new UnsupportedOperationException();
			}

			@Override
			public TokenResponse requestAccessToken(String refreshToken) {
				l_usedRefreshTokens.add(refreshToken);
				// The fourth argument is null where the initial response below has r1, while the
				// access and ID tokens change to a2 and i2.
				return new TokenResponse("a2", 3600, 7200, null, "openid", "bearer", "i2");
			}

			@Override
			public UserDataResponse requestUserInfo(IAccessToken accessToken) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Void requestLogout(String idToken) {
				return null;
			}
		};
		Credential l_credential = new Credential(new TokenResponse("a1", 3600, 7200, "r1", "openid", "bearer", "i1"),
				new UserDataResponse(), l_idp);

		l_credential.refreshToken();
		// The second refresh shows whether the null from the first answer replaced r1; it must
		// send r1 again.
		l_credential.refreshToken();

		assertEquals(List.of("r1", "r1"), l_usedRefreshTokens);
	}
}
