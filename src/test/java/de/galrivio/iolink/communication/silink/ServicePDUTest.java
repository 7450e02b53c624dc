/*
 * Checks that ServicePDU frames keep the service, index, subindex and data they are built from. It
 * also checks that a frame rebuilt from another frame's bytes or from its frame string gives back
 * the same values. Each test builds a frame, sometimes parses it back through the byte-array or
 * string constructor, and compares the getters of the two frames.
 */
package de.galrivio.iolink.communication.silink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Service frames built from service, index, subindex and data.
 */
public class ServicePDUTest {

	@Test
	public void subindexRequestsKeepSubindexAndData() {
		ServicePDU l_write = new ServicePDU(ServicePDU.WRITE_SUBINDEX, 0x10, 3, new byte[] { 1, 2 });
		assertTrue(l_write.isValid());
		// A subindex write that carries two data bytes is expected to give a six-byte frame.
		assertEquals(6, l_write.getFrameLength());
		assertEquals(3, l_write.getSubIndex());
		assertArrayEquals(new byte[] { 1, 2 }, l_write.getDataBytes());

		ServicePDU l_read = new ServicePDU(ServicePDU.READ_SUBINDEX16, 0x1234, 5);
		assertTrue(l_read.isValid());
		assertEquals(0x1234, l_read.getIndex());
		assertEquals(5, l_read.getSubIndex());
		assertEquals(0, l_read.getDataBytes().length);
	}

	@Test
	public void receivedFrameKeepsHighIndexAndSubindex() {
		ServicePDU l_read = new ServicePDU(new ServicePDU(ServicePDU.READ_INDEX, 0x90, 0).getFrameBytes());
		assertEquals(0x90, l_read.getIndex());

		// The low byte of 0x1284 (0x84), the subindex 0x81 and the index 0x90 above all have their
		// top bit set. Java bytes are signed, so parsing must mask them or they would come back
		// negative.
		ServicePDU l_read16 = new ServicePDU(new ServicePDU(ServicePDU.READ_SUBINDEX16, 0x1284, 0x81).getFrameBytes());
		assertEquals(0x1284, l_read16.getIndex());
		assertEquals(0x81, l_read16.getSubIndex());
	}

	@Test
	public void frameStringOfAnEvenLengthFrameParsesBack() throws Exception {
		ServicePDU l_write = new ServicePDU(ServicePDU.WRITE_SUBINDEX, 0x10, 3, new byte[] { 1, 2 });

		// A round trip through the string constructor: equal strings show that parsing neither
		// drops nor adds bytes.
		ServicePDU l_parsed = new ServicePDU(l_write.getFrameString());

		assertEquals(l_write.getFrameString(), l_parsed.getFrameString());
	}
}
