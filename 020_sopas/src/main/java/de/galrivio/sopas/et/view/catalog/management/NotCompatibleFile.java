/*
 * Device file entry that carries a version and whose copyTo never writes anything.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.framework.sdd.packagexml.Version;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.io.File;
import java.net.URL;

/**
 * A device file that is not compatible and therefore never copied.
 */
public class NotCompatibleFile extends DeviceFile
{
	/**
	 * Version supplied at construction, only read back through getVersion.
	 */
	private Version m_version;
	
	public NotCompatibleFile(final URL url, final Version version)
	{
		super(url,false, false, "installer.file.installed");
		m_version = version;
	}
	
	@Override
	public File copyTo(final IDestinationProvider destination, final ITaskProgressSupport progressSupport)
	{
		// Null means no file was produced; callers of copyTo must allow for it.
		return null;
	}

	@Override
	public String toString()
	{
		return "NotCompatibleFile [toString()=" + super.toString() + "]";
	}
	
	public Version getVersion()
	{
		return m_version;
	}
}
