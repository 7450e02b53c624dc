/*
 * Holds an ordered array of 1-based device numbers selected for download, plus a flag for ignoring
 * constraints.
 */
package de.galrivio.deployment.packageloader.fallback;

public class RelevantsList
{
	private int[] _list    = null;
	
	/**
	 * Selects every device; for example, len 3 gives [1, 2, 3].
	 */
	public RelevantsList(int len)
	{
		_list = new int[len];
		for (int i = 0; i < len; i++)
		{
			_list[i] = i+1;
		}
	}
	
	public RelevantsList(int[] list)
	{
		// The array is stored as given, not copied.
		_list = list;
	}

	public int getSize()
	{
		return _list.length;
	}
	
	public int get(int i)
	{
		return _list[i];
	}
	
	/**
	 * Removes by value, not by position: [1, 2, 3] with remove(2) gives [1, 3]. An absent value or
	 * an empty list leaves the list unchanged.
	 */
	public void remove(int index)
	{
		boolean removed = false;
		if (_list.length < 1)
		{
			return;
		}
	
		int [] list = new int[_list.length-1];
		
		int newIndex = 0;
		for (int i = 0; i < _list.length; i++)
		{
			if (_list[i] != index)
			{
				if (newIndex < list.length)
				{
					list[newIndex++] = _list[i];
				}
			}
			else
			{
				removed = true;
			}
		}
		if (removed)
		{
			_list = list;
		}
	}

	private boolean _ignoreConstraints = false;
	public void setIgnoreConstraints(boolean ignoreConstraints)
	{
		_ignoreConstraints  = ignoreConstraints;
	}
	
	public boolean isIgnoreConstraints()
	{
		return _ignoreConstraints;
	}
}
