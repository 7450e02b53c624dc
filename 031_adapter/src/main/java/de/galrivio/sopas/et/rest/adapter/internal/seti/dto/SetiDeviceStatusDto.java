/*
 * Holds a non-null connection status and writes it as JSON with a single "connection_status" field
 * set to "offline" or "online".
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti.dto;

import de.galrivio.sopas.et.rest.adapter.internal.seti.SetiDeviceConnectionStatus;

import java.util.Objects;

import org.json.JSONObject;

public class SetiDeviceStatusDto 
{
	private final SetiDeviceConnectionStatus m_status;

	public SetiDeviceStatusDto(SetiDeviceConnectionStatus connectionStatus)
	{
		// Rejecting null here means mapToString never switches on null, which would throw
		// NullPointerException.
		m_status = Objects.requireNonNull(connectionStatus, "connectionStatus is null");
	}
	
	public SetiDeviceConnectionStatus getConnectionStatus()
	{
		return m_status;
	}
	
	public JSONObject toJSONObject()
	{
        JSONObject l_jsonObject = new JSONObject();
        l_jsonObject.put("connection_status",  mapToString(getConnectionStatus()));
        return l_jsonObject;
	}
	
	public String toJSONString()
	{
		return toJSONObject().toString();
	}

	/**
	 * Any status other than OFFLINE and ONLINE throws IllegalArgumentException, so a new enum
	 * constant also needs a case here or toJSONObject fails.
	 */
	private String mapToString(SetiDeviceConnectionStatus connectionStatus) 
	{
		switch(connectionStatus)
		{
			case OFFLINE:
				return "offline";
			case ONLINE:
				return "online";
			default:
				throw new IllegalArgumentException("Unknown connection status "+connectionStatus);
		}
	}
}
