package de.galrivio.sopas.framework.frontend.groupfoldingbar;

/**
 * An instance of <code>ETGfbPersistentInfo</code> represents the persistent information of
 * a <code>GroupFoldingBar</code>.
 * <p>
 * This info consists of:
 * <ul>
 * <li>The names of expanded groups, i.e. all groups which are expanded at this time.
 * </ul>
 *
 */
public final class ETGfbPersistentInfo
{
	/**
	 * Null is kept as null and stays distinct from an empty array.
	 */
	private final String[] m_expandedGroups;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTION
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * If <code>expandedGroups</code> is <code>null</code>, <code>getExpandedGroups()</code> will
	 * also return <code>null</code>.
	 */
	public ETGfbPersistentInfo(String[] expandedGroups)
	{
		if( expandedGroups != null )
		{
			// The array is copied, so later changes to the caller's array do not alter the stored
			// names.
			m_expandedGroups = expandedGroups.clone();
		}
		else
		{
			m_expandedGroups = null;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	// DATA ACCESS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String[] getExpandedGroups()
	{
		if( m_expandedGroups == null )
		{
			return null;
		}
		// A copy is returned, so changing the result does not alter this info.
		return m_expandedGroups.clone();
	}
}
