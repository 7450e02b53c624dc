/*
 * Holds string key-value pairs in a map and parses them from text of the form key:value;key:value.
 * A later put of the same key replaces the earlier value, and overwrite merges another instance's
 * pairs over this one's.
 */
package de.galrivio.deployment.packformat.spk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * helps to put key-value pairs - offers simple key:value string
 * 
 * on-string method:
 * key0:value0;key1:value1;
 *
 */
public class Entries
{
	public static String GLOBAL_DEFAULT =
			"key:DEFAULT;version:V0.01;logging:false;devicename:DefaultDevice;"+
			"comment:default;sopasdevice:true;mindownloader:4.1;"+
			"rebootafterapplication:false;waitforreboot:false;appspace:false";
	
	public static Entries buildFromString(String map)
	{
		Entries newConf = new Entries();
		if(map!=null){
			String[] pairList = map.split(";");
			for (String pair : pairList) {
				// Splitting with limit 2 keeps any further colons in the value, so "a:b:c" gives
				// key "a" and value "b:c"; a segment without a colon, such as an empty trailing
				// one, is skipped.
				String[] keyValue = pair.split(":",2);
				if(keyValue.length==2){
					newConf.put(keyValue[0], keyValue[1]);
				}
			}
		}
		return newConf;
	}

	public Entries(Map<String, String> map)
	{
		_map = map;
	}

	public Entries()
	{
		_map = new HashMap<String, String>();
	}

	public void put(String key, String val)
	{
		_map.put(key, val);
	}
	public void overwrite(Entries conf)
	{
		_map.putAll(conf._map);
	}

	public boolean contains(String key)
	{
		return _map.containsKey(key);
	}

	public String get(String key)
	{
		// A missing key yields an empty string rather than null.
		return _map.containsKey(key) ? _map.get(key) : "";
	}

	public Set<String> getKeys()
	{
		return _map.keySet();
	}
	
	private Map<String, String> _map;

	


}
