/*
 * Holds one settings group as a map from internal name to value, with the allowed keys fixed by an
 * Entity array. The constructor fills every entry with its default. fromProperties then overwrites
 * the non-transient entries from the file, and toProperties writes them back. set, get and has
 * accept an entity's name, alias or property name, ignoring case.
 */
package de.galrivio.deployment.broker.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SingleSettingsScope implements SettingsScope{
	
	/**
	 * Describes one setting: its map key, a display alias, the key used in the file, whether an
	 * empty file value counts as missing, its default, and whether it stays out of files.
	 */
	protected static class Entity{
		String name;
		String alias;
		String propertyName;
		boolean noempty;
		String defaultval;
		boolean transience;
		
		public Entity( String namein, String aliasin, String propertyNameIn, boolean noemptyIn, String defaultvalIn ){
			this( namein , aliasin , propertyNameIn , noemptyIn , defaultvalIn , false );
		}

		public Entity( String namein, String aliasin, String propertyNameIn, boolean noemptyIn, String defaultvalIn, boolean transientIn ){
			name=namein;
			alias=aliasin;
			propertyName=propertyNameIn;
			noempty=noemptyIn;
			defaultval=defaultvalIn;
			transience = transientIn;
		}

		public String toString(){
			return alias;
		}
	}

	protected Map< String, String > _map = new HashMap< String, String >();
	private Entity[] _entityList;
	private String _groupName;
	
	public SingleSettingsScope( String groupName , Entity[] _list ){
		super();
		_entityList=_list;
		_groupName = groupName;
		loadDefaults();
	}
	
	public String getGroupName(){
		return _groupName;
	}

	protected Entity[] getEntityList(){
		return _entityList;
	}	
	
	/**
	 * The copy shares the same Entity array, not a copy of it, and then receives every value
	 * through copyTo.
	 */
	public SettingsScope clone(){
		SettingsScope res = new SingleSettingsScope( _groupName , _entityList );
		copyTo( res );
		return res;
	}

	public void loadDefaults(){
		for( Entity e : getEntityList() ){
			_map.put( e.name , e.defaultval );
		}
	}

	public void fromProperties( Properties props ){
		for( Entity e : getEntityList() ){
			if( !e.transience ){
				// "error" marks a property missing from the file
				String sIn = props.getProperty( e.propertyName , "error" );
				// Example: a property absent from the file arrives as "error" and becomes
				// defaultval. With noempty set, an empty value also becomes defaultval. Any other
				// value is kept as read.
				_map.put( e.name , defaults( sIn , e.defaultval , e.noempty ) );	
			}
		}
	}

	public void toProperties( Properties props ){
		for( Entity e : getEntityList() ){
			if( !e.transience ){
				// Properties rejects null values, so an entry holding null here makes setProperty
				// throw NullPointerException.
				props.setProperty( e.propertyName , _map.get( e.name ) );
			}
		}
	}

	public void copyTo( SettingsScope settings ){
		for( Entity e : getEntityList() ){
			// Values are passed by internal name, and a target scope that does not know a name
			// returns false and ignores it.
			settings.set( e.name , get( e.name ) );
		}		
	}

	/**
	 * Searches every name first, then every alias, then every property name. A key equal to one
	 * entity's name therefore wins over another entity's alias. A null key throws
	 * NullPointerException.
	 */
	private Entity findEntityByName( String key ){
		for( Entity e : getEntityList() ){
			if( key.equalsIgnoreCase( e.name ) )
				return e;
		}
		for( Entity e : getEntityList() ){
			if( key.equalsIgnoreCase( e.alias ) )
				return e;
		}
		for( Entity e : getEntityList() ){
			if( key.equalsIgnoreCase( e.propertyName ) )
				return e;
		}
		return null;		
	}

	public boolean set( String key , String val ){
		Entity e = findEntityByName( key );
		boolean res = e != null;
		if( res )
			_map.put( e.name , val );
		return res;
	}
	
	public String get( String key ){
		Entity e = findEntityByName( key );
		if( e != null ){
			return _map.get( e.name );
		}
		// An unknown key gives "", the same result as a known key whose value is empty.
		return "";
	}

	protected String defaults( String sIn , String defaultVal , boolean noEmpty ){
		return (sIn.equals("error")||(noEmpty&&sIn.isEmpty()))? defaultVal : sIn;
	}

	public boolean has( String key ){
		Entity e = findEntityByName( key );
		return e != null;
	}

	public Set<String> getKeySet(){
		// This is the live key set of the internal map and holds internal names only, not aliases
		// or property names.
		return _map.keySet();
	}
}
