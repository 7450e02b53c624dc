/*
 * Drives CommLogManager only through the two user settings Outfile and Active. The test points the
 * user preferences at an empty temporary home and registers a callback that keeps whatever log
 * listener the manager hands out. It then switches logging on, sends one telegram through that
 * listener, switches logging off and reads the file. Because preference changes arrive on another
 * thread, the test polls with await and waits a fixed time for the writer.
 */
package de.galrivio.sopas.framework.device.communicator.commlog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * ET-36: "communication log to a file" of Tools › Options. The dialog writes the two user settings; the
 * commLogManager bean follows them and hands its recorder to the program's connections.
 */
public class CommLogManagerTest {

	/**
	 * Polls up to 100 times every 50 ms, about five seconds, until a listener is attached or
	 * detached as asked; on timeout it returns silently, so the assertion after it reports the
	 * failure.
	 */
	private static void await(AtomicReference<ICommLogListener> listener, boolean attached) throws InterruptedException {
		// preference changes reach the manager on the preferences' own thread
		for (int i = 0; i < 100 && (listener.get() != null) != attached; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void telegramsGoToTheChosenFileWhileLoggingIsOn() throws Exception {
		// The home folder and the XML preferences factory are replaced so that the settings are
		// stored under a fresh temporary folder.
		System.setProperty("user.home", Files.createTempDirectory("commlog").toString());
		System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
		XmlFilePreferences.setUserStorePath(ETFolders.getUserAppDataFolder());
		File l_log = new File(Files.createTempDirectory("commlog").toFile(), "comm.log");
		CommLogManager l_manager = new CommLogManager();
		l_manager.initialize();
		AtomicReference<ICommLogListener> l_connection = new AtomicReference<>();
		// The manager passes its recorder to this callback when logging goes on and null when it
		// goes off, which is what await watches for.
		l_manager.addObservable(l_connection::set);

		ETPrefs.setUserSetting("Communication/Log/Outfile", l_log.getPath());
		ETPrefs.setUserSetting("Communication/Log/Active", "true");
		await(l_connection, true);
		assertNotNull("the connection is recorded", l_connection.get());
		l_connection.get().logCommData("127.0.0.1:2111", CommDirection.SEND, new ByteBuffer("sRN DeviceIdent".getBytes(StandardCharsets.US_ASCII)));
		Thread.sleep(500); // the recorder's writer takes the telegram

		ETPrefs.setUserSetting("Communication/Log/Active", "false");
		await(l_connection, false);
		assertNull(l_connection.get());
		String l_written = new String(Files.readAllBytes(l_log.toPath()), StandardCharsets.US_ASCII);
		// The file must start with the direction marker and the address, and hold the bytes as
		// lower-case hex: "sRN Devi" is 73 52 4e 20 44 65 76 69.
		assertTrue(l_written, l_written.startsWith(">> 127.0.0.1:2111 ") && l_written.contains("73 52 4e 20 44 65 76 69"));
		l_manager.terminate();
	}
}
