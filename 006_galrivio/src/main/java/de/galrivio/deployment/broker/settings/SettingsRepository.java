/*
 * Keeps setting groups keyed by group name and moves them between those groups and one properties
 * file. load reads the file into a single Properties object and lets every registered group pull
 * its own keys from it. save has every group push its keys into one Properties object and then
 * writes that object out. Only groups registered before a load or save take part in it.
 */
package de.galrivio.deployment.broker.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class SettingsRepository {
	
	/**
	 * Keyed by getGroupName(), so adding a second group with the same name replaces the first.
	 */
	private HashMap< String, SettingsScope > _map = new HashMap<String,SettingsScope>();
	
	public SettingsRepository(){
		super();
	}
	
	public SettingsRepository( SettingsScope ... settingsList){
		for(SettingsScope bs : settingsList)
			addSettingGroup( bs );
	}

	public void addSettingGroup( SettingsScope settinggroup ){
		_map.put( settinggroup.getGroupName() , settinggroup );
	}

	public void load( File propFile ){
		Properties props = new Properties();
		try {
			FileInputStream fi = new FileInputStream( propFile );
			props.load( fi );
			fi.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file that cannot be read only prints a stack trace. The groups then read an empty
		// Properties object, which SingleSettingsScope turns into each entry's default.
		for( SettingsScope s : _map.values() )
			s.fromProperties( props );		
	}

	public void save( File propFile ){
		Properties props = new Properties();
		for( SettingsScope s : _map.values() )
			s.toProperties( props );
		try {
			FileOutputStream fo = new FileOutputStream( propFile );
			props.store( fo , "" );
			fo.close();
		} catch (FileNotFoundException e) {
			// Write failures, unlike read failures, reach the caller as a RuntimeException that
			// names the file and wraps the cause.
			throw new RuntimeException( "Could not save settings to " + propFile, e );
		} catch (IOException e) {
			throw new RuntimeException( "Could not save settings to " + propFile, e );
		}
	}
	
	public SettingsScope getCommunicationSettings(){
		// Returns null when no group named "communication" has been registered.
		return getSettingsScopeByName( "communication" );
	}

	public SettingsScope getSettingsScopeByName(String key) {
		return _map.get( key );
	}
}
