/*
 * Defines three ControlState constants, created only inside this class, each with a number that
 * ranks its severity and a label used by toString; equality and hash depend on the number alone.
 */
package de.galrivio.sopas.framework.frontend.devicepage.controlstate;

public final class ControlState implements Comparable<ControlState>
{
	public static final ControlState STATUS_NORMAL = new ControlState(0, "Normal"); //$NON-NLS-1$
	public static final ControlState STATUS_OUT_OF_SYNC = new ControlState(1, "OutOfSync"); //$NON-NLS-1$
	public static final ControlState STATUS_VIOLATED_CONDITION = new ControlState(2, "ViolatedCondition"); //$NON-NLS-1$

	private final int m_number;
	private final String m_string;

	private ControlState(int number, String string)
	{
		m_number = number;
		m_string = string;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("[ControlState: ").append(m_string).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int compareTo(ControlState o)
	{
		// Reversed order: a higher number compares as smaller. For example,
		// STATUS_NORMAL.compareTo(STATUS_VIOLATED_CONDITION) is 2 - 0 = 2, so the more severe
		// state sorts first.
		return o.m_number - m_number;
	}

	@Override
	public int hashCode()
	{
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result + m_number;
		return l_result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ControlState l_other = (ControlState) obj;
		if (m_number != l_other.m_number) return false;
		return true;
	}
}
