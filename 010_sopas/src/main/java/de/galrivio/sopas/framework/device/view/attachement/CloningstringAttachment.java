/*
 * Wraps the temporary file AttachmentAdmin copies stream data into, returning that file unchanged
 * from getDeviceData, and overrides isSpcData to report true.
 */
package de.galrivio.sopas.framework.device.view.attachement;

import java.io.File;

public class CloningstringAttachment extends DataAttachment {

	private final File m_cloningStringData;

	public CloningstringAttachment(File cloningStringData) {
		m_cloningStringData = cloningStringData;
	}
	
	protected boolean isSpcData() {
		return true;
	}

	public File getDeviceData() {
		return m_cloningStringData;
	}
	
}
