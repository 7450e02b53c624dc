package de.galrivio.sopas.etlogic.system;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Helper-class to store the context for Marshalling/UnMarshalling of SlotSettings.
 */
public class SlotSettingsContext
{

	private static JAXBContext ms_context = null;

 	public static JAXBContext getContext() throws JAXBException
 	{
		// Created on first request and reused afterwards. If creation fails, the field stays null
		// and the next call tries again.
		if (ms_context == null)
		{
			ms_context = JAXBContext.newInstance(SlotSettings.class);
		}
		return ms_context;
	}

}
