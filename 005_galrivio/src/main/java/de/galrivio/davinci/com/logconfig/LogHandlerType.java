/*
 * Defines a fixed registry of log handler kinds, each with a name, an ordered list of allowed
 * parameters with parallel default values, and a subset of parameters hidden from display. Every
 * constructor call registers the new instance in a static name map, so the four public constants
 * are the types that getTypeByName and the list methods return. LogHandler reads the allowed names
 * and their defaults to seed its parameters.
 */
package de.galrivio.davinci.com.logconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogHandlerType {
	private String m_Name;
	private List<String> m_AllowedParams;
	private List<String> m_HiddenAllowedParams;
	private List<String> m_ParamDefaults;
	
	/**
	 * Declared before the constants so that it is already initialized when their constructors put
	 * themselves into it; placed below them, the map would still be null during registration.
	 */
	private static Map<String,LogHandlerType> m_HandlerTypes = new HashMap<>(); 
	
	private LogHandlerType(String s,String[] allowedParams,String[] allowedParamDefaults,String[] hiddenAllowedParams) {
		this.m_Name=s;
		this.m_AllowedParams=new ArrayList<>();
		this.m_ParamDefaults=new ArrayList<>();
		this.m_HiddenAllowedParams=new ArrayList<>();
		
		// Defaults are matched to names by position, so the two arrays must line up.
		if(allowedParams.length!=allowedParamDefaults.length) {
			throw new IllegalArgumentException("LogHandlerType: allowedParams and allowedParamDefaults must have same length");
		}
		for(int i=0; i<allowedParams.length; i++) {
			this.m_AllowedParams.add(allowedParams[i]);
		}
		for(int i=0; i<allowedParamDefaults.length; i++) {
			this.m_ParamDefaults.add(allowedParamDefaults[i]);
		}
		for(int i=0; i<hiddenAllowedParams.length; i++) {
			this.m_HiddenAllowedParams.add(hiddenAllowedParams[i]);
		}
		// Registering under an existing name replaces the earlier type in the map.
		m_HandlerTypes.put(s,this);
	}
	
	private LogHandlerType(String s,String[] allowedParams,String[] allowedParamDefaults) {
		this(s,allowedParams,allowedParamDefaults,new String[0]);
	}
	
	@Override public String toString() {
		return this.m_Name;
	}
	
	
	/**
	 * Read-only view, so callers cannot change the allowed parameters.
	 */
	public List<String> getAllowedParams() {
		return Collections.unmodifiableList(this.m_AllowedParams);
	}
	
	/**
	 * For FILE this returns eleven names, omitting reactonsignal.
	 */
	public List<String> getNonHiddenAllowedParams() {	// non-hidden params (for displaying)
		List<String> result=new ArrayList<>();
		for(String s:this.m_AllowedParams) {
			if(!this.m_HiddenAllowedParams.contains(s))
				result.add(s);
		}
		return result;
	}
	
	public String getDefaultParam(String paramName) {
		// An unknown name yields an empty string; e.g. filename on FILE sits at index 4 and gives
		// logger.out.
		int idx = this.m_AllowedParams.indexOf(paramName);
		if(idx>=0) {
			return this.m_ParamDefaults.get(idx);
		}
		else {
			return "";
		}
	}
	
	public final static LogHandlerType DEBUG = new LogHandlerType("debug",
		new String[] {"datetime","timestamp","logpath","loglevel"},
		new String[] {"false","true","true","true"});

	public final static LogHandlerType GATE = new LogHandlerType("gate",
		new String[] {"datetime","timestamp","logpath","loglevel","gate"},
		new String[] {"false","true","true","true","SERIAL_AUX"});
	
	public final static LogHandlerType FILE = new LogHandlerType("file",
		new String[] {"datetime","timestamp","logpath","loglevel","filename",
			"sync","secure","reset","filesize","truncatesize","writeinterval","reactonsignal"},
		new String[] {"false","true","true","true","logger.out",
			"true","false","false","1048576","524288","1000","false"},
		new String[] {"reactonsignal"});

	public final static LogHandlerType STIMULI = new LogHandlerType("stimuli",
		new String[] {"recordingpath"},
		new String[] {"file:///c:/vendor"});
	
	/**
	 * Throws IllegalArgumentException for an unknown name, including null.
	 */
	public static LogHandlerType getTypeByName(String s) {
		LogHandlerType t=m_HandlerTypes.get(s);
		if(t==null)
			throw new IllegalArgumentException(s+" is not a log handler type");
		return t;
	}
	
	public static List<LogHandlerType> getLogHandlerTypes() {
		// The order follows the HashMap, not the declaration order of the constants.
		List<LogHandlerType> result=new ArrayList<>();
		for(LogHandlerType t:m_HandlerTypes.values()) {
			result.add(t);
		}
		return result;
	}
	
	public static List<String> getLogHandlerTypeNames() {
		List<String> result=new ArrayList<>();
		for(LogHandlerType t:m_HandlerTypes.values()) {
			result.add(t.toString());
		}
		return result;
	}
}
