/*
 * Tests the LPC restart page in two ways. The first starts a python3 pseudo-terminal bridge and
 * points the sheet at its terminal. It reads the page's CoLa B wake-up call until it writes an
 * answer back, after which the page's thread must end. The second serves the page's own
 * description to a CoLa A ColaDevice over TCP and checks that DeviceAdapter reads the identity and
 * status and sends a firmware block through it.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.galrivio.sopas.div09.lpc.firmwareupdate.model.DeviceAdapter;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.IDeviceStatus;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.Status;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Test;

import standin.device.ColaDevice;

/**
 * The LPC bootloader wake-up over a pseudo terminal: the page sends its CoLa B method call until the
 * device answers it. The bootloader itself is not here; the calls that follow run on the page's
 * description (LPCBootloader.xml) against the CoLa A device stand-in on TCP.
 */
public class RestartDevicePageTest {

	/** Prints the terminal name, then copies stdin to the terminal and the terminal to stdout. */
	private static final String BRIDGE = "import os,pty,tty,select\n" + "m,s=pty.openpty();tty.setraw(s)\n"
			+ "print(os.ttyname(s),flush=True)\n" + "while True:\n" + " r=select.select([0,m],[],[])[0]\n"
			+ " if 0 in r:\n" + "  d=os.read(0,4096)\n" + "  if not d: break\n" + "  os.write(m,d)\n"
			+ " if m in r: os.write(1,os.read(m,4096))\n";

	/**
	 * Narrows each int to a byte, so values above 127 such as 0xff can be listed without casts.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void wakeUpIsRepeatedUntilTheDeviceAnswers() throws Exception {
		Process bridge;
		try {
			// Without python3 the exception marks the test as skipped instead of failed.
			bridge = new ProcessBuilder("python3", "-c", BRIDGE).start();
		} catch (java.io.IOException e) {
			Assume.assumeNoException(e);
			return;
		}
		try {
			InputStream fromPort = bridge.getInputStream();
			OutputStream toPort = bridge.getOutputStream();
			StringBuilder tty = new StringBuilder();
			// The bridge prints the terminal's name first; the loop reads up to the newline and
			// keeps the name without it.
			for (int c; (c = fromPort.read()) != '\n';) {
				tty.append((char) c);
			}
			FirmwareUpdateSheet sheet = new FirmwareUpdateSheet(0);
			sheet.setComport(tty.toString());
			// receiveMagicSymbol runs on a daemon thread, so a page that never stops cannot keep
			// the JVM alive.
			Thread page = new Thread(new RestartDevicePage(sheet)::receiveMagicSymbol);
			page.setDaemon(true);
			page.start();

			// CoLa B: STX x4, length 16, "sMI", index 67, 11 argument bytes, XOR checksum
			byte[] call = bytes(2, 2, 2, 2, 0, 0, 0, 0x10, 's', 'M', 'I', 0, 0x43, 0xff, 0xff, 0, 0, 0, 0, 0, 3, 1, 2, 0,
					0x34);
			// Two identical calls must arrive before any answer is sent, which shows the call is
			// repeated while the device is silent.
			for (int round = 0; round < 2; round++) {
				byte[] got = new byte[call.length];
				// read may return fewer bytes than asked, so the counts are added up until the
				// whole call is in.
				for (int n = 0; n < got.length;) {
					n += fromPort.read(got, n, got.length - n);
				}
				assertArrayEquals(call, got);
			}
			// "sAI", index 67, result 0
			toPort.write(bytes(2, 2, 2, 2, 0, 0, 0, 6, 's', 'A', 'I', 0, 0x43, 0, 0x38));
			toPort.flush();
			// Waits at most five seconds; a thread still alive after that means the answer did not
			// end the wake-up loop.
			page.join(5000);
			assertFalse("wake-up still sent after the answer", page.isAlive());
		} finally {
			bridge.destroy();
		}
	}

	/** The page's description gives DeviceAdapter every variable, method, argument and result it calls. */
	@Test
	public void deviceAdapterCallsTheBootloaderDescription() throws Exception {
		Properties values = new Properties();
		// The properties hold the variable values and method answers the ColaDevice serves, and
		// the index entries tie each index to a name.
		values.load(new StringReader("DeviceIdent=D LPCBootloader 4 V1.0\nSOPASVersion=1 0 0\nSerialNumber=8 12345678\n"
				+ "FirmwareVersion=5 1.0.0\nindex.0=DeviceIdent\nindex.1=SOPASVersion\nindex.3=SerialNumber\nindex.4=FirmwareVersion\n"
				+ "index.method.B=reqDevStatus\nmethod.reqDevStatus=6 123456 8 12345678 2 01 1 0 2 13 V001.000.000.000001 "
				+ "13 V001.000.000.000001 1 1 1 0 0\nindex.method.D=progFwBlk\nmethod.progFwBlk=D\n"));
		ColaDevice bootloader = new ColaDevice(0, values).start();
		// DescProvider is a nested class of the page, reached by reflection so the connection uses
		// the very description the page supplies.
		Constructor<?> c = Class.forName(RestartDevicePage.class.getName() + "$DescProvider").getDeclaredConstructor();
		c.setAccessible(true);
		IConnection connection = new ConnectionFactory((DescriptionProvider) c.newInstance()).createConnection(
				new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), bootloader.getPort(), ColaDialect.COLA_A).build());
		try {
			connection.connect();
			DeviceAdapter adapter = new DeviceAdapter(connection.getRootDevice(), null);
			assertEquals("LPCBootloader", adapter.readDeviceIdent());
			IDeviceStatus status = adapter.callReqDevStatus();
			assertEquals("123456", status.getDevType());
			assertEquals("V001.000.000.000001", status.getFwStored().get(0).getVersionExt());
			assertFalse(status.getConsistentInt());
			assertEquals(Status.FU_OK, status.getStatus());
			// The status returned here comes from the answer configured for progFwBlk, whatever
			// the data sent.
			assertEquals(Status.FU_NOK_SEQUENCE_NUMBER_TOO_SMALL, adapter.callProgFwBlk((short) 0, (short) 2, 1, new byte[512], true));
			// board, component, sequence number, 512 data bytes (length 200 hex), final block
			assertEquals("0 2 1 200 " + "0 ".repeat(512) + "1", bootloader.getCalls().get("progFwBlk").get(0));
		} finally {
			// Runs in finally, so a failed assertion still disconnects and frees the device's
			// port.
			connection.disconnect();
			bootloader.close();
		}
	}
}
