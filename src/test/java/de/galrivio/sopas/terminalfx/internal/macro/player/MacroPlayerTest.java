/*
 * Plays macros three ways and checks what reaches the device and the UI. The first test runs
 * against a local CoLa device over TCP. A listener on the connection records every sent and
 * received record, and the test checks their order. The second test drives a PlaySession over a
 * proxied data source that answers inside sendData. The session must still finish. The third test
 * gives MacroPlayer a proxied session factory and checks that its playable and playing changes
 * arrive on the FX thread. A CopyOnWriteArrayList holds the records and flags, so the test thread
 * can read them while they are added.
 */
package de.galrivio.sopas.terminalfx.internal.macro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.terminalfx.internal.connection.SettingsBasedTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.connection.TerminalConnection;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceManager;
import de.galrivio.sopas.terminalfx.internal.data.IDataSource;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceListener;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.macro.player.commands.MacroBuilder;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.device.ColaDevice;

/**
 * T-04: a macro played against a device sends its telegrams in order, and "$R" holds the next telegram back
 * until the device has answered.
 */
public class MacroPlayerTest {

	/**
	 * Platform.startup throws IllegalStateException when the toolkit is already running in this
	 * JVM. That case is swallowed, so each test class can start it.
	 */
	@BeforeClass
	public static void startToolkit() {
		try {
			Platform.startup(() -> {});
		}
		catch (IllegalStateException e) {
			// already running
		}
	}

