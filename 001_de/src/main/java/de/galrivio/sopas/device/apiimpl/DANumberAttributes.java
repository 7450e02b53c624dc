/*
 * Holds the value range, default value, physical unit and fixed-point layout of a numeric node in
 * final fields set once by the constructor. Each getter returns its constructor argument as given,
 * and isFixedPointNumber is the only method that derives a value, using the fixed-point position
 * alone.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Default Implementation of IDANumberAttributes.
 * 
 */
public final class DANumberAttributes implements IDANumberAttributes
{
	/**
	 * The constructor stores every argument without checks, so any of these may be null and the
	 * minimum may exceed the maximum.
	 */
	private final Number m_minValue;
	private final Number m_maxValue;
	private final Number m_defaultValue;
	private final String m_physicalUnit;
	private final DAFixedPointBase m_fixedPointBase;
	private final Integer m_fixedPointPosition;


	/**
	 * Constructor
	 */
	public DANumberAttributes(final Number minValue, final Number maxValue, final Number defaultValue, final String physicalUnit, final DAFixedPointBase fixedPointBase, final Integer fixedPointPosition)
	{
		m_minValue = minValue;
		m_maxValue = maxValue;
		m_defaultValue = defaultValue;
		m_physicalUnit = physicalUnit;
		m_fixedPointBase = fixedPointBase;
		m_fixedPointPosition = fixedPointPosition;
	}


	public Number getMinValue()
	{
		return m_minValue;
	}


	public Number getMaxValue()
	{
		return m_maxValue;
	}


	public Number getDefaultValue()
	{
		return m_defaultValue;
	}


	public String getPhysicalUnit()
	{
		return m_physicalUnit;
	}


	public boolean isFixedPointNumber()
	{
		// A null, zero or negative position counts as floating point and the base is ignored:
		// position 3 gives true, 0 or null gives false.
		if(m_fixedPointPosition != null && m_fixedPointPosition.intValue() > 0)
		{
			return true;
		}

		// This must be a floating point number.
		return false;
	}


	public DAFixedPointBase getFixedPointBase()
	{
		return m_fixedPointBase;
	}


	public Integer getFixedPointPosition()
	{
		return m_fixedPointPosition;
	}


	/**
	 * Null values print as "null", except the physical unit, which is left out entirely when null;
	 * e.g. min 0, max 100 and no unit give "MinVal=0, MaxVal=100, DefVal=…" with no PhyUnit part.
	 */
	public String toString()
	{
		final StringBuffer l_ret = new StringBuffer();
		
		l_ret.append("MinVal=").append(m_minValue);
		l_ret.append(", MaxVal=").append(m_maxValue);
		l_ret.append(", DefVal=").append(m_defaultValue);
		l_ret.append(", FixedPointPosition=").append(m_fixedPointPosition);
		l_ret.append(", FixedPOintBase=").append(m_fixedPointBase);
		if(m_physicalUnit != null)
		{
			l_ret.append(", PhyUnit=").append(m_physicalUnit);
		}
		
		return l_ret.toString();
	}
}
