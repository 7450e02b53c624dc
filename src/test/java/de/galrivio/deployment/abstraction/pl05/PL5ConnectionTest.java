package de.galrivio.deployment.abstraction.pl05;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.deployment.broker.Datagram;
import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;

import standin.device.ColaDevice;

/**
 * ProgramData over CoLa A to the device stand-in: a block of program bytes reaches the device as it was.
 */
public class PL5ConnectionTest {

	@Test
	public void programBytesReachTheDeviceUnchanged() throws Exception {
		Properties values = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/standin/StandinDevice.properties")) {
			values.load(in);
		}
		ColaDevice device = new ColaDevice(0, values).start();
		PL5Connection connection = new PL5Connection();
		try {
			assertTrue(connection.connect(CommunicationSettingsBuilder.createFromString("127.0.0.1:" + device.getPort())));
			connection.setIdentification("Service", "servicelevel");
			assertTrue(connection.login());
			byte[] block = { 'A', (byte) 0xC3, (byte) 0xA9, 'B' };
			Datagram datagram = new Datagram();
			datagram.allocate(block.length);
			System.arraycopy(block, 0, datagram.getData(), 0, block.length);
			datagram.setLength(block.length);
			datagram.setId(1);

			assertTrue(connection.transferData(datagram));
			// the stand-in keeps the telegram's bytes as ISO-8859-1 text: handle, unit, block size, length, block
			String call = device.getCalls().get("mFDprgdata").get(0);
			assertArrayEquals(block, call.split(" ", 5)[4].getBytes(StandardCharsets.ISO_8859_1));
		} finally {
			connection.disconnect(true);
			device.close();
		}
	}
}
