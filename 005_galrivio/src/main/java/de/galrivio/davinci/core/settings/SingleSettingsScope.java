/*
 * Holds one group of string settings described by an Entity array, stored in a map under each
 * entity's internal name. The constructor fills every entity with its default. fromProperties and
 * toProperties translate between internal names and property names, skipping transient entities.
 * get, set and has accept an entity's name, alias or property name, all resolved by
 * findEntityByName to the same map slot.
 */
package de.galrivio.davinci.core.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SingleSettingsScope implements SettingsScope
{
	/**
	 * Describes one setting: name is the map key, alias and propertyName are extra lookup keys,
	 * propertyName is also the key in the properties file, noempty makes an empty loaded value
	 * fall back to defaultval, and transience keeps the setting out of Properties.
	 */
	public static class Entity
	{
		String name;
		String alias;
		String propertyName;
		boolean noempty;
		String defaultval;
		boolean transience;
		public Entity(String namein, String aliasin, String propertyNameIn, boolean noemptyIn, String defaultvalIn)
		{
			this ( namein,  aliasin,  propertyNameIn,  noemptyIn,  defaultvalIn,false);
			
		}
		public Entity(String namein, String aliasin, String propertyNameIn, boolean noemptyIn, String defaultvalIn, boolean transientIn)
		{
			this.name=namein;
			this.alias=aliasin;
			this.propertyName=propertyNameIn;
			this.noempty=noemptyIn;
			this.defaultval=defaultvalIn;
			this.transience=transientIn;
		}
		public String toString()
		{
			return this.alias;
		}

	}
	protected Map<String,String> _map=new HashMap<String,String>();
	private Entity[] _entityList;
	private String _groupName;
	private boolean _invalid=false;
	public SingleSettingsScope(String groupName, Entity[] list)
	{
		_entityList=list;
		_groupName=groupName;
		// Filling defaults here means every entity has a map entry before any load or get.
		loadDefaults();
	}
	public String getGroupName()
	{
		return _groupName;
	}
	protected Entity[] getEntityList()
	{
		return _entityList;
	}
	public SettingsScope clone()
	{
		// The copy shares the same Entity array but gets its own value map, filled through copyTo.
		SettingsScope res=new SingleSettingsScope(_groupName, _entityList);
		this.copyTo(res);
		return res;
	}
	public void loadDefaults()
	{
		for(Entity e: getEntityList())
			_map.put(e.name, e.defaultval);
	}
	@Override
	public void fromProperties(Properties props)
	{
		for(Entity e:getEntityList())
			if(!e.transience)
			{
				// "error" marks a missing property, so an absent key, or one whose stored value is
				// literally "error", yields the default.
				String sIn=props.getProperty(e.propertyName,"error");
				_map.put(e.name, defaults(sIn,e.defaultval,e.noempty));
			}

	}
	@Override
	public void toProperties(Properties props)
	{
		for(Entity e:getEntityList())
			if(!e.transience)
				props.setProperty(e.propertyName, _map.get(e.name));
	}
	@Override
	public void copyTo(SettingsScope settings)
	{
		// Values are written by internal name; a target that does not know a name just returns
		// false from set.
		for(Entity e:getEntityList())
			settings.set(e.name, get(e.name));
	}

	/**
	 * Matching ignores case and tries names, then aliases, then property names, so if one entity's
	 * alias equals another's name, the name match wins.
	 */
	private Entity findEntityByName(String key)
	{
		for(Entity e: getEntityList())
			if (key.equalsIgnoreCase(e.name)) return e;
		for(Entity e: getEntityList())
			if (key.equalsIgnoreCase(e.alias)) return e;
		for(Entity e: getEntityList())
			if (key.equalsIgnoreCase(e.propertyName)) return e;
		return null;
	}
	public boolean set(String key, String val)
	{
		Entity e=findEntityByName(key);
		boolean res=e!=null;
		if (res)
		{
			// The value is always stored under the internal name, whichever of the three keys
			// matched, so get("x") and get on its alias return the same value.
			_map.put(e.name, val);
		}
		return res;
	}
	public String get(String key)
	{
		Entity e=findEntityByName(key);
		if (e!=null)
		{

			return _map.get(e.name);
		}
		return "";
	}

	protected String defaults(String sIn, String defaultVal, boolean noEmpty)
	{
		// For example, with noEmpty true an empty input "" returns defaultVal, while with noEmpty
		// false "" is kept.
		if (sIn.equals("error")||(noEmpty&&sIn.isEmpty()))return defaultVal; else return sIn;
	}
	@Override
	public boolean has(String key)
	{
		Entity e=findEntityByName(key);
		if (e!=null)
			return true;
		return false;
	}
	@Override
	public Set<String> getKeySet()
	{
		// Only internal names appear here, and the returned set is the map's live key view.
		return _map.keySet();
	}
	public String toString()
	{
		String str=_groupName+": ";
		for(String key:_map.keySet())
			str+=key+":"+_map.get(key)+",";
		// Drops the trailing comma after the last key:value pair.
		return str.substring(0, str.length()-1);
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
