package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.resources.Res;
import de.galrivio.sopas.framework.common.IProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Assume;
import org.junit.Test;

/**
 * The serial line "0321" download over a pseudo terminal: the plug-in opens the terminal as its
 * port, the test plays the device through the pipes of a small bridge process.
 */
public class SerialLineFirmwareDownloadTest {

	/** Prints the terminal name, then copies stdin to the terminal and the terminal to stdout. */
	private static final String BRIDGE = "import os,pty,tty,select\n" + "m,s=pty.openpty();tty.setraw(s)\n"
			+ "print(os.ttyname(s),flush=True)\n" + "while True:\n" + " r=select.select([0,m],[],[])[0]\n"
			+ " if 0 in r:\n" + "  d=os.read(0,4096)\n" + "  if not d: break\n" + "  os.write(m,d)\n"
			+ " if m in r: os.write(1,os.read(m,4096))\n";

	private static final IProgressListener PROGRESS = new IProgressListener() {
		public void progress(String taskName) {
		}

		public void progress(int percentageProgress) {
		}
	};

	/** Runs a download of one 132-byte line against a device giving the answer to "0321". */
	private static List<String> download(String answer) throws Exception {
		return download(answer, 132);
	}

	/** Runs a download of the given number of data bytes against a device giving the answer to "0321". */
	private static List<String> download(String answer, int size) throws Exception {
		Process bridge;
		try {
			bridge = new ProcessBuilder("python3", "-c", BRIDGE).start();
		} catch (java.io.IOException e) {
			Assume.assumeNoException(e);
			return null;
		}
		List<String> received = new CopyOnWriteArrayList<>();
		try {
			InputStream fromPort = bridge.getInputStream();
			OutputStream toPort = bridge.getOutputStream();
			StringBuilder tty = new StringBuilder();
			for (int c; (c = fromPort.read()) != '\n';) {
				tty.append((char) c);
			}
			Thread device = new Thread(() -> {
				ByteArrayOutputStream tel = new ByteArrayOutputStream();
				try {
					for (int b; (b = fromPort.read()) >= 0;) {
						if (b == 0x02) {
							tel.reset();
						} else if (b != 0x03) {
							tel.write(b);
						} else {
							String t = tel.toString(StandardCharsets.ISO_8859_1);
							received.add(t);
							toPort.write(("\u0002" + (t.equals("0321") ? answer : "\u0006") + "\u0003").getBytes(StandardCharsets.ISO_8859_1));
							toPort.flush();
						}
					}
				} catch (Exception e) {
					// bridge ended
				}
			});
			device.setDaemon(true);
			device.start();

			SerialLineFirmwareDownload dl = new SerialLineFirmwareDownload();
			// what prepareDevice takes from the device's channel info
			set(dl, "m_portParameters", new COMPortParameters(tty.toString()));
			set(dl, "m_napiExceptionsList", new Vector<>());
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < size; i++) {
				hex.append(String.format("%02X", 0x10 + i)); // no STX/ETX inside the line
			}
			dl.prepareData((hex + "\r\n").getBytes(StandardCharsets.US_ASCII), null);
			dl.download(PROGRESS, null);
			dl.cleanUp(null);
		} finally {
			bridge.destroy();
		}
		return received;
	}

	private static void set(Object target, String field, Object value) throws Exception {
		Field f = SerialLineFirmwareDownload.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	public void requestThenOneLineEachAcknowledged() throws Exception {
		List<String> received = download("03210001");
		assertEquals(2, received.size());
		assertEquals("0321", received.get(0));
		byte[] line = received.get(1).getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(132, line.length);
		for (int i = 0; i < 132; i++) {
			assertEquals(0x10 + i, line[i] & 0xff);
		}
	}

	@Test
	public void dataNotFillingTheLastLineIsSentToo() throws Exception {
		List<String> received = download("03210001", 132 + 68);
		assertEquals(3, received.size());
		byte[] line = received.get(2).getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(68, line.length);
		assertEquals(0x10 + 199, line[67] & 0xff);
	}

	@Test
	public void badStatusAnswerStopsTheDownload() throws Exception {
		try {
			download("03210501");
			fail("download went on after a status error");
		} catch (FirmwareDownloadException e) {
			assertEquals(Res.getText("ERR_CALLING_DOWNLOAD_METHOD"), e.getMessage());
		}
	}
}
