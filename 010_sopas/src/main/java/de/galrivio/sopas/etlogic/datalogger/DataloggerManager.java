/*
 * Creates the datalogger for a project and keeps it tied to that project. initialize must run
 * before getLogger or terminate. It sets the user document folder for logger preferences, builds
 * the context and logger, registers a ProjectObserver on the device list, listens for
 * configuration changes, and attaches the logger to the project. terminate removes both listeners
 * and drops the references, so getLogger returns null afterwards.
 */
package de.galrivio.sopas.etlogic.datalogger;

import de.galrivio.sopas.datalogger.api.Datalogger;
import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.api.common.LoggerPrefs;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.util.ETFolders;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DataloggerManager {

	private final PropertyChangeListener m_configListener = new ConfigChangedListener();

	private class ConfigChangedListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only a change to true marks the project as modified; a change to false leaves the
			// project's flag as it is.
			if ("Modified".equals(evt.getPropertyName())) {
				if (Boolean.TRUE.equals(evt.getNewValue())) {
					m_project.setModified(true);
				}
			}
		}
	}

	private Project m_project;
	private Datalogger m_logger;
	private ProjectObserver m_projectObserver;
	private DataloggerFrameworkContext m_context;

	public void initialize(Project project) {
		m_project = project;
		LoggerPrefs.setUserDocumentFolder(ETFolders.getUserDocumentsFolder().getPath());
		m_context = new DataloggerFrameworkContext(m_project);
		m_logger = new Datalogger(m_context);
		m_projectObserver = new ProjectObserver(m_logger);
		m_project.getDevices().addListener(m_projectObserver);
		m_logger.getConfiguration().addPropertyChangeListener("Modified", m_configListener);
		m_project.setDatalogger(m_logger);
	}

	public void terminate() {
		// The config listener is removed through m_logger, so this must happen before the field is
		// cleared.
		m_logger.getConfiguration().removePropertyChangeListener("Modified", m_configListener);
		m_logger = null;
		m_project.getDevices().removeListener(m_projectObserver);
		m_project = null;
	}

	public IDatalogger getLogger() {
		return m_logger;
	}

}
