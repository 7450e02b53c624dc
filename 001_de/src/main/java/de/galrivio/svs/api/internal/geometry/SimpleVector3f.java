/*
 * Holds a three-component float vector whose x, y and z are set once by the constructor in final
 * fields; toString prints each component with three decimal places.
 */
package de.galrivio.svs.api.internal.geometry;

import de.galrivio.svs.api.geometry.IVector3f;

public class SimpleVector3f
implements IVector3f
{
	private final float m_x;
	private final float m_y;
	private final float m_z;

	public SimpleVector3f(float x, float y, float z)
	{
		m_x = x;
		m_y = y;
		m_z = z;
	}

	@Override
	public float x()
	{
		return m_x;
	}

	@Override
	public float y()
	{
		return m_y;
	}

	@Override
	public float z()
	{
		return m_z;
	}

	@Override
	public String toString()
	{
		return String.format("(%.3f, %.3f, %.3f)", x(), y(), z());
	}
}
