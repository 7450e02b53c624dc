package de.galrivio.sopas.et.view.catalog.management;

import java.io.File;
import java.net.URL;

/**
 * An interface to map a device file's {@link URL} to a {@link File} representation.
 */
public interface IDestinationProvider
{
	/**
	 * Resolves the {@link File} representation of the given device file's {@link URL}.
	 * 
	 * @param fileURL
	 *            The device file's {@link URL}.
	 * @return The {@link File} representing the given {@link URL}.
	 */
	File findDeviceFileFor(URL fileURL);

	/**
	 * Resolves the {@link File} representation of the given help file's {@link URL}.
	 * 
	 * @param fileURL
	 *            The help file's {@link URL}.
	 * @return The {@link File} representing the given {@link URL}.
	 */
	File findHelpFileFor(URL fileURL);
}
