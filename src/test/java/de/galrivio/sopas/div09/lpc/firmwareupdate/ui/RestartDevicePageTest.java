package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Assume;
import org.junit.Test;

/**
 * The LPC bootloader wake-up over a pseudo terminal: the page sends its CoLa B method call until the
 * device answers it. What follows needs LPCBootloader.xml and is not run here.
 */
public class RestartDevicePageTest {

	/** Prints the terminal name, then copies stdin to the terminal and the terminal to stdout. */
	private static final String BRIDGE = "import os,pty,tty,select\n" + "m,s=pty.openpty();tty.setraw(s)\n"
			+ "print(os.ttyname(s),flush=True)\n" + "while True:\n" + " r=select.select([0,m],[],[])[0]\n"
			+ " if 0 in r:\n" + "  d=os.read(0,4096)\n" + "  if not d: break\n" + "  os.write(m,d)\n"
			+ " if m in r: os.write(1,os.read(m,4096))\n";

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
			bridge = new ProcessBuilder("python3", "-c", BRIDGE).start();
		} catch (java.io.IOException e) {
			Assume.assumeNoException(e);
			return;
		}
		try {
			InputStream fromPort = bridge.getInputStream();
			OutputStream toPort = bridge.getOutputStream();
			StringBuilder tty = new StringBuilder();
			for (int c; (c = fromPort.read()) != '\n';) {
				tty.append((char) c);
			}
			FirmwareUpdateSheet sheet = new FirmwareUpdateSheet(0);
			sheet.setComport(tty.toString());
			Thread page = new Thread(new RestartDevicePage(sheet)::receiveMagicSymbol);
			page.setDaemon(true);
			page.start();

			// CoLa B: STX x4, length 16, "sMI", index 67, 11 argument bytes, XOR checksum
			byte[] call = bytes(2, 2, 2, 2, 0, 0, 0, 0x10, 's', 'M', 'I', 0, 0x43, 0xff, 0xff, 0, 0, 0, 0, 0, 3, 1, 2, 0,
					0x34);
			for (int round = 0; round < 2; round++) {
				byte[] got = new byte[call.length];
				for (int n = 0; n < got.length;) {
					n += fromPort.read(got, n, got.length - n);
				}
				assertArrayEquals(call, got);
			}
			// "sAI", index 67, result 0
			toPort.write(bytes(2, 2, 2, 2, 0, 0, 0, 6, 's', 'A', 'I', 0, 0x43, 0, 0x38));
			toPort.flush();
			page.join(5000);
			assertFalse("wake-up still sent after the answer", page.isAlive());
		} finally {
			bridge.destroy();
		}
	}
}
