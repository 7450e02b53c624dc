/*
 * Writes a new unencrypted device document to a temporary file; its root holds whitespace before a
 * Device element. A fresh DeviceDocument then decides whether the file is valid.
 */
package de.galrivio.sopas.zero.apiimpl.sdv;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.w3c.dom.Element;

/** Probing a device file before it is loaded. */
public class DeviceDocumentTest {

	@Test
	public void deviceFileWithLineBreakBeforeDeviceIsValid() throws Exception {
		DeviceDocument l_document = new DeviceDocument(null);
		l_document.setEncrypted(false);
		Element l_root = l_document.getDOM().getDocumentElement();
		// The whitespace text node becomes the root's first child, so a probe that took the first
		// child as the element would miss Device.
		l_root.appendChild(l_document.getDOM().createTextNode("\n  "));
		l_root.appendChild(l_document.getDOM().createElement("Device"));

		File l_file = File.createTempFile("device", ".xml");
		l_file.deleteOnExit();
		try (OutputStream l_out = new FileOutputStream(l_file)) {
			l_document.writeToStream(l_out);
		}

		assertTrue(new DeviceDocument(null).isValidDocument(l_file));
	}
}
