/*
 * Tests DownloadFtpClient against a minimal FTP server that each test instance runs on a loopback
 * port, serving one control connection on a daemon thread. The server accepts any user, logs in
 * only with the password secret, opens an active-mode data connection to the address from PORT and
 * records the text of each STOR upload by file name in stored, which the test reads afterwards.
 * close shuts the listening socket after every test.
 */
package de.galrivio.sopas.firmwaredownload.div03.ftp;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.net.ftp.FTP;
import org.junit.After;
import org.junit.Test;

/** The DIV03 FTP download client against a small FTP stand-in on 127.0.0.1 (no device). */
public class DownloadFtpClientTest {

	private final ServerSocket server;
	/**
	 * Concurrent because the server thread writes it and the test thread reads it.
	 */
	private final Map<String, String> stored = new ConcurrentHashMap<>();

	public DownloadFtpClientTest() throws IOException {
		// Port 0 picks a free port, and a backlog of 1 is enough for one client; JUnit builds a
		// new instance for each test, so every test gets its own server.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve);
		// Daemon, so a thread still blocked in accept or readLine does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private void serve() {
		try (Socket s = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			// FTP replies end in CRLF, so they are written with print and an explicit \r\n instead
			// of println, whose line separator depends on the platform.
			out.print("220 ready\r\n");
			out.flush();
			String host = null;
			int port = 0;
			for (String line; (line = in.readLine()) != null;) {
				// The argument is everything after the first space, or empty for a bare command.
				String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
				if (line.startsWith("USER")) {
					out.print("331 password\r\n");
				} else if (line.startsWith("PASS")) {
					out.print(arg.equals("secret") ? "230 in\r\n" : "530 refused\r\n");
				} else if (line.startsWith("PORT")) {
					// PORT sends h1,h2,h3,h4,p1,p2: the first four form the address and the port
					// is p1*256+p2, so 4,1 gives 1025.
					String[] p = arg.split(",");
					host = p[0] + "." + p[1] + "." + p[2] + "." + p[3];
					port = Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]);
					out.print("200 ok\r\n");
				} else if (line.startsWith("STOR")) {
					// The 150 reply is flushed before connecting; the data are then read up to end
					// of stream, which is how the client marks the end of the file.
					out.print("150 open\r\n");
					out.flush();
					try (Socket data = new Socket(host, port); InputStream d = data.getInputStream()) {
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						d.transferTo(b);
						stored.put(arg, b.toString(StandardCharsets.US_ASCII));
					}
					out.print("226 done\r\n");
				} else if (line.startsWith("QUIT")) {
					out.print("221 bye\r\n");
					out.flush();
					return;
				} else {
					// Every other command is acknowledged with 200.
					out.print("200 ok\r\n");
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	@After
	public void close() throws IOException {
		server.close();
	}

	/**
	 * Points the client at this server's port through string properties; only the password differs
	 * between the tests.
	 */
	private DownloadFtpConfiguration config(String password) {
		DownloadFtpConfiguration c = new DownloadFtpConfiguration();
		c.setProperty("IpAddress", "127.0.0.1");
		c.setProperty("FtpControlPort", Integer.toString(server.getLocalPort()));
		c.setProperty("UserName", "user");
		c.setProperty("Password", password);
		return c;
	}

	@Test
	public void storesFileAfterLogin() throws Exception {
		DownloadFtpClient client = new DownloadFtpClient();
		client.connect(config("secret"));
		client.storeFile(new ByteArrayInputStream("firmware".getBytes(StandardCharsets.US_ASCII)), "Data.tgz", FTP.BINARY_FILE_TYPE);
		client.disconnect();
		// The server records the upload before it sends 226, so once the client has that reply the
		// text is already in stored.
		assertEquals("firmware", stored.get("Data.tgz"));
	}

	@Test
	public void refusedLoginIsReported() throws Exception {
		try {
			// The server answers the wrong password with 530, and connect has to turn that into an
			// IOException with exactly this message.
			new DownloadFtpClient().connect(config("wrong"));
			throw new AssertionError("login accepted");
		} catch (IOException e) {
			assertEquals("Login at the FTP server of the device failed.", e.getMessage());
		}
	}
}