	/**
	 * Scans from the front and returns the first record whose com type matches and whose content,
	 * read as US-ASCII, contains the text. It returns -1 if there is none. An empty text matches
	 * any record of that type.
	 */
	private static int indexOf(List<DataRecord> records, byte type, String text) {
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getComType() == type && new String(records.get(i).getContent(), StandardCharsets.US_ASCII).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void playsTelegramsAndWaitsForTheResponse() throws Exception {
		Properties l_values = new Properties();
		l_values.setProperty("SerialNumber", "8 12345678");
		l_values.setProperty("Gain", "-31");
		l_values.setProperty("Mode", "1");
		// The device's port is read back with getPort and not fixed. The three properties give the
		// values that the sRN reads below expect.
		ColaDevice l_device = new ColaDevice(0, l_values).start();
		DataSourceManager l_manager = new DataSourceManager(null);
		TerminalConnection l_connection = new SettingsBasedTerminalConnection("device",
				new ColaTCPSettings.Builder(InetAddress.getByName("127.0.0.1"), l_device.getPort(), ColaDialect.COLA_A).build());
		List<DataRecord> l_records = new CopyOnWriteArrayList<>();
		// The listener is added before the source is opened, so the record list covers the whole
		// exchange.
		l_connection.addListener(l_records::addAll);
		MacroPlayer l_player = new MacroPlayer(l_manager);
		try {
			l_manager.setDataSource(l_connection);
			l_manager.openDataSource();
			// runLaterAndWait selects the first target on the FX thread and blocks until that is
			// done. Framing and playback then start from a chosen target.
			FXUtil.runLaterAndWait(() -> l_connection.setTarget(l_connection.getTargetsUnmodifiable().get(0)));
			l_connection.setFraming(Framing.createColaAFraming());

			Macro l_macro = new Macro("three reads");
			// Each "$R" follows a read, so every read but the first must wait for the answer to
			// the one before.
			l_macro.setMacroContent("sRN SerialNumber\n$R\nsRN Gain\n$R\nsRN Mode\n$R\n");
			long l_start = System.currentTimeMillis();
			l_player.play(Collections.singletonList(l_macro));
			// Polls every 20 ms until the answer to the last read arrives or 10 s pass. On a
			// timeout the checks below fail instead of hanging.
			while (indexOf(l_records, DataRecord.ComType.RECEIVED, "Mode 1") < 0 && System.currentTimeMillis() - l_start < 10000) {
				Thread.sleep(20);
			}

			// "$R" holds each next telegram back until the device has answered the one before.
			int l_previous = indexOf(l_records, DataRecord.ComType.SEND, "sRN SerialNumber");
			for (String l_telegram : new String[] { "sRN Gain", "sRN Mode" }) {
				int l_sent = indexOf(l_records, DataRecord.ComType.SEND, l_telegram);
				// Example: SerialNumber sent at index 0, its answer at index 1, Gain sent at index
				// 2. Then subList(0, 2) holds the received record at index 1. The record list is
				// the failure message.
				assertTrue(l_records.toString(), l_previous >= 0 && l_sent > l_previous
						&& indexOf(l_records.subList(l_previous, l_sent), DataRecord.ComType.RECEIVED, "") >= 0);
				l_previous = l_sent;
			}
			// The answer to the last read must come after the last sent telegram.
			assertTrue(l_records.toString(), indexOf(l_records, DataRecord.ComType.RECEIVED, "sRA Mode 1") > l_previous);
		}
		finally {
			// The player stops first, then the source, then the device, so playback does not run
			// against a closed connection.
			l_player.terminate();
			l_manager.closeDataSource();
			l_device.close();
		}
	}

	@Test
	public void responseBeforeTheWaitEndsTheWait() throws Exception {
		// A one-element array lets the proxy lambda store the listener that addListener receives.
		IDataSourceListener[] l_listener = new IDataSourceListener[1];
		// sendData calls the stored listener with an "ok" record before it returns. The response
		// therefore exists before the session starts waiting. Other methods return null, except
		// isSendingSupported and an identity equals.
		IDataSource l_source = (IDataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDataSource.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "addListener":
							l_listener[0] = (IDataSourceListener) args[0];
							return null;
						case "sendData":
							// The device answers before the session has entered its wait.
							l_listener[0].newData(Collections.singletonList(new DataRecord(DataRecord.ComType.RECEIVED, new byte[] { 'o', 'k' })));
							return null;
						case "isSendingSupported":
							return true;
						case "equals":
							return proxy == args[0];
						default:
							return null;
					}
				});
		SimpleObjectProperty<IDataSource> l_sourceProperty = new SimpleObjectProperty<>(l_source);
		// Every manager method returns the same property, which holds the proxied source.
		IDataSourceManager l_manager = (IDataSourceManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataSourceManager.class }, (proxy, method, args) -> l_sourceProperty);
		CountDownLatch l_done = new CountDownLatch(1);
		// The latch is handed to the session. The test passes only if the session counts it down
		// within three seconds. That means the early "ok" must end the wait, not the 10000 limit.
		PlaySession l_session = new PlaySession(l_manager, new MacroBuilder().addSendAsciiTelegram("sRN Mode").addWaitForResponse(10000)
				.toCommandList(), l_done);
		l_session.playSession();
		try {
			assertTrue(l_done.await(3, TimeUnit.SECONDS));
		}
		finally {
			// stopSession runs in finally, so a failed await does not leave the session playing.
			l_session.stopSession();
		}
	}

	@Test
	public void sessionChangesReachTheUiOnTheFxThread() throws Exception {
		ReadOnlyBooleanWrapper l_sending = new ReadOnlyBooleanWrapper(true);
		// isSendingSupported gives TRUE. Every other manager method returns the read-only view of
		// the sending flag, which stays true.
		IDataSourceManager l_manager = (IDataSourceManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataSourceManager.class }, (proxy, method, args) -> method.getName().equals("isSendingSupported")
						? Boolean.TRUE : l_sending.getReadOnlyProperty());
		ReadOnlyBooleanWrapper l_playing = new ReadOnlyBooleanWrapper(false);
		// The factory returns a proxy session. Its playSession sets playing to true and counts
		// down the latch the player passed in. Paused is always false and the halt reason is
		// always empty.
		MacroPlayer l_player = new MacroPlayer(l_manager, (commands, latch) -> (IPlaySession) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IPlaySession.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "playSession":
							l_playing.set(true);
							latch.countDown();
							return null;
						case "playingProperty":
							return l_playing.getReadOnlyProperty();
						case "pausedProperty":
							return new ReadOnlyBooleanWrapper(false).getReadOnlyProperty();
						case "haltReasonProperty":
							return new ReadOnlyObjectWrapper<ISendTelegramResult>().getReadOnlyProperty();
						case "equals":
							return proxy == args[0];
						default:
							return null;
					}
				}));
		// Holds one flag per property change, telling whether that change ran on the FX
		// application thread.
		List<Boolean> l_onFxThread = new CopyOnWriteArrayList<>();
		// playable turns false and back to true, playing true and back to false
		CountDownLatch l_changes = new CountDownLatch(4);
		ChangeListener<Boolean> l_listener = (observable, oldValue, newValue) -> {
			l_onFxThread.add(Platform.isFxApplicationThread());
			l_changes.countDown();
		};
		l_player.playableProperty().addListener(l_listener);
		l_player.playingProperty().addListener(l_listener);
		try {
			Macro l_macro = new Macro("one read");
			l_macro.setMacroContent("sRN Mode\n");
			l_player.play(Collections.singletonList(l_macro));
			assertTrue(l_changes.await(5, TimeUnit.SECONDS));
			// All four changes must have been delivered on the FX thread, even though play was
			// called from the test thread.
			assertEquals(Arrays.asList(true, true, true, true), l_onFxThread);
		}
		finally {
			// terminate runs in finally, so the player is shut down even when an assertion fails.
			l_player.terminate();
		}
	}
}
