/*
 * Lets callers decide how session and job errors are handled. Each report method receives the hub
 * address, the client ID and, where known, the session ID, plus any exception, and returns an
 * Instruction: PASS, RETRY or THROW. By default a report returns THROW when an exception is
 * present and PASS otherwise. reportSessionException is the exception to this and always passes.
 * Subclasses override only the reports they need.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACidItem;

import java.io.IOException;
import java.util.List;

/**
 * Provides user defined error handling 
 */
	

//TODO documentation, proper implementation of reporting
 
public abstract class SessionObserver
{
	public enum Instruction
	{
		PASS,
		RETRY,
		THROW
	}
	
	public enum Strategy
	{
		FAIL_IMMEDIATELY,
		FAIL_NEVER,
		SOPAS_ET
	}

	public Instruction reportAquireSession(List<Integer> hubAddress, String clientID, DAException exception)
	{
		if(exception != null)
		{
			return Instruction.THROW;
		}
		return Instruction.PASS;
	}
	
	public Instruction reportSessionAquired(List<Integer> hubAddress, String clientID, long sessionID, DAException exception)
	{
		if(exception != null)
		{
			return Instruction.THROW;
		}
		return Instruction.PASS;
	}
	
	public Instruction reportCloseSession(List<Integer> hubAddress, String clientID, long sessionID, DAException exception)
	{
		if(exception != null)
		{
			return Instruction.THROW;
		}
		return Instruction.PASS;
	}

	public Instruction reportSessionClosed(List<Integer> hubAddress, String clientID, long sessionID, IOException exception)
	{
		if(exception != null)
		{
			return Instruction.THROW;
		}
		return Instruction.PASS;
	}

	/**
	 * Returns PASS even when an exception is given, unlike the other default reports.
	 */
	public Instruction reportSessionException(List<Integer> hubAddress, String clientID, long sessionID, DAException exception)
	{
		return Instruction.PASS;
	}
	
	public Instruction reportJobExecuted(List<Integer> fromHubAddress, IDACidItem item, DAException exception) {
		if(exception != null)
		{
			return Instruction.THROW;
		}
		return Instruction.PASS;
	}

	/**
	 * Only FAIL_IMMEDIATELY yields an observer; every other strategy throws
	 * IllegalArgumentException, and a null strategy makes the enum switch throw
	 * NullPointerException.
	 */
	public static SessionObserver getDefaultInstance(Strategy strategy)
	{
		SessionObserver rValue = null;

		switch(strategy)
		{
		case FAIL_IMMEDIATELY:
			rValue = new FailImmediatelySessionObserver();
			break;
			
		case FAIL_NEVER:
		case SOPAS_ET:
		default:
			throw new IllegalArgumentException();
		}

		return rValue;
	}
	
}
