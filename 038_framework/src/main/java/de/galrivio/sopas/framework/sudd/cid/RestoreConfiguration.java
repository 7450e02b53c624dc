/*
 * Pairs a configuration name with a list of reference names. The list is kept by reference, so
 * entries the parser adds later still show up, and callers get a read-only view of it.
 */
package de.galrivio.sopas.framework.sudd.cid;

import java.util.Collections;
import java.util.List;

public class RestoreConfiguration {
	private final String m_name;
	private final List<String> m_varNames;
	
	public RestoreConfiguration(String name, List<String> varNames) {
		m_name = name;
		m_varNames = varNames;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public List<String> getVarNames() {
		return Collections.unmodifiableList(m_varNames);
	}
}
