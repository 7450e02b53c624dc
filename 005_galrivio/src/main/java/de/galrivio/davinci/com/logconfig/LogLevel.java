/*
 * Defines the fixed set of log levels as single shared instances named by lowercase strings. Each
 * one is registered in a name map and in an ordered list as it is created, so levels can be
 * compared by identity and looked up by name.
 */
package de.galrivio.davinci.com.logconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogLevel {
	private String m_String;
	
	/**
	 * Both collections are declared before the constants so they exist when the constructors add
	 * to them; m_Levels keeps declaration order, OFF first and INHERIT last.
	 */
	private static Map<String,LogLevel> m_LevelsByName = new HashMap<>();
	private static List<LogLevel> m_Levels = new ArrayList<>(); 
	
	private LogLevel(String s) {
		this.m_String=s;
		m_LevelsByName.put(s,this);
		m_Levels.add(this);
	}
	
	@Override public String toString() {
		return this.m_String;
	}
	
	public final static LogLevel OFF   =new LogLevel("off");
	public final static LogLevel SEVERE=new LogLevel("severe");
	public final static LogLevel WARNING=new LogLevel("warning");
	public final static LogLevel INFO  =new LogLevel("info");
	public final static LogLevel CONFIG=new LogLevel("config");
	public final static LogLevel FINE  =new LogLevel("fine");
	public final static LogLevel FINER =new LogLevel("finer");
	public final static LogLevel FINEST=new LogLevel("finest");
	public final static LogLevel ALL   =new LogLevel("all");
	public final static LogLevel INHERIT   =new LogLevel("inherit");
	
	public static LogLevel GetLevelByName(String s) {
		// Lookup is case-sensitive: "warning" works, while "WARNING" or an empty string throws.
		LogLevel ret = m_LevelsByName.get(s);
		if(ret==null)
			throw new IllegalArgumentException(s+" is an invalid log level name");
		return ret;
	}
	
	public static List<LogLevel> GetLogLevels() {
		return Collections.unmodifiableList(m_Levels);
	}
	
	public static List<String> GetLogLevelNames() {
		// Returns a new read-only list of names in the same order as GetLogLevels.
		List<String> names=new ArrayList<>();
		for(LogLevel l:m_Levels) {
			names.add(l.toString());
		}
		return Collections.unmodifiableList(names);
	}
}
