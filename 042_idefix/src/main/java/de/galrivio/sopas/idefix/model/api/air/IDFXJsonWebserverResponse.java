package de.galrivio.sopas.idefix.model.api.air;

import org.json.JSONObject;

/**
 * JSON response from the Webserver for example used for uploading the parameter set to the device.
 */
public interface IDFXJsonWebserverResponse
{
    /**
     * INVALID here means the web server sent a code that the enum does not know.
     */
    public DFXWebserverStatus getStatus();

    public JSONObject getData();
}
