/*
 * Records the outcome of a device job: a null exception means success, and any other exception
 * means failure and is kept for the caller.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDAJobResult;

public class DAJobResult implements IDAJobResult
{
	private Exception m_exception;
	private IDAJobResult.JobState m_jobstate;

	public DAJobResult(Exception exception)
	{
		m_exception = exception;
		m_jobstate = (m_exception == null ? JobState.SUCCESS : JobState.FAILURE);
	}

	public Exception getException()
	{
		return m_exception;
	}

	public IDAJobResult.JobState getJobState()
	{
		if (m_jobstate == null)
		{
			return JobState.UNEXECUTED;
		}
		return m_jobstate;
	}
}
