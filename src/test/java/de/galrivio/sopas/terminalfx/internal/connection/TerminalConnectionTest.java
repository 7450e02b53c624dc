package de.galrivio.sopas.terminalfx.internal.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * T-02/T-03: a telegram typed in the terminal, or each line of a sent file, goes framed over a TCP connection to the
 * device, and the answer is recorded.
 */
public class TerminalConnectionTest {

	@BeforeClass
	public static void startToolkit() {
		try {
			Platform.startup(() -> {});
		}
		catch (IllegalStateException e) {
			// already running
		}
	}

	private static byte[] read(InputStream in, int length) throws Exception {
		byte[] l_data = new byte[length];
		for (int l_read = 0; l_read < length;) {
			l_read += in.read(l_data, l_read, length - l_read);
		}
		return l_data;
	}

	@Test
	public void sendsFramedTelegramAndRecordsTheAnswer() throws Exception {
		ExecutorService l_in = Executors.newSingleThreadExecutor();
		ExecutorService l_out = Executors.newSingleThreadExecutor();
		try (ServerSocket l_device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			TerminalConnection l_connection = new SettingsBasedTerminalConnection("device",
					new ColaTCPSettings.Builder(InetAddress.getByName("127.0.0.1"), l_device.getLocalPort(), ColaDialect.COLA_A).build());
			BlockingQueue<DataRecord> l_records = new LinkedBlockingQueue<>();
			l_connection.addListener(records -> l_records.addAll(records));

			l_connection.connect(l_in, l_out);
			try (Socket l_socket = l_device.accept()) {
				de.galrivio.sopas.one.toolkit.fx.FXUtil.runLaterAndWait(() -> l_connection.setTarget(l_connection.getTargetsUnmodifiable().get(0)));
				l_connection.setFraming(Framing.createColaAFraming());
				assertTrue(l_connection.isSendingSupported());

				l_connection.sendData("sRN DeviceIdent");
				assertEquals("\u0002sRN DeviceIdent\u0003", new String(read(l_socket.getInputStream(), 17), StandardCharsets.US_ASCII));

				l_socket.getOutputStream().write("\u0002sRA DeviceIdent 4 Test\u0003".getBytes(StandardCharsets.US_ASCII));
				boolean l_answered = false;
				for (DataRecord l_record; !l_answered && (l_record = l_records.poll(5, TimeUnit.SECONDS)) != null;) {
					l_answered = l_record.getComType() == DataRecord.ComType.RECEIVED
							&& new String(l_record.getContent(), StandardCharsets.US_ASCII).contains("sRA DeviceIdent 4 Test");
				}
				assertTrue(l_answered);

				Path l_file = Files.createTempFile("telegrams", ".txt");
				Files.write(l_file, "sMN Run\nsRN Speed\n".getBytes(StandardCharsets.US_ASCII));
				l_connection.sendFile(l_file);
				assertEquals("\u0002sMN Run\u0003\u0002sRN Speed\u0003", new String(read(l_socket.getInputStream(), 20), StandardCharsets.US_ASCII));
				Files.delete(l_file);
			}
			finally {
				l_connection.disconnect();
			}
		}
		finally {
			l_in.shutdownNow();
			l_out.shutdownNow();
		}
	}

	@Test
	public void hubAddressGoesBehindTheLeadingS() {
		TerminalConnection l_connection = new SettingsBasedTerminalConnection("hub", null, Collections.<ConnectionSettings>emptyList());
		byte[] l_plain = "sRN DeviceIdent".getBytes(StandardCharsets.US_ASCII);

		byte[] l_routed = l_connection.addHubAddress(l_plain, Arrays.asList(1, 2), de.galrivio.sopas.communication.cola.CoLaDialect.COLA_A);
		String l_text = new String(l_routed, StandardCharsets.US_ASCII);
		assertTrue(l_text, l_text.startsWith("s{") && l_text.endsWith("}RN DeviceIdent"));

		for (String l_untouched : new String[] { "sR", "xRN DeviceIdent", "s{1}RN x", "sXY DeviceIdent" }) {
			byte[] l_bytes = l_untouched.getBytes(StandardCharsets.US_ASCII);
			assertArrayEquals(l_untouched, l_bytes, l_connection.addHubAddress(l_bytes, Arrays.asList(1), de.galrivio.sopas.communication.cola.CoLaDialect.COLA_A));
		}
	}

	@Test
	public void failedRootDeviceReadClosesTheCola2Connection() throws Exception {
		boolean[] l_disconnected = { false };
		IConnection l_device = (IConnection) Proxy.newProxyInstance(IConnection.class.getClassLoader(), new Class<?>[] { IConnection.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getRootDevice")) {
						throw new IOException("root device not readable");
					}
					l_disconnected[0] |= method.getName().equals("disconnect");
					return null;
				});
		SettingsBasedTerminalConnection l_connection = new SettingsBasedTerminalConnection("cola2",
				new Cola2TCPSettings.Builder(InetAddress.getByName("127.0.0.1"), 2122).build());
		l_connection.setConnectionFactory(settings -> l_device);
		try {
			l_connection.doConnect();
			fail();
		}
		catch (IOException e) {
			// expected
		}
		assertTrue(l_disconnected[0]);
	}
}
