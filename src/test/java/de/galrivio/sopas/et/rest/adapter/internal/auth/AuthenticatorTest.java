/*
 * Checks that a refused login does not overwrite the password of the last accepted one. The target
 * accepts only good; after logging in with good and then with wrong, relogin still succeeds.
 */
package de.galrivio.sopas.et.rest.adapter.internal.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.et.rest.adapter.internal.seti.ClientMediator;

import org.junit.Test;

/** The web pages' login goes through the authenticator, which keeps the password for later logins. */
public class AuthenticatorTest {

	@Test
	public void rejectedRetryKeepsTheAcceptedPasswordForRelogin() {
		Authenticator l_authenticator = new Authenticator(new ClientMediator(), new IAuthenticationTarget() {
			@Override public Status login(UserLevel userLevel, String password) { return "good".equals(password) ? Status.OK : Status.ACCESS_DENIED; }
			@Override public Status logout() { return Status.OK; }
		});
		assertTrue(l_authenticator.login(UserLevel.SERVICE, "good"));
		assertFalse(l_authenticator.login(UserLevel.SERVICE, "wrong"));
		// relogin takes no password, so it can only succeed with the stored good.
		assertTrue(l_authenticator.relogin(UserLevel.SERVICE));
	}
}
