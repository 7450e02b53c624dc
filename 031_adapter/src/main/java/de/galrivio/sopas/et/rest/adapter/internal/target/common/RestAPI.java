/*
 * Holds constants for device REST resource names, each with a URL path made by prefixing "/api/";
 * for example INFORMATION_URL is "/api/information". The class cannot be instantiated. It also has
 * one check that decides whether an information response reports success and carries its payload.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.common;

import org.json.JSONObject;

/**
 * Resource names and URL paths of the device REST API.
 */
public class RestAPI
{
	/**
	 * Every *_URL constant is this prefix plus the resource name, so changing it moves all the
	 * paths at once.
	 */
	private static final String API_NAMESPACE = "/api/";
	
	public static final String DEVICEIDENT = "DeviceIdent";
	public static final String DEVICEIDENT_URL =  API_NAMESPACE + DEVICEIDENT;
	
	public static final String INFORMATION = "information";
	public static final String INFORMATION_URL =  API_NAMESPACE + INFORMATION;
	
	public static final String CHANGEPASSWORD = "changePassword";
	public static final String CHANGEPASSWORD_URL =  API_NAMESPACE + CHANGEPASSWORD;
	
	public static final String PERSIST_PARAMETERS = "persistParameters";
	public static final String PERSIST_PARAMETERS_URL = API_NAMESPACE + PERSIST_PARAMETERS;
		
	public static final String FACTORY_RESET = "restoreFactoryDefaults";
	public static final String FACTORY_RESET_URL =  API_NAMESPACE + FACTORY_RESET;
	
	public static final String APPLICATION_RESET = "restoreApplicationDefaults";
	public static final String APPLICATION_RESET_URL =  API_NAMESPACE + APPLICATION_RESET;
	
	public static final String PARAMETERSET = "parameterSet";
	public static final String PARAMETERSET_URL =  API_NAMESPACE + PARAMETERSET;
	
	public static final String FIRMWAREVERSION = "FirmwareVersion";
	public static final String FIRMWAREVERSION_URL = API_NAMESPACE + FIRMWAREVERSION;
	
	public static final String SERIALNUMBER = "SerialNumber";
	public static final String SERIALNUMBER_URL = API_NAMESPACE + SERIALNUMBER;
	
	public static final String LOCATIONNAME = "LocationName";
	public static final String LOCATIONNAME_URL = API_NAMESPACE + LOCATIONNAME;
	
	private RestAPI()
	{	
	}
	
	/**
	 * Returns true only for a non-null object whose header.status is 0 and whose data object has
	 * an "information" key. For example {"header":{"status":0},"data":{"information":{}}} gives
	 * true, and the same object with status 1 gives false. If "header" or "data" is present but is
	 * not a JSON object, or status is not numeric, org.json throws JSONException instead of
	 * returning false.
	 */
	public static boolean validateInformation(JSONObject object)
	{
		if(object != null)
		{
			if(!object.has("header")
					|| !object.getJSONObject("header").has("status")
					|| (object.getJSONObject("header").getInt("status") != 0)
					|| !object.has("data")
					|| !object.getJSONObject("data").has(INFORMATION))
			{
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
}
