package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.core;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Telegram framing of the bytes read from the serial port.
 */
public class SerialLineDownloadReceiverTest {

	@Test
	public void byteBeforeStxIsNotPartOfTelegram() throws Exception {
		final List<String> l_telegrams = new ArrayList<String>();
		SerialLineDownloadReceiver l_receiver = new SerialLineDownloadReceiver(new SerialLineFirmwareDownload() {
			@Override
			public synchronized void onReceivedData(byte[] dataReceived) {
				l_telegrams.add(new String(dataReceived, StandardCharsets.ISO_8859_1));
			}
		});
		Method l_build = SerialLineDownloadReceiver.class.getDeclaredMethod("buildTelegrams", byte[].class, long.class);
		l_build.setAccessible(true);
		byte[] l_read = "x\u0002\u0006\u0003".getBytes(StandardCharsets.ISO_8859_1);
		l_build.invoke(l_receiver, l_read, (long) l_read.length);
		assertEquals(Collections.singletonList("\u0006"), l_telegrams);
	}
}
