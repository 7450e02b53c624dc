/*
 * Unchecked exception for misuse of a StateMachine. It adds nothing to RuntimeException but its
 * type, so callers can catch these errors apart from others.
 */
package de.galrivio.sopas.etlogic.util;

/**
 * Thrown by the {@link StateMachine} when it is used against its rules: started twice, changed
 * after start, triggered before start or asked for a transition it does not know.
 */
public class StateMachineException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public StateMachineException(String message)
	{
		super(message);
	}

	public StateMachineException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
