/*
 * Holds the status of a target call together with its JSON payload.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.IJsonResponse;
import de.galrivio.sopas.et.rest.adapter.api.Status;

import org.json.JSONObject;

public class JsonResponse implements IJsonResponse {

    private final Status m_status;
    private final JSONObject m_data;

    public JsonResponse(Status status) {
        this(status, new JSONObject());
    }

    public JsonResponse(Status status, JSONObject data) {
        this.m_status = status;
        // Null data is replaced by an empty JSONObject, so getData never returns null.
        this.m_data = data == null ? new JSONObject() : data;
    }

    @Override
    public Status getStatus() {
        return m_status;
    }

    @Override
    public JSONObject getData() {
        return m_data;
    }

    @Override
    public String toString() {
        // Calls getCode() on the status, so a response built with a null status throws
        // NullPointerException here.
        return "JsonResponse[Status: " + this.m_status.getCode() + ", Data: " + this.m_data.toString() + "]";
    }
}
