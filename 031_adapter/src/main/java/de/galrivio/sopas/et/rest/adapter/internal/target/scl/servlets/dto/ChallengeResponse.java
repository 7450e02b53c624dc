/*
 * An OK response that also carries a challenge; when serialized as a bean, its getChallenge adds a
 * "challenge" member next to the header inherited from Response.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.dto;

import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.IChallenge;

import java.util.Objects;

public class ChallengeResponse extends Response {

	private final IChallenge m_challenge;;
	
	public ChallengeResponse(IChallenge challenge) {
		super(Status.OK);
		
		m_challenge = Objects.requireNonNull(challenge, "challenge is null");
	}
	
	public IChallenge getChallenge() {
		return m_challenge;
	}
	
}
