/*
 * Installs the PlainSensor driver, starts a ColaDevice serving a CoLa 2 port with the values of
 * two property files, and maps a device created from the driver to that port by index. After going
 * online, the test tries Maintenance logins with a wrong password and with the default one. It
 * then changes the Maintenance password and checks the password state the device reports before
 * and after. Finally it logs back in as Operator and confirms that only the new password is
 * accepted. The finally block closes the device, ends the database and clears the context that
 * installPlainSensor injected.
 */
package de.galrivio.sopas.framework.device.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.Cola2UserLevelPasswordState;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.database.DeviceDatabase;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.device.ColaDevice;

/** ET-23: the PlainSensor goes online over CoLa 2 and logs in by challenge and response (device stand-in's CoLa 2 port). */
public class Cola2LoginTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void logsInByChallengeAndResponseAndChangesThePassword() throws Exception {
		DeviceDatabase l_database = GoOnlineUploadDownloadTest.installPlainSensor(m_folder.newFolder("devices"));
		Properties l_values = new Properties();
		l_values.load(getClass().getResourceAsStream("/standin/PlainSensor.properties"));
		// Both files are loaded into the same Properties, so keys of the second file replace equal
		// keys of the PlainSensor table.
		l_values.load(getClass().getResourceAsStream("/standin/Cola2Device.properties"));
		ColaDevice l_standin = new ColaDevice(0, l_values).start();
		try {
			int l_port = l_standin.cola2(0);
			ICoreDevice l_device = GoOnlineUploadDownloadTest.createPlainSensor(l_database);
			l_device.setMapping(Collections.<Integer>emptyList(), new Cola2TCPSettings.Builder(InetAddress.getLoopbackAddress(), l_port)
					.colaAddressingMode(ColaAddressingMode.BY_INDEX).timeout(5).build(), 0);
			l_device.goOnline(); // logs in as Operator (empty password) by challenge and response
			assertTrue(l_device.getCommunicator().hasCola2SecurityEnhancements());
			assertTrue(refused(l_device, "wrong"));
			// A refused login must leave the user level unchanged at Operator.
			assertEquals(DAUserLevel.OPERATOR, l_device.getAuthenticator().getCurrentUserLevel());
			assertFalse(refused(l_device, "main"));
			assertEquals(Cola2UserLevelPasswordState.PASSWORD_IS_DEFAULT,
					l_device.getCommunicator().getCola2SecurityEnhancements().getUserLevelPasswordState(DAUserLevel.MAINTENANCE));
			assertTrue(l_device.changePassword(DAUserLevel.MAINTENANCE, "main", "Neu-42"));
			assertEquals(Cola2UserLevelPasswordState.PASSWORD_IS_NOT_DEFAULT,
					l_device.getCommunicator().getCola2SecurityEnhancements().getUserLevelPasswordState(DAUserLevel.MAINTENANCE));
			// Returning to Operator makes the next two attempts start from a level where
			// Maintenance is not already granted.
			l_device.login(DAUserLevel.OPERATOR, "");
			assertTrue(refused(l_device, "main"));
			assertFalse(refused(l_device, "Neu-42"));
			l_device.goOffline();
		} finally {
			l_standin.close();
			l_database.terminate();
			AppContext.injectAppContext(null);
		}
	}

	/** @return whether the device refuses the password of Maintenance; if not, the device is logged in as Maintenance */
	private static boolean refused(ICoreDevice device, String password) {
		// A DAException with any other message fails the assertion instead of counting as a
		// refusal, and so does a login that returns false without throwing.
		try {
			assertTrue(device.login(DAUserLevel.MAINTENANCE, password));
			return false;
		} catch (DAException e) {
			assertEquals("The setUserlevel request was not accepted", e.getMessage());
			return true;
		}
	}
}
