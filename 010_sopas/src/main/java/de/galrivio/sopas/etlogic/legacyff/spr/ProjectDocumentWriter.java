/*
 * Serializes a project into the DOM of a ProjectDocument. A ProjectSettings element carries the
 * project name and its encrypted password, and a Devices element follows it; each device is
 * written into Devices through one shared DeviceWriter. For devices with a model context, the
 * model is told that an export starts and ends around each device write, and both calls run on the
 * device's model executor and are waited for. Progress runs from 0 through per-device percentages
 * to 100, and the project is marked unmodified only when every step succeeded.
 */
package de.galrivio.sopas.etlogic.legacyff.spr;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.legacyff.ProjectDocument;
import de.galrivio.sopas.etlogic.legacyff.SDVUtils;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.CryptException;
import de.galrivio.sopas.framework.core.Crypt;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceWriter;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a whole project as XML.
 *
 */
public class ProjectDocumentWriter {

	private static final Logger LOG = Logger.getLogger(ProjectDocumentWriter.class.getName());

	/// The main document.
	private ProjectDocument m_doc;
	
	/// The DOM document.
	private Document m_dom;
	
	/// The root node.
	private Node m_root;
	
	/**
	 * C'tor.
	 * @param doc main document.
	 */
	public ProjectDocumentWriter(ProjectDocument doc) {
		// The document element is captured once and every element written later is appended to it,
		// so the ProjectDocument's DOM must already have a root element when the writer is
		// constructed.
		m_doc = doc;
		m_dom = m_doc.getDOM();
		m_root = m_dom.getDocumentElement();
	}
	
	/**
	 * Writes a whole project to the set XML document:
	 * devices and project settings.
	 * @param project			project to write.
	 * @param etDevices			list of ETDevices to write
	 * @param progressListener	the progress listener
	 * @throws DAException 
	 */
	public void writeProject(Project project, List<IETDevice> etDevices, IProgressListener progressListener) throws DAException {
		// The finally block makes the listener always see 100, even when writing throws, so a
		// progress display can finish in every case.
		try {
			if(progressListener != null) {
				progressListener.progress(0);
			}
			
			// Settings are appended before the Devices element, which fixes their order among the
			// root's children. The Devices element is added even when the device list is empty.
			writeProjectSettings(project);
			
			final Element l_deviceRoot = m_dom.createElement("Devices");
			m_root.appendChild(l_deviceRoot);
			writeDevices(etDevices, l_deviceRoot, progressListener);
			
			// This is reached only when nothing above threw, so a failed write leaves the project
			// flagged as modified.
			project.setModified(false);
		}
		finally {
			if(progressListener != null) {
				progressListener.progress(100);
			}
		}
	}

	/**
	 * Writes all devices to the set XML document.
	 * @param devices			List of devices to write.
	 * @param deviceRoot		Root element of devices part of document.
	 * @param progress			progress listener.
	 * @throws DAException 
	 */
	private void writeDevices(List<IETDevice> devices, Element deviceRoot, IProgressListener progress) throws DAException {
		// With an empty list no DeviceWriter is created and the Devices element stays empty.
		int l_numberOfDevices = devices.size();
		if(l_numberOfDevices > 0) {
			// One writer is reused for every device, and each device is appended under deviceRoot
			// in list order.
			DeviceWriter l_writer = new DeviceWriter(m_dom, deviceRoot);
			
			Iterator<IETDevice> l_deviceIterator = devices.iterator();
			int l_devNo = 0;
			while (l_deviceIterator.hasNext()) {
				IETDevice l_etDevice = l_deviceIterator.next();
				
				ICoreDevice l_device = l_etDevice.getCoreDevice();
				try {
					if(l_etDevice.hasModelContext()) {
						try {
							// The model callback runs through invokeAndWait, so it executes on the
							// device's model executor and finishes before the device is written. A
							// failure here is only logged and the write still goes ahead.
							l_device.getDeviceModelExecutor().invokeAndWait(() -> {
								l_etDevice.getModelContext().getModel().startExportToFile();
								return null;
							});
						}
						catch (InterruptedException | ExecutionException e) {
							LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
						}
					}
					// A DAException from the writer leaves the loop. The finally below still
					// closes the export for this device, and the exception then propagates out of
					// writeProject.
					l_writer.writeDevice(l_device, l_device.getDescription(), 
							SDVUtils.createChannelInfo(l_device, m_dom), 
							SDVUtils.createSoftSensorFlag(l_etDevice, m_dom), 
							SDVUtils.createUserLevels(l_device.getAuthenticator()), 
							progress);
					
					if(progress != null) {
						// The percentage is computed from the device's 1-based position and
						// truncated. For example, 3 devices give 33 (from 33.3), 66 (from 66.7)
						// and 100.
						progress.progress((int) (((double) (l_devNo + 1)) / ((double) l_numberOfDevices) * 100));
					}
					
					++l_devNo;
				}
				finally {
					// The end call is paired with the start call even when writeDevice throws, so
					// the model always leaves export mode. As with the start call, a failure here
					// is only logged.
					if(l_etDevice.hasModelContext()) {
						try {
							l_device.getDeviceModelExecutor().invokeAndWait(() -> {
								l_etDevice.getModelContext().getModel().endExportToFile(DFXTaskResult.SUCCESS);
								return null;
							});
						}
						catch (InterruptedException | ExecutionException e) {
							LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Writes the project settings part of the format.
	 * @param project The project to write
	 */
	private void writeProjectSettings(Project project) {
		final Element l_settings = m_dom.createElement("ProjectSettings");
    	m_root.appendChild(l_settings);
    	
    	l_settings.setAttribute("label", project.getName());
    	
    	// When the password is null, the Password attribute is omitted. Otherwise the attribute
    	// holds the result of Crypt.encrypt and not the plain password.
    	if(project.getPassword() != null) {
    		try {
	    		final String l_cryptedPassword = Crypt.encrypt(project.getPassword());
	    		
	    		l_settings.setAttribute("Password", l_cryptedPassword);
			} catch (CryptException e) {
				LOG.log(Level.SEVERE, "Error encrypting project password!");
				// ApplicationException is unchecked, since neither this method nor writeProject
				// declares it. It aborts writeProject before the Devices element is created, while
				// the ProjectSettings element already added stays in the DOM.
				throw new ApplicationException(); // Throw new exception
			}
		}
	}
}
