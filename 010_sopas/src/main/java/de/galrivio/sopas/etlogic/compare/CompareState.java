package de.galrivio.sopas.etlogic.compare;

/**
 * Indicates the {@link CompareState} of two different devices or system slots. 
 *
 */
public enum CompareState 
{
	STANDALONE(0), //An entity that exists only one time
	SYNCHRON(5), //Both entities are identical
	NOT_SYNCHRONIZABLE_ANYMORE (10), //Both entities may have a different structure, so the can't be compared to at all
	ASYNCHRON(15); //Both entities exist and values are not the same
	
	/**
	 * A higher value means higher priority: ASYNCHRON (15) outranks NOT_SYNCHRONIZABLE_ANYMORE
	 * (10), SYNCHRON (5) and STANDALONE (0).
	 */
	private int m_priority;
	
	private CompareState(int severity)
	{
		this.m_priority = severity;
	}
	
	/**
	 * The comparison is strict, so equal states return false.
	 */
	public boolean hasHigherPriority(CompareState other) 
	{
		if ( this.m_priority > other.m_priority)
			return true;
		
		return false;
	}
	
	public boolean hasHighestPriority()
	{
		if ( this.m_priority == ASYNCHRON.m_priority)
			return true;
		
		return false;
	}
}
