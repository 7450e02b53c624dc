package de.galrivio.sopas.framework.device.view.attachement;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Class to write data from an {@link InputStream} to a {@link DataAttachment}
 * of a device or of a system slot.
 * Use this class if you want to write data attachments.
 * 
 */
public class AttachmentAdmin  {
	/**
	 * Copies the stream into a temporary file and attaches it; the caller still owns inDeviceData
	 * and must close it.
	 */
	public static void writeAttachment(IETDevice device,
			InputStream inDeviceData, String dataFilename) throws AttachementException {
		try {
			DataAttachment l_attachment = createAttachment(inDeviceData, dataFilename);
			device.setAttachment(l_attachment);
		} catch (IOException e) {
			throw new AttachementException("Failed to create attachment", e);
		}

	}
	
	public static void writeAttachmentForSlot(IETSystem system, String slotId,  InputStream inDeviceData, String dataFilename) throws AttachementException {
		try {
			DataAttachment l_attachment = createAttachment(inDeviceData, dataFilename);
			system.setAttachmentForSlot(slotId, l_attachment);
		} catch (IOException e) {
			throw new AttachementException("Failed to create attachment for slot", e);
		}
	}
	
	private static DataAttachment createAttachment(InputStream inDeviceData, String dataFilename) throws IOException,
			FileNotFoundException {
		// The base name becomes the prefix, padded to the three characters that
		// File.createTempFile requires.
		String l_prefix = FilenameUtils.getBaseName(dataFilename);
		while (l_prefix.length() < 3) {
			l_prefix += "_";
		}
		File l_dataFile = File.createTempFile(l_prefix, FilenameUtils.getExtension(dataFilename));
		// The attachment keeps referring to this file, so it is removed only when the JVM exits.
		l_dataFile.deleteOnExit();
		// Closing the output before building the attachment ensures all copied bytes are in the
		// file.
		try (FileOutputStream out = new FileOutputStream(l_dataFile)) {
			IOUtils.copy(inDeviceData, out);
		}
		return new CloningstringAttachment(l_dataFile);
	}
	
}
