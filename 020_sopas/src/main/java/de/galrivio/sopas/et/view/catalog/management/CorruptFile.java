package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.io.File;
import java.net.URL;

/**
 * DeviceFile implementation.<br>
 * Represents a corrupt file, which is not valid for install and is never copied.
 *
 */
public class CorruptFile extends DeviceFile
{

	/**
	 * Provide exactly the same URL - the value is only stored to provide in
	 * formation to other interested parties.
	 *
	 * @param url the URL of the file
	 *
	 */
	public CorruptFile(URL url)
	{
		// Both flags are false, so isValidForInstall always returns false for this type.
		super(url, false, false, "installer.file.installed");
	}


	/**
	 * Do not copy this file.
	 *
	 * @param destination - For this file, it is ignored.
	 *
	 * @return - null is returned by this implementation.
	 */
	@Override
  public File copyTo(IDestinationProvider destination, ITaskProgressSupport progressSupport)
	{
		// Null signals that nothing was copied, as the base contract allows.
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
		builder.append("CorruptFile [");
		builder.append("toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}




}
