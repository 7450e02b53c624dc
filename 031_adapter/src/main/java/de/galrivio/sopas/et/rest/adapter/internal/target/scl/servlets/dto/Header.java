/*
 * Immutable status and message pair that forms the "header" of JSON replies. getStatus exposes the
 * numeric code rather than the enum, and a null message falls back to the status name.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.dto;

import de.galrivio.sopas.et.rest.adapter.api.Status;

import java.util.Objects;
import java.util.Optional;

public class Header {
	
	private final Status m_status;
	private final String m_message;
	
	public Header(Status status) {
		this(status, status.name());
	}
	
	public Header(Status status, String message) {
		m_status = Objects.requireNonNull(status, "status is null");
		m_message = Optional.ofNullable(message).orElse(status.name()); 
	}

	public int getStatus() {
		return m_status.getCode();
	}

	public String getMessage() {
		return m_message;
	}
	
	
}
