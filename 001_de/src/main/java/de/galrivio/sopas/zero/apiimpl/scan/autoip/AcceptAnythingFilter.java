/*
 * Sensor filter whose accept answers true for every sensor passed in.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

public final class AcceptAnythingFilter implements ISensorFilter
	{
	@Override
	public boolean accept(final ISensor p_sensor)
		{
		return true;
		}
	}
