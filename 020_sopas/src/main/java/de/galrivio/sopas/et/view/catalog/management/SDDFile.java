package de.galrivio.sopas.et.view.catalog.management;

import com.google.common.io.ByteStreams;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A file that can be installed based on an SDD, which is taken as an URL.
 */
public class SDDFile extends DeviceFile {
	/** indicates if this sdd file is compatible */
	private boolean m_isCompatible;

	/**
	 * Constructor to create a new SDDFile.
	 *
	 * @param url to a file
	 * @param compatibleFlag if this file is compatible
	 */
	public SDDFile(URL url, boolean compatibleFlag) {
		// Incompatible files get a different resource key, but they can still be installed.
		super(url, true, true, compatibleFlag ? "installer.file.sdd" : "installer.file.incompatible");
		m_isCompatible = compatibleFlag;
	}

	@Override
	public File copyTo(IDestinationProvider sddFilesPath, ITaskProgressSupport taskProgressSupport) throws IOException {
		// The destination provider chooses the target file from the source URL.
		File l_outputFile = sddFilesPath.findDeviceFileFor(getURL());
		taskProgressSupport.updateMessage(getProgressPrefix() + " " + l_outputFile.getName()); //get filename

		// Both streams are closed even when the copy fails. FileOutputStream overwrites any file
		// that already exists at the target.
		try (InputStream l_fromInputStream = getURL().openStream();
				FileOutputStream l_toOutputStream = new FileOutputStream(l_outputFile);) {

			ByteStreams.copy(l_fromInputStream, l_toOutputStream);

			return l_outputFile;
		} catch (IOException e) {
			// The cause is kept so the original I/O error is not lost.
			throw new IOException("Exception copying SDD file.", e);
		}
	}

	@Override
	public String toString() {
		return "SDDFile [toString()=" + super.toString() + "]";
	}

	/**
	 * Accessor for the compatible flag
	 * @return m_isCompatible
	 */
	public boolean isCompatible() {
		return m_isCompatible;
	}
}
