/*
 * Reads an HTTP response body into a JSON object or a byte array, logging read or parse failures
 * instead of throwing them.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class HttpJsonUtils {

    private static final Logger LOG = Logger.getLogger(HttpJsonUtils.class.getName());


    private HttpJsonUtils() {
    }

    /**
     * On a read or parse error this returns an empty JSONObject, so a failure looks like an empty
     * body object to the caller.
     */
    public static JSONObject readResponseToJson(HttpResponse response) {
        try {
            return new JSONObject(new JSONTokener(response.getEntity().getContent()));
        } catch (IOException | JSONException e) {
            LOG.log(Level.SEVERE, "Failed to read response from entity content!", e);
        }
        return new JSONObject();
    }

    /**
     * On IOException this returns null, so callers must check for null.
     */
    public static byte[] readResponseToByteArray(HttpResponse response){
        try {
            return IOUtils.toByteArray(response.getEntity().getContent());
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Failed to read response from entity content!", e);
        }
        return null;
    }
}
