package de.galrivio.sopas.et.swinggui.multiview.layout.defaultui.automation;

import de.galrivio.sopas.et.swinggui.multiview.layout.IProjectData;
import de.galrivio.sopas.et.swinggui.multiview.layout.ITitleBar;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

/**
 * Adapter class that triggers a title bar update when the project is modified or
 * a project file is loaded.
 * 
 */
public class DefaultTitleBarAdapter
{
	/** The project properties to be shown while a project exists. */
	private static final String PROJECT_MODIFIED = "*";
	private static final String PROJECT_NOTMODIFIED = "";
	private static final String PROJECT_PATH_SPACE = " - ";

	/**
	 * The monitored project data
	 */
	private final IProjectData m_projectData;
	private final PropertyAdapter m_propertyAdapter = new PropertyAdapter();
	
	private ITitleBar m_titleBar;

	public DefaultTitleBarAdapter(IProjectData projectData)
	{
		m_projectData = projectData;
	}

	/**
	 * Initialize the title bar for and with the project data. This can be used
	 * to change the title bar at runtime.
	 * 
	 * @param titleBar the title bar to be updated
	 */
	public void initialize(ITitleBar titleBar)
	{
		m_titleBar = titleBar;
		
		// register data change observer
		m_projectData.addPropertyChangeListener(m_propertyAdapter);

		// Sets the title once now, so it is correct before the first property change arrives.
		updateTitleBar();
	}

	/**
	 * Unregister from title bar and remove listener from project data.
	 */
	public void terminate()
	{
		m_titleBar = null;
		m_projectData.removePropertyChangeListener(m_propertyAdapter);
	}

	/**
	 * Update the title bar with the current project data and the general tool
	 * settings.
	 */
	public void updateTitleBar()
	{
		// current application title
		final String l_strAppTitle = Resources.getText("TOOL_APP_TITLE");

		// The "*" marker shows only when a project file is set, so an unsaved new project shows
		// just the application title.
		String l_modified = m_projectData.isModified() ? PROJECT_MODIFIED : PROJECT_NOTMODIFIED;
		String l_strFile = "";
		File l_theFile = m_projectData.getFile();
		if (l_theFile != null) // current project file
		{
			// With file "plant.spr" and unsaved changes this yields "plant.spr* - " followed by
			// the application title.
			l_strFile = l_theFile.getName() + l_modified + PROJECT_PATH_SPACE;
		}
		final String l_title = l_strFile + l_strAppTitle;

		// The title text is built on the calling thread; only the setText call goes into the
		// Runnable handed to SwingUtil.
		SwingUtil.invokeThreadSafeDontWait(new Runnable() {
			public void run() {
				m_titleBar.setText(l_title);
			}
		});
	}

	/**
	 * Every project property change rebuilds the whole title, whatever the property name.
	 */
	private class PropertyAdapter implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			updateTitleBar();
		}
	}

}
