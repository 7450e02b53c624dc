package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.framework.sdd.update.URLParser;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Base class for wrapping the URL of a device file.
 * <p>
 * Subclasses decide how the file is copied for installation.
 * </p>
 *
 */
public abstract class DeviceFile
{
	private final static Logger LOGGER = Logger.getLogger(DeviceFile.class.getName());
	private final static ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceFile.class);

	private final URL m_url;
	private final boolean m_isStoredInDatabase;

	private final String m_progressPrefix;
	private final String m_imageKey;
	private final boolean m_isValidForInstall;


	/**
	 * imageKey must name a resource known to RESOURCES. getImage looks it up on every call.
	 */
	public DeviceFile(URL url, boolean isStoredInDatabase,boolean isValidForInstall, String imageKey)
	{
		m_url = url;
		m_isStoredInDatabase = isStoredInDatabase;
		m_isValidForInstall=isValidForInstall;
		m_imageKey = imageKey;
		// The copy progress prefix is read once per instance, for subclasses to use when they
		// report progress.
		m_progressPrefix = RESOURCES.getString("installSDD.step.copy.sdd");
	}

	protected URL getURL(){
		return m_url;
	}

	/**
	 *
	 * @return true, if this file is already stored and needs not to be copied.
	 */
	public boolean isStoredInDatabase(){
		return m_isStoredInDatabase;
	}

	public boolean isValidForInstall(){
		return m_isValidForInstall;
	}

	/**
	 * Copies this file to the destination given by the provider.
	 *
	 * @return the copied file, or null if nothing was copied.
	 * @throws IOException
	 */
	public abstract File copyTo(IDestinationProvider destination, ITaskProgressSupport progressSupport) throws IOException;

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("DeviceFile [m_url=");
		builder.append(m_url);
		builder.append(", m_isStoredInDatabase=");
		builder.append(m_isStoredInDatabase);
		builder.append("]");
		return builder.toString();
	}

	protected String getProgressPrefix()
	{
		return m_progressPrefix;
	}

	public String getFileName(){
		String l_fileName=URLParser.getFileNameOf(m_url);
		String l_fileExtension=URLParser.getFileExtensionOf(m_url);
		// No separator is added here, so any dot must come from the parsed extension.
		return l_fileName+l_fileExtension;
	}

	public  ImageView getImage(){
		try
		{
			ImageView l_imageView = new ImageView();
			// A new ImageView is made on each call, so every caller gets its own node. One node
			// can sit in only one place in a scene graph.
			l_imageView.setImage(new Image(RESOURCES.getURL(m_imageKey).openStream()));
			return l_imageView;

		}
		catch (IOException e)
		{
			// A failed read is logged and null is returned, so callers must handle a missing
			// image.
			LOGGER.log(Level.SEVERE, "Can not load image", e);
			return null;
		}
	}

}
