package de.galrivio.sopas.datalogger.api.export.options;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time interval extent. 
 * 
 */
public class TimeRange
{
	/**
	 * getDuration on ALL wraps to -1 (MAX_VALUE minus MIN_VALUE overflows). intersect and
	 * addOffset therefore test for ALL before using bounds.
	 */
	public static final TimeRange ALL = new TimeRange(Long.MIN_VALUE, Long.MAX_VALUE);
	/**
	 * Any range with equal bounds counts as empty, not just this instance. isRangeEmpty compares
	 * bounds.
	 */
	public static final TimeRange EMPTY = new TimeRange(0,0);
	
	private final Date m_startDate;
	private final Date m_endDate;

	/**
	 * Initializes instance.
	 * @param lowerBound start time in milliseconds
	 * @param upperBound end time in milliseconds; must not be less than lowerBound
	 */
	public TimeRange(long lowerBound, long upperBound)
	{
		this(new Date(lowerBound), new Date(upperBound));
	}
	
	/**
	 * Initializes instance. Immutables startDate and endDate.
	 * 
	 * @param startDate must be less than or equal to endDate
	 * @param endDate must be greater than or equal to startDate
	 */
	public TimeRange(Date startDate, Date endDate)
	{
		// Equal bounds are allowed and form an empty range. A null date throws
		// NullPointerException.
		if (startDate.getTime() > endDate.getTime())
		{
			throw new IllegalArgumentException("startDate must be smaller than endDate");
		}
		// Dates are stored as passed. The long-based constructor creates fresh Date objects.
		m_startDate = startDate;
		m_endDate = endDate;
	}
	
	/**
	 * Initializes instance. Immutable startDate; makes startDate and startDate plus rangeDuration longs
	 * (the standard way Dates are made in java).
	 * 
	 * @param startDate must be non-null
	 * @param rangeDuration must be non-negative
	 */
	public TimeRange(Date startDate, long rangeDuration)
	{
		// A negative duration fails the start/end check. A sum beyond the long range wraps around.
		this(new Date(startDate.getTime()), new Date(startDate.getTime() + rangeDuration));
	}
	/**
	 * @return the lower bound of the interval; is not greater than {@link #getEndDate()}.
	 */
	public Date getStartDate()
	{
		return m_startDate;
	}
	
	/**
	 * @return the upper bound of the interval; is not less than {@link #getStartDate()}.
	 */
	public Date getEndDate()
	{
		return m_endDate;
	}
	
	/**
	 * @return the lower bound of the interval; is not greater than {@link #getUpperBound()}.
	 */
	public long getLowerBound()
	{
		return m_startDate.getTime();
	}
	
	/**
	 * @return the upper bound of the interval; is not less than {@link #getLowerBound()}.
	 */
	public long getUpperBound()
	{
		return m_endDate.getTime();
	}
	
	/**
	 * @return getUpperBound() - getLowerBound(), the length of the range
	 */
	public long getDuration()
	{
		return getUpperBound() - getLowerBound();
	}
	
	/**
	 * @return true iff it is equal to the range returned by {@link #ALL}.
	 */
	public boolean isRangeAll()
	{
		// Equality is by bounds, so any range from MIN_VALUE to MAX_VALUE counts as ALL.
		return this.equals(ALL);
	}
	
	/**
	 * @return true iff start and end date are equal.
	 */
	public boolean isRangeEmpty()
	{
		return m_startDate.equals(m_endDate); 
	}
	
	@Override
	public int hashCode()
	{
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result + ((m_endDate == null) ? 0 : m_endDate.hashCode());
		l_result = l_prime * l_result + ((m_startDate == null) ? 0 : m_startDate.hashCode());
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
		TimeRange l_other = (TimeRange)obj;
		if (m_endDate == null)
		{
			if (l_other.m_endDate != null)
			{
				return false;
			}
		}
		else if (!m_endDate.equals(l_other.m_endDate))
		{
			return false;
		}
		if (m_startDate == null)
		{
			if (l_other.m_startDate != null)
			{
				return false;
			}
		}
		else if (!m_startDate.equals(l_other.m_startDate))
		{
			return false;
		}
		return true;
	}

	/**
	 * @param other TimeRange is the right hand side of the intersect operation that calculates a new TimeRange
	 * @return a TimeRange that represents the intersection of the two TimeRanges.
	 */
	public TimeRange intersect(TimeRange other)
	{
		// ALL is tested first, so ALL intersected with anything returns the other range, including
		// EMPTY. The empty test precedes other.isRangeAll, so an empty receiver wins over an ALL
		// argument.
		if (this.isRangeAll())
		{
			return other;
		}
		if (this.isRangeEmpty() || other.isRangeEmpty())
		{
			return EMPTY;
		}
		if (other.isRangeAll())
		{
			return this;
		}
		long l_newLowerBound = Math.max(this.getLowerBound(), other.getLowerBound());
		long l_newUpperBound = Math.min(this.getUpperBound(), other.getUpperBound());
		// Example: 10..20 with 15..30 gives 15..20, and 10..20 with 25..30 gives EMPTY. Touching
		// ranges 10..20 and 20..30 give 20..20, which is empty but does not equal EMPTY.
		if (l_newLowerBound > l_newUpperBound)
		{
			return EMPTY;
		}
		return new TimeRange(l_newLowerBound, l_newUpperBound);
	}

	/**
	 * @param startDate determines the amount of time that is added to the receiver, but only if the receiver is NORMAL 
	 * 				(i.e. it is neither ALL nor EMPTY)
	 * @return a TimeRange with the lower bound augmented by the value of startDate.
	 */
	public TimeRange addOffset(Date startDate)
	{
		if (this.isRangeAll())
		{
			return this;
		}
		if (this.isRangeEmpty())
		{
			return this;
		}
		// Shifts the range and keeps its duration. Example: 1000..3000 with offset 10000 becomes
		// 11000..13000. ALL and empty ranges are returned unchanged.
		Date l_newStartDate = new Date(getLowerBound() + startDate.getTime());
		return new TimeRange(l_newStartDate, this.getDuration());
	}

	
	@Override
	public String toString()
	{
		// A new formatter per call, since SimpleDateFormat is not thread-safe. It uses the default
		// time zone.
		SimpleDateFormat l_dateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SSS"); //$NON-NLS-1$
		StringBuilder l_toString = new StringBuilder();
		l_toString.append("[TimeRange "); //$NON-NLS-1$
		if (isRangeAll())
		{
			l_toString.append("ALL");
		}
		else if (isRangeEmpty())
		{
			l_toString.append("EMPTY");
		}
		else
		{
			l_toString.append("LowerBound="); //$NON-NLS-1$
			l_toString.append(l_dateFormat.format(getStartDate()));
			l_toString.append(", UpperBound="); //$NON-NLS-1$
			l_toString.append(l_dateFormat.format(getEndDate()));
		}
		l_toString.append("]"); //$NON-NLS-1$
		return l_toString.toString();
	}

	
}
