/*
 * A connected client to which text messages can be sent.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface IClient {

  void sendString(String message);

}
