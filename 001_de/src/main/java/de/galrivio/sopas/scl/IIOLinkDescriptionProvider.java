package de.galrivio.sopas.scl;

import de.galrivio.sopas.scl.iolink.ExplicitIOLinkMapping;

/**
 * Provides access to the explicit IO-Link mapping of a device description.
 */
public interface IIOLinkDescriptionProvider 
{
	/**
	 * In IOLinkDescriptionProvider this stays null until a mapping has been loaded successfully.
	 */
	ExplicitIOLinkMapping getMapping();
}
