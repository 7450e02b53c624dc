/*
 * Copies a help file from its URL to the local file chosen by the destination provider and shows
 * the file name as the progress message.
 */
package de.galrivio.sopas.et.view.catalog.management;

import com.google.common.io.ByteStreams;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Representation of a help file.
 */
public class HelpFile extends DeviceFile
{

	/**
	 * Constructor.
	 * 
	 * @param url
	 *            The {@link URL} pointing at the file's location.
	 */
	public HelpFile(final URL url)
	{
		super(url, false, true, "installer.file.help");
	}

	@Override
	public File copyTo(final IDestinationProvider destinationProvider, final ITaskProgressSupport progressSupport) throws IOException
	{
		// The provider decides the target; the URL is only read from.
		final File l_outputFile = destinationProvider.findHelpFileFor(getURL());
		progressSupport.updateMessage(getProgressPrefix() + " " + l_outputFile.getName());

		// Both streams close when the block exits. FileOutputStream truncates an existing target,
		// so an earlier copy is overwritten.
		try (final InputStream l_fromInputStream = getURL().openStream();
				final FileOutputStream l_toOutputStream = new FileOutputStream(l_outputFile))
		{
			ByteStreams.copy(l_fromInputStream, l_toOutputStream);
			return l_outputFile;
		}
		catch (final IOException l_exception)
		{
			// Open, read and write failures all surface as one IOException with the original as
			// its cause.
			throw new IOException("Exception while copying help file.", l_exception);
		}
	}

	@Override
	public String toString()
	{
		return "HelpFile [toString()=" + super.toString() + "]";
	}
}
