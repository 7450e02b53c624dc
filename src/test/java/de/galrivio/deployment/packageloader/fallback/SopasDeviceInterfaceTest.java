package de.galrivio.deployment.packageloader.fallback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.deployment.broker.settings.CommunicationSettingsBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;

import standin.device.ColaDevice;

/**
 * ProgramData of the FWP download over CoLa A to the device stand-in: a block of program bytes reaches the device as it was.
 */
public class SopasDeviceInterfaceTest {

	@Test
	public void programBytesReachTheDeviceUnchanged() throws Exception {
		Properties values = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/standin/StandinDevice.properties")) {
			values.load(in);
		}
		ColaDevice device = new ColaDevice(0, values).start();
		DynamicCID cid = new DynamicCID(new de.galrivio.deployment.packformat.tools.DynamicCID().write());
		SopasDeviceInterface sopas = new SopasDeviceInterface(
				new ConnectionConfig(CommunicationSettingsBuilder.createFromString("127.0.0.1:" + device.getPort())), null, cid);
		try {
			assertTrue(sopas.isConnected());
			assertTrue(sopas.loginDevice("4", "servicelevel"));
			byte[] block = { 'A', (byte) 0xC3, (byte) 0xA9, 'B' };

			assertTrue(sopas.programData(1, block.length, block));
			// the stand-in keeps the telegram's bytes as ISO-8859-1 text: handle, unit, block size, length, block
			String call = device.getCalls().get("mFDprgdata").get(0);
			assertArrayEquals(block, call.split(" ", 5)[4].getBytes(StandardCharsets.ISO_8859_1));
		} finally {
			sopas.cleanup();
			device.close();
		}
	}
}
