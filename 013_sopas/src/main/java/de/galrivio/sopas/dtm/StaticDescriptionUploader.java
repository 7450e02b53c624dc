package de.galrivio.sopas.dtm;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.File;
import java.io.IOException;

/**
 * Purpose of class:   dummy uploader for device description that reads an sdd
 * from a given location
 */
public class StaticDescriptionUploader extends DescriptionProvider {

	private String m_sddPath;

	public StaticDescriptionUploader(String path) {
		m_sddPath = path;
	}

	/** {@inheritDoc} */
	public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
		// Device info and reader are ignored; the file is read again on every call and the first
		// description in it is returned.
		File l_sddFile = new File(m_sddPath);
		return createFromSDD(l_sddFile.toURI().toURL()).get(0);
	}

}
