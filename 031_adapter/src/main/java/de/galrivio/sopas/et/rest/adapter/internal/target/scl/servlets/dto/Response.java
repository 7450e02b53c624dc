/*
 * Base reply DTO holding only a Header; serializing it through JSONObject's bean constructor, as
 * the servlets do, yields {"header":{"status":code,"message":text}}. Every constructor rejects a
 * null status or header.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.dto;

import de.galrivio.sopas.et.rest.adapter.api.Status;

import java.util.Objects;

public class Response {

	private final Header m_header;
	
	public Response(Status status) {
		this(new Header(Objects.requireNonNull(status, "status must not be null")));
	}
	
	public Response(Status status, String message) {
		this(new Header(Objects.requireNonNull(status, "status must not be null"), message));
	}
	
	public Response(Header header) {
		m_header = Objects.requireNonNull(header, "header must not be null");
	}
	
	public Header getHeader() {
		return m_header;		
	}
}
