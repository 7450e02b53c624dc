package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

import org.junit.Test;

/** A hello answer that breaks off is reported, not handed on as a device with empty fields. */
public class ReducedDeviceInformationTest {

	@Test(expected = IOException.class)
	public void truncatedAnswerThrows() throws Exception {
		// slave address 5, function 'H', then the answer breaks off inside the UDI
		new ReducedDeviceInformation(new ByteBuffer(new byte[] { 5, 'H', 3 }), false);
	}
}
