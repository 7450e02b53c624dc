/*
 * Holds three version strings without checking them and writes them as a flat JSON object.
 * toJSONString returns that object's text form; for example the versions "a", "b" and "c" become
 * the keys marketing_version, internal_version and setiws_protocol_version with those values.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti.dto;

import org.json.JSONObject;

public class SetiEngineeringToolDto 
{
	private final String m_marketingVersion;
	private final String m_internalVersion;
	private final String m_setiProtocolVersion;
	
	public SetiEngineeringToolDto(String marketingVersion, String internalVersion, String setiProtocolVersion)
	{
		m_marketingVersion = marketingVersion;
		m_internalVersion = internalVersion;
		m_setiProtocolVersion = setiProtocolVersion;
	}
	
	public String getMarketingVersion()
	{
		return m_marketingVersion;
	}
	
	public String getInternalVersion()
	{
		return m_internalVersion;
	}
	
	public String getSetiProtocolVersion()
	{
		return m_setiProtocolVersion;
	}
	
	public JSONObject toJSONObject()
	{
        JSONObject l_jsonObject = new JSONObject();
        l_jsonObject.put("marketing_version",  getMarketingVersion());
        l_jsonObject.put("internal_version",  getInternalVersion());
        // The JSON key here is "setiws_protocol_version", which is not the same as the getter
        // name, so clients must read that key.
        l_jsonObject.put("setiws_protocol_version",  getSetiProtocolVersion());
        return l_jsonObject;
	}
	
	public String toJSONString()
	{
		return toJSONObject().toString();
	}
}
