package de.galrivio.sopas.terminalfx.internal.filter;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * filter data interface
 */
public interface IFilter
{

	/**
	 * filter method
	 * 
	 * @param data
	 *            the data to check
	 * @param current
	 *            the current used settings
	 * @return the filter result
	 */
	FilterResult test(ByteBuffer data, Settings current);

}
