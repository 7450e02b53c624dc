/*
 * Common base for responses, each of which reports a Status.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface IResponse {

  Status getStatus();


}
