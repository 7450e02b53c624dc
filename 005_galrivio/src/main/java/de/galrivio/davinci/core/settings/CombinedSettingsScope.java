/*
 * Presents several SettingsScope instances as one scope under a single group name. Bulk operations
 * (fromProperties, toProperties, copyTo) pass through to every member in array order. Key lookups
 * (set, get) go only to the first member whose has() accepts the key. clone builds a new combined
 * scope from clones of each member, so edits to the copy do not reach the original members.
 */
package de.galrivio.davinci.core.settings;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class CombinedSettingsScope implements SettingsScope
{
	private String _name;
	private SettingsScope[] _scopes;
	private boolean _invalid=false;
	public CombinedSettingsScope(String name,SettingsScope... scopes)
	{
		this._name=name;
		this._scopes=scopes;
	}
	public String getGroupName()
	{
		return _name;
	}
	@Override
	public void fromProperties(Properties props)
	{
		for(SettingsScope scope:_scopes)
			scope.fromProperties(props);
	}
	@Override
	public void toProperties(Properties props)
	{
		for(SettingsScope scope:_scopes)
			scope.toProperties(props);
	}
	@Override
	public void copyTo(SettingsScope settings) 
	{
		for(SettingsScope scope:_scopes)
			scope.copyTo(settings);		
	}

	@Override
	public boolean set(String key, String val) {
		// The first member that knows the key wins, so a key shared by two members can only ever
		// be read or written in the earlier one; with no match set returns false and get returns
		// "".
		for(SettingsScope scope:_scopes)
			if (scope.has(key))
				return scope.set(key, val);
		return false;
	}
	@Override
	public String get(String key) {
		for(SettingsScope scope:_scopes)
			if (scope.has(key))
				return scope.get(key);
		return "";
	}
	@Override
	public SettingsScope clone()
	{
		SettingsScope[] cloned=new SettingsScope[_scopes.length];
		for(int i=0;i<_scopes.length;i++)
			cloned[i]=_scopes[i].clone();
		return new CombinedSettingsScope(_name,cloned);
	}
	@Override
	public boolean has(String key) {
		boolean res=false;
		// Once one member reports the key, the || short-circuits and later members are not asked.
		for(SettingsScope scope:_scopes)
			res=res||scope.has(key);
		return res;
	}
	@Override
	public Set<String> getKeySet() {
		Set<String> set=new HashSet<>();
		for(SettingsScope scope:_scopes)
			set.addAll(scope.getKeySet());
		return set;
	}
	public String toString()
	{
		String str="";
		for(SettingsScope scope:_scopes)
			str+=scope.toString()+"; ";
		// Each member's text is followed by "; ", and the substring removes the trailing
		// separator.
		return str.substring(0, str.length()-2);
	}
	@Override
	public boolean isInvalid() {
		return _invalid;
	}
	public void setInvalid()
	{
		_invalid=true;
	}
	
}
