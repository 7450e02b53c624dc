package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.io.File;
import java.net.URL;

/**
 * DeviceFile implementation.<br>
 * In SOPAS ET a SDD-File is represented by an URL. Some URLs are pointing
 * to files stored in a database. These files do not need to be stored.
 * This File-class represents a file which does not need to be stored,
 * because it is already in the databse.
 *
 */
public class AlreadyInstalledFile extends DeviceFile
{

	/**
	 * Provide exactly the same URL - the value is only stored to provide in
	 * formation to other interested parties.
	 *
	 * @param url
	 *
	 */
	public AlreadyInstalledFile(URL url)
	{
		// Both flags are false, so the file reports itself as neither stored in the database nor
		// valid for install. The key picks the image that getImage shows.
		super(url, false, false, "installer.file.installed");
	}


	/**
	 * Do not copy this file, because it is already installed.
	 *
	 * @param destination - For this file, it is ignored.
	 *
	 * @return - null is returned by this implementation.
	 */
	@Override
  public File copyTo(IDestinationProvider destination, ITaskProgressSupport progressSupport)
	{
		// Null is the base class's "nothing was copied" result, so callers must handle it instead
		// of expecting a file.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("AlreadyInstalledFile [");
		builder.append("toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}




}
