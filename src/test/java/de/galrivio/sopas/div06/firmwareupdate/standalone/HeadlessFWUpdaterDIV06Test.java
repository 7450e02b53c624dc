package de.galrivio.sopas.div06.firmwareupdate.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** FW-01: the headless DIV06 download against a CoLa A stand-in device on 127.0.0.1. */
public class HeadlessFWUpdaterDIV06Test {

	/** Accepts connections and answers each STX..ETX request found in the map; others stay unanswered. */
	private static ServerSocket device(Map<String, String> answers, List<String> requests) throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					ByteArrayOutputStream tel = new ByteArrayOutputStream();
					for (int b; (b = in.read()) >= 0;) {
						if (b == 2) {
							tel.reset();
						} else if (b != 3) {
							tel.write(b);
						} else {
							String req = tel.toString(StandardCharsets.US_ASCII);
							requests.add(req);
							if (answers.containsKey(req)) {
								out.write(("\u0002" + answers.get(req) + "\u0003").getBytes(StandardCharsets.US_ASCII));
							}
						}
					}
				} catch (Exception e) {
					// next connection, or the test closed the server
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return server;
	}

	private static Throwable run(int port, String... answers) throws Exception {
		File ssp = File.createTempFile("fw01", ".ssp");
		File sdd = File.createTempFile("fw01", ".sdd");
		ssp.deleteOnExit();
		sdd.deleteOnExit();
		Files.write(sdd.toPath(), "no device description".getBytes(StandardCharsets.US_ASCII));
		FWDownloaderArguments args = ArgumentsParser.parseArguments(new String[] { "-ip", "127.0.0.1", "-port",
				Integer.toString(port), "-ssp", ssp.getPath(), "-sdd", sdd.getPath(), "-protocol", "Cola AB",
				"-dialect", "COLA_A" });
		try {
			new HeadlessFWUpdaterDIV06().startFWDownload(args);
		} catch (HeadLessFirmwareException e) {
			return e.getCause();
		}
		fail("download without a device description finished");
		return null;
	}

	@Test
	public void readsTheStandardBlockAndStopsAtTheDeviceDescription() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<>();
		try (ServerSocket dev = device(Map.of("sRI 0", "sRA 0 7 TESTDEV 8 V1.0.0.0", "sRI 1", "sRA 1 1 0 0",
				"sRI 3", "sRA 3 8 12345678", "sRI 4", "sRA 4 4 V1.0"), requests)) {
			Throwable cause = run(dev.getLocalPort());
			assertEquals("SDD File doesn't contain device description", cause.getMessage());
		}
		// DeviceIdent, SOPASVersion, SerialNumber, FirmwareVersion; a version below 1.10 has no SopasInfo
		assertEquals(List.of("sRI 0", "sRI 1", "sRI 3", "sRI 4"), requests);
	}

	@Test
	public void errorAnswerAndRefusedConnectionEndTheRun() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<>();
		try (ServerSocket dev = device(Map.of("sRI 0", "sFA 5"), requests)) {
			Throwable cause = run(dev.getLocalPort());
			assertEquals("Can't read standard item", cause.getMessage());
			assertEquals("ErrorResponse index = 5", cause.getCause().getMessage());
		}
		assertEquals(List.of("sRI 0"), requests);

		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals(ConnectException.class, run(closed.getLocalPort()).getClass());
	}
}
