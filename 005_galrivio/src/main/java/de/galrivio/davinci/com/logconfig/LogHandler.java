/*
 * Models one named log handler: its type, its level and a parameter map seeded with the type's
 * defaults, plus a comma-separated parameter string kept for toString. It writes itself as a
 * loghandler XML element in the layout LogConfigFactory reads back.
 */
package de.galrivio.davinci.com.logconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LogHandler {
	private String m_Name;
	private LogHandlerType m_Type;
	private LogLevel m_Level;
	private Map<String,String> m_Parameters;
	/**
	 * Refreshed only by the constructor and getParameterString, so toString reflects the
	 * parameters as of the last such call.
	 */
	private String m_parameterString=""; // parameter string for display

	public LogHandler(String name,LogHandlerType type,LogLevel level) {
		this.m_Name=name;
		this.m_Type=type;
		this.m_Level=level;
		this.m_Parameters=new HashMap<>();
		// Every allowed parameter of the type starts with its default, e.g. a FILE handler starts
		// with twelve entries.
		for(String param:type.getAllowedParams()) {
			this.m_Parameters.put(param, type.getDefaultParam(param));
		}
		this.m_parameterString=this.getParameterString();
	}
	
	public void addParameter(String key,String value) {
		// Replaces an existing value, or adds the key even when the type does not list it.
		this.m_Parameters.put(key,value);
	}
	
	public LogHandlerType getType() {
		return this.m_Type;
	}
	
	public void setType(LogHandlerType t) {
		this.m_Type=t;
	}
	
	public LogLevel getLevel() {
		return this.m_Level;
	}
	
	public void setLevel(LogLevel l) {
		this.m_Level=l;
	}
	
	public String getName() {
		return this.m_Name;
	}
	
	public void setName(String s) {
		this.m_Name=s;
	}

	public Map<String,String> getParameters() {
		// Returns the live map, so changes a caller makes affect this handler.
		return this.m_Parameters;
	}
	
	/**
	 * Joins key=value pairs with commas in HashMap order, e.g. {a=1, b=2} gives "a=1,b=2", and
	 * caches the result for toString.
	 */
	public String getParameterString() {
		this.m_parameterString="";
		for(Map.Entry<String,String> entry:this.m_Parameters.entrySet()) {
			if(this.m_parameterString=="")
				this.m_parameterString=entry.getKey()+"="+entry.getValue();
			else
				this.m_parameterString+=","+entry.getKey()+"="+entry.getValue();
		}
		return this.m_parameterString;
	}
	
	public void setParameters(Map<String,String> params) {
		// Replaces all parameters, type defaults included, with a copy of params.
		this.m_Parameters=new HashMap<>(params);
	}
	
	public void toXML(StringBuffer buf) {
		buf.append("  <loghandler name=\"");
		buf.append(this.m_Name);
		buf.append("\">\n");
		buf.append("    <type value=\"");
		buf.append(this.m_Type);
		buf.append("\"/>\n");
		// All parameters become attributes of a single param element, which matches the factory
		// reading only the first param element.
		Set<String> paramNames=this.m_Parameters.keySet();
		if(!paramNames.isEmpty()) {
			buf.append("    <param ");
			boolean first=true;
			for(String paramName:paramNames) {
				String paramValue=this.m_Parameters.get(paramName);
				if(!first)
					buf.append(' ');
				buf.append(paramName);
				buf.append("=\"");
				buf.append(paramValue);
				buf.append("\"");
				first=false;
			}
			buf.append("/>\n");
		}
		buf.append("    <level value=\"");
		buf.append(this.m_Level.toString());
		buf.append("\"/>\n");
		buf.append("  </loghandler>\n");
	}
	
	@Override public String toString() {
		return this.m_Name+":"+this.m_parameterString;
	}
}
