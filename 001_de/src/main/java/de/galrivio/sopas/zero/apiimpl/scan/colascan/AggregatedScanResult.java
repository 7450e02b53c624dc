/*
 * Collects scan results in two maps: auto-IP results keyed by MacAddress, and CoLa discovery
 * results keyed by a MAC address string. The single and bulk add methods write into these maps,
 * and the getters hand them out.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class helping to aggregate results of scans. 
 */
public class AggregatedScanResult {
	
	private Map<MacAddress, IAutoIPResult> m_autoIPResults = null;
	private Map<String, IColaDiscoveryResult> m_colaScanResults = null;
	
	public AggregatedScanResult(){
		// Both maps are wrapped with Collections.synchronizedMap so threads can add results
		// concurrently. Adding under an existing key replaces the earlier result.
		m_autoIPResults = Collections.synchronizedMap(new HashMap<MacAddress, IAutoIPResult>());
		m_colaScanResults = Collections.synchronizedMap(new HashMap<String, IColaDiscoveryResult>());
	}
	
	/**
	 * Returns the live synchronized map, not a copy, so code iterating over it must synchronize on
	 * the map itself.
	 */
	public Map<MacAddress, IAutoIPResult> getAutoIPResults(){
		return m_autoIPResults;
	}
	
	public Map<String, IColaDiscoveryResult> getColaScanResults(){
		return m_colaScanResults;
	}
	
	public void addAutoIPResult(MacAddress macAddress, IAutoIPResult autoIPResult){
		m_autoIPResults.put(macAddress, autoIPResult);
	}
	
	public void addColaScanResult(String macAddress, IColaDiscoveryResult colaScanResult){
		m_colaScanResults.put(macAddress, colaScanResult);
	}
	
	public void addAllAutoIPResults(Map<MacAddress, IAutoIPResult> autoIPResults){
		m_autoIPResults.putAll(autoIPResults);
	}
	
	public void addAllColaScanResults(Map<String, IColaDiscoveryResult> colaScanResults){
		m_colaScanResults.putAll(colaScanResults);
	}

}
