/*
 * Saves a project as an SPR document. A fresh ProjectDocument is bound to a schema location read
 * from a system setting, ProjectDocumentWriter fills it with settings and devices, and only then
 * is the finished DOM serialized to the caller's stream.
 */
package de.galrivio.sopas.etlogic.legacyff.spr;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.legacyff.ProjectDocument;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.fileformat.standard.core.CryptException;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.framework.common.IProgressListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * SPR project file.
 *
 */
public class SopasProjectFile {

	/**
	 * Saves the document to an output stream.
	 * @param project Project to write to stream.
	 * @param etDevices List of ET devices to write to stream.
	 * @param output The output stream.
	 * @param progressListener Listener for the progress.
	 * @throws DAException 
	 */
	public void saveProject(Project project, List<IETDevice> etDevices, OutputStream output, IProgressListener progressListener) throws DAException, CryptException, IOException {
		// The schema location is looked up on every save, so a changed system setting takes effect
		// with the next save.
		final String l_schemaLocation = ETPrefs.getSystemSetting("XML/Schema/Project");
		ProjectDocument l_document = new ProjectDocument(l_schemaLocation);
		ProjectDocumentWriter l_projectWriter = new ProjectDocumentWriter(l_document);
		
		l_projectWriter.writeProject(project, etDevices, progressListener);
		
		// Serialization happens only after writeProject returned normally, so an exception while
		// writing devices leaves the output stream untouched.
		l_document.writeToStream(output);
	}
}
