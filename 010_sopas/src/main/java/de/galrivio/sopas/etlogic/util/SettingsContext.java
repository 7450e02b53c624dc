/*
 * Creates one JAXBContext for Settings lazily on the first getContext call and returns that same
 * instance on later calls.
 */
package de.galrivio.sopas.etlogic.util;

import de.galrivio.sopas.scl.Settings;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class SettingsContext
{
	private static JAXBContext ms_context = null;

	public static JAXBContext getContext() throws JAXBException
	{
		if (ms_context == null)
		{
			ms_context = JAXBContext.newInstance(Settings.class);
		}
		return ms_context;
	}
}
