/*
 * Builds a device description by uploading the SDD through an ISDDReader into a temporary file and
 * then parsing that file. The first parsed description is cached per reader, so a later call with
 * the same reader skips the upload. The progress and cancel hooks given at construction are passed
 * to every upload.
 */
package de.galrivio.sopas.scl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * {@link DescriptionProvider} that looks up the SDD directly on the device.
 *
 */
public final class SDDDescriptionUploadProvider extends DescriptionProvider
{
	/**
	 * A HashMap key, so the reader's equals and hashCode decide cache hits; no shown code removes
	 * entries.
	 */
	private Map<ISDDReader, IDeviceDescription> m_cachedDescription = new HashMap<ISDDReader, IDeviceDescription>();
	
	private ProgressListener m_progressListerner;
	private CancelCallback m_cancelCallback;
	
	public SDDDescriptionUploadProvider(final ProgressListener progressListener, final CancelCallback cancelCallback)
	{
		m_progressListerner = progressListener;
		m_cancelCallback = cancelCallback;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.scl.DescriptionProvider#getDescription(de.galrivio.sopas.scl.IDeviceInfo, de.galrivio.sopas.scl.ISDDReader)
	 */
	@Override
	public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sddReader) throws IOException
	{
		if(m_cachedDescription.get(sddReader) != null)
		{
			return m_cachedDescription.get(sddReader);
		}
		// The temp file is deleted only when the JVM exits, so each upload keeps one file on disk
		// until then.
		File l_tmp = File.createTempFile("SDDUpload", null);
		l_tmp.deleteOnExit();
		OutputStream l_os = new FileOutputStream(l_tmp);
		sddReader.readSDD(l_os, m_progressListerner, m_cancelCallback);
		l_os.close();

		IDeviceDescription l_iDeviceDescription = createFromSDD(l_tmp.toURI().toURL()).get(0);
		m_cachedDescription.put(sddReader, l_iDeviceDescription);
		return l_iDeviceDescription; 
	}
}
