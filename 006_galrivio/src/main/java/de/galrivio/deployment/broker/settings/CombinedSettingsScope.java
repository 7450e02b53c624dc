/*
 * Presents several settings scopes as one under its own group name. Loading, saving and copying
 * are passed to every member in array order. Lookups and writes go to the first member that
 * reports having the key, so when scopes share a key, the earlier one in the array wins.
 */
package de.galrivio.deployment.broker.settings;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class CombinedSettingsScope implements SettingsScope
{
	private String _name;
	private SettingsScope[] _scopes;
	
	public CombinedSettingsScope(String name, SettingsScope... scopes)
	{
		_name = name;
		_scopes = scopes;
	}
	
	@Override
	public String getGroupName() {
		return _name;
	}

	@Override
	public void fromProperties(Properties props)
	{
		for (SettingsScope scope: _scopes)
		{
			scope.fromProperties(props);
		}
	}
	@Override
	public void toProperties(Properties props)
	{
		for (SettingsScope scope: _scopes)
		{
			scope.toProperties(props);
		}
	}
	
	@Override
	public void copyTo(SettingsScope settings)
	{
		for (SettingsScope scope: _scopes)
		{
			scope.copyTo(settings);
		}
	}

	/**
	 * Only the first member that has the key is written; a key no member knows is not stored, and
	 * false is returned.
	 */
	@Override
	public boolean set(String key, String val)
	{
		for (SettingsScope scope: _scopes)
		{
			if (scope.has(key))
			{
				return scope.set(key, val);
			}
		}
		return false;
	}
	
	/**
	 * Returns an empty string, not null, when no member knows the key.
	 */
	@Override
	public String get(String key)
	{
		for (SettingsScope scope: _scopes)
		{
			if (scope.has(key))
			{
				return scope.get(key);
			}
		}
		return "";
	}

	/**
	 * Clones each member and wraps the clones under the same group name.
	 */
	@Override
	public SettingsScope clone()
	{
		SettingsScope[] cloned = new SettingsScope[_scopes.length];
		for (int i=0;i<_scopes.length; ++i)
		{
			cloned[i] = _scopes[i].clone();
		}
		return new CombinedSettingsScope(_name, cloned);
	}

	@Override
	public boolean has(String key)
	{
		boolean res = false;
		for (SettingsScope scope: _scopes)
		{
			res = res || scope.has(key);
		}
		return res;
	}

	/**
	 * A key present in more than one member appears only once in this union.
	 */
	@Override
	public Set<String> getKeySet() {
		Set<String> set = new HashSet<String>();
		for (SettingsScope scope: _scopes)
		{
			set.addAll(scope.getKeySet());
		}
		return set;
	}
	
	
}
