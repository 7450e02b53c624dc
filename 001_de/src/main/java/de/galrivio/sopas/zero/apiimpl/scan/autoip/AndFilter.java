/*
 * Combines sensor filters so that a sensor passes only if each one of them accepts it.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import java.util.ArrayList;
import java.util.Collection;

public final class AndFilter implements ISensorFilter
	{
	private final Collection <ISensorFilter> m_filters;

	public AndFilter(final Collection <ISensorFilter> p_filters)
		{
		// Copied, so later changes to the caller's collection leave this filter unchanged.
		m_filters = new ArrayList <ISensorFilter>(p_filters);
		}
	
	
	@Override
	public boolean accept(final ISensor p_sensor)
		{
		// Stops at the first rejection without asking later filters; an empty filter list accepts
		// every sensor.
		for (ISensorFilter l_filter : m_filters)
			{
			if (!l_filter.accept(p_sensor))
				{
				return false;
				}
			}
		return true;
		}

	}
