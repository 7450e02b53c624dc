/*
 * A response that carries a Status plus a raw byte payload.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface IBinaryResponse extends IResponse {

  byte[] getData();

}
