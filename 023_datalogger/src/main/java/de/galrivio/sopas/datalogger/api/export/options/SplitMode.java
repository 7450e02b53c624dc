package de.galrivio.sopas.datalogger.api.export.options;

/**
 * File split mode information. 
 *
 */
public class SplitMode
{
	public static enum Mode
	{
		/** Splitting is off. */
		DONT_SPLIT,
		/** Splitting a stream of frames by size like by bytes. */
		SPLIT_BY_SIZE,
		/** Splitting a stream of frames by numbers. */
		SPLIT_BY_ROWS
	}
	
	/**
	 * The private constructor and factories that only create the other modes make this the only
	 * DONT_SPLIT instance. Its limit of 0 matters for equals.
	 */
	public static final SplitMode NONE = new SplitMode(Mode.DONT_SPLIT, 0);
	public static final int DEFAULT_ROW_LIMIT = 32768;
	public static final long DEFAULT_BYTE_LIMIT = 1000000;
	public static final Mode DEFAULT_SPLIT_MODE = Mode.DONT_SPLIT;
	
	private final Mode m_mode;
	private final long m_limit;

	
	/**
	 * @param maxBytes should be greater than zero; how many bytes to put in one file
	 * @return an interpreted split mode object
	 */
	public static SplitMode createSplitBySize(long maxBytes)
	{
		// The limit is not validated; zero or negative values are accepted.
		return new SplitMode(Mode.SPLIT_BY_SIZE, maxBytes);
	}
	
	/**
	 * @param maxRows should be greater than zero; how many matrix rows (frames) to put in one file
	 * @return an interpreted split mode object
	 */
	public static SplitMode createSplitByRows(long maxRows)
	{
		return new SplitMode(Mode.SPLIT_BY_ROWS, maxRows);
	}
	
	/**
	 * @param mode must be non-null
	 * @param limit a non-negative integer
	 */
	private SplitMode(Mode mode, long limit)
	{
		m_mode = mode;
		m_limit = limit;
	}
	
	public Mode getMode()
	{
		return m_mode;
	}

	/**
	 * @return the limit given at initialization.
	 */
	public long getLimit()
	{
		return m_limit;
	}
	
	@Override
	public int hashCode()
	{
		final int l_prime = 31;
		int l_result = 1;
		// Folds the long into an int. Example: 1000000 fits in the low 32 bits, so the high half
		// adds nothing.
		l_result = l_prime * l_result + (int)(m_limit ^ (m_limit >>> 32));
		l_result = l_prime * l_result + ((m_mode == null) ? 0 : m_mode.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		// note that after this the cast is correct
		SplitMode l_other = (SplitMode)obj;
		if (m_limit != l_other.m_limit)
		{
			return false;
		}
		// Enum constants compare by identity.
		if (m_mode != l_other.m_mode)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * @return true iff categorized as {@link Mode#SPLIT_BY_SIZE}
	 */
	public boolean isSplitBySize()
	{		
		if (m_mode == Mode.SPLIT_BY_SIZE)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * @return true iff categorized as {@link Mode#SPLIT_BY_ROWS}
	 */
	public boolean isSplitByRows()
	{		
		if (m_mode == Mode.SPLIT_BY_ROWS)
		{
			return true;
		}
		return false;
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder l_toString = new StringBuilder();
		l_toString.append("[SplitMode"); //$NON-NLS-1$
		l_toString.append(" Mode="); //$NON-NLS-1$
		l_toString.append(m_mode.toString());
		// The limit is omitted for DONT_SPLIT, since it carries no meaning there.
		if (m_mode != Mode.DONT_SPLIT)
		{
			l_toString.append(", Limit="); //$NON-NLS-1$
			l_toString.append(m_limit);
		}
		l_toString.append("]"); //$NON-NLS-1$
		return l_toString.toString();
	}
}
