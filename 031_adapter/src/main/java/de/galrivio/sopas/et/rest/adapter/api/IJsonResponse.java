/*
 * A response that carries a Status plus an org.json JSONObject payload.
 */
package de.galrivio.sopas.et.rest.adapter.api;

import org.json.JSONObject;

public interface IJsonResponse extends IResponse {

  JSONObject getData();

}
