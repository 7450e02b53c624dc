/*
 * Checks that LegacyDeviceChangePasswordOperation, when the device refuses to change the password
 * of the logged-in Maintenance level, fails with UNKNOWN_ERROR and logs in twice, both times with
 * "main". The core device answers only for its authenticator and executor, so changePassword
 * returns null. The login factory records each password and succeeds only for "main". The stub
 * helper comes from IdefixDeviceChangePasswordOperationTest.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

import static de.galrivio.sopas.etlogic.core.operations.changepassword.IdefixDeviceChangePasswordOperationTest.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

public class LegacyDeviceChangePasswordOperationTest {

	/**
	 * JUnit creates one instance per test method, so each test gets its own executor, and
	 * stopExecutor shuts it down.
	 */
	private final DeviceModelExecutor m_executor = new DeviceModelExecutor("test");

	@After
	public void stopExecutor() {
		m_executor.shutdownNow();
	}

	@Test
	public void refusedChangeOfTheCurrentLevelRestoresItWithTheCurrentPassword() throws Exception {
		List<String> l_logins = new ArrayList<>();
		ICoreAuthenticator l_authenticator = stub(ICoreAuthenticator.class,
				(p, m, a) -> m.getName().equals("getCurrentUserLevel") ? DAUserLevel.MAINTENANCE : null);
		ICoreDevice l_core = stub(ICoreDevice.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getAuthenticator": return l_authenticator;
				case "getDeviceModelExecutor": return m_executor;
				default: return null; // changePassword: refused
			}
		});
		// Every factory call returns a Callable. When run, it records a[1] and returns one
		// LoginResult for level a[0], which succeeds only for "main".
		IOperationFactory l_operations = stub(IOperationFactory.class, (p, m, a) -> (Callable<?>) () -> {
			l_logins.add((String) a[1]);
			return Collections.singletonList(new LoginResult("main".equals(a[1]), (DAUserLevel) a[0], null) { });
		});
		IETDevice l_device = stub(IETDevice.class, (p, m, a) -> {
			switch (m.getName()) {
				case "getCoreDevice": return l_core;
				case "getOperationFactory": return l_operations;
				// A boolean method, so without this case the stub would answer false.
				case "isSecureUserlevelV2Supported": return true;
				default: return null;
			}
		});

		try {
			new LegacyDeviceChangePasswordOperation(l_device, DAUserLevel.MAINTENANCE, "main", DAUserLevel.MAINTENANCE, "", "newpass").call();
			fail("the device refused the change");
		} catch (ChangePasswordException e) {
			// A refusal through the core layer is reported as UNKNOWN_ERROR.
			assertEquals(ChangePasswordException.Code.UNKNOWN_ERROR, e.getCode());
		}
		// the passwords of the logins: the check of the current password, then the restore
		assertEquals("[main, main]", l_logins.toString());
	}
}
