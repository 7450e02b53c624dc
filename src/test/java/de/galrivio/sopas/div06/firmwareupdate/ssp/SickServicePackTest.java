package de.galrivio.sopas.div06.firmwareupdate.ssp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.Test;

/** The service pack file that FW-01 (-ssp) and the firmware wizard read. */
public class SickServicePackTest {

	private static void crc(ByteArrayOutputStream out, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		long v = crc.getValue();
		for (int i = 0; i < 4; i++) {
			out.write((int) (v >> (8 * i)) & 0xff); // little endian
		}
	}

	private static byte[] pack(byte[] image, boolean corrupt) {
		String head = "deviceType: TESTDEV\r\nversion: V1.2.0.0\r\ndownloaderVersion: V1.0.0.0\r\n"
				+ "hwUpdateNumber: 00000001 00000009\r\nboard: 0\r\n";
		int offset = head.length() + "component: 0 V2.0.0.1 000\r\n".length() + 2 + 4;
		byte[] header = (head + "component: 0 V2.0.0.1 " + offset + "\r\n\u001a\u0000").getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header, 0, header.length);
		crc(out, header);
		byte[] part = "part: 0 0 4\r\n".getBytes(StandardCharsets.ISO_8859_1);
		out.write(part, 0, part.length);
		byte[] sent = image.clone();
		if (corrupt) {
			sent[2] ^= 0x10;
		}
		out.write(sent, 0, sent.length);
		crc(out, image);
		return out.toByteArray();
	}

	@Test
	public void readsHeaderAndFirmwareAndChecksImageCrc() throws Exception {
		byte[] image = { 1, 2, 3, 4 };
		SickServicePack ssp = new SickServicePack.Builder(new ByteArrayInputStream(pack(image, false))).build();
		assertEquals("TESTDEV", ssp.getHeader().getDeviceTypes().get(0));
		assertEquals(1, ssp.getFirmware().size());
		IFirmware fw = ssp.getFirmware().get(0);
		assertEquals(4, fw.getHeader().getImageLength());
		ByteBuffer data = new ByteBuffer();
		fw.getData(data, 0, 4);
		byte[] got = new byte[4];
		data.copyInto(got, 0, 0, 4);
		assertArrayEquals(image, got);

		try {
			new SickServicePack.Builder(new ByteArrayInputStream(pack(image, true))).build();
			throw new AssertionError("corrupt image accepted");
		} catch (IOException e) {
			assertEquals("Checksum error.", e.getMessage());
		}
	}

	@Test
	public void downloaderTwoPointZeroComparesAnOldVersionWithANewOne() {
		AbstractVersion device = Version.parse("V1.2.0.0");
		assertEquals(-1L, device.compareTo(SICKVersion.parse("1.3.0.0.R"), Version.parse("V2.0.0.0")));
	}
}
