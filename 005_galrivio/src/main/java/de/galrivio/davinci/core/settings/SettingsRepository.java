/*
 * Holds settings scopes keyed by group name and moves all of them to and from one properties file.
 * load reads the file into a Properties object and then lets every registered scope pull its
 * values from it. save does the reverse: every scope writes into one Properties object, which is
 * then stored.
 */
package de.galrivio.davinci.core.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class SettingsRepository
{
	private HashMap<String,SettingsScope> _map=new HashMap<String,SettingsScope>();
	public SettingsRepository(){}
	public SettingsRepository(SettingsScope ...settingsList)
	{
		for(SettingsScope bs:settingsList)
		{
			addSettingGroup(bs);
		}
	}
	public void addSettingGroup(SettingsScope settinggroup)
	{
		// A later scope with the same group name replaces the earlier one.
		_map.put(settinggroup.getGroupName(), settinggroup);
	}
	
	public void load(File propFile)
	{
		Properties props=new Properties();
		FileInputStream fi;
		try {
			fi = new FileInputStream(propFile);
		
			props.load(fi);
			fi.close();
		} catch (FileNotFoundException e) {
			// A missing or unreadable file is only printed, and the loop below still runs on the
			// empty or partly filled Properties, so scopes fall back to their defaults.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(SettingsScope bs:_map.values())
			bs.fromProperties(props);
	}
	public void save(File propFile)
	{
		Properties props=new Properties();
		for(SettingsScope bs:_map.values())
			bs.toProperties(props);
		FileOutputStream fo;
		try {
			fo = new FileOutputStream(propFile);
			// The empty string is written as the comment header of the stored file.
			props.store(fo, "");
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public SettingsScope  getSettingsScopeByName(String key) 
	{	
			// Returns null for a group name that was never added.
			return _map.get(key);	
	}
	
}
