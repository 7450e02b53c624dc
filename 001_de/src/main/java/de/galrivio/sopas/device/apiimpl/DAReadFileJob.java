package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

import java.io.OutputStream;

/**
 * Describes a job that reads a device file into an output stream supplied by the caller; the
 * result is attached afterwards through setResult. Only the read-file pair of the is/to methods
 * answers true and returns this, so callers can tell job kinds apart without casts.
 */
public final class DAReadFileJob implements IDAReadFileJob
{
	private IDAFile m_file;
	private OutputStream m_outputStream;
	private IDAJobResult m_result;


	/**
	 * Constructor
	 */
	public DAReadFileJob(final IDAFile file, final OutputStream outputStream)
	{
		m_file = file;
		m_outputStream = outputStream;
	}


	public IDAJobResult getResult()
	{
		// Null until setResult has been called.
		return m_result;
	}


	public IDAFile getFile()
	{
		return m_file;
	}


	public OutputStream getOutputStream()
	{
		return m_outputStream;
	}


	public void setResult(final IDAJobResult result)
	{
		m_result = result;
	}


	public boolean isWriteFileJob()
	{
		return false;
	}


	public boolean isWriteVariableJob()
	{
		return false;
	}


	public IDAWriteFileJob toWriteFileJob()
	{
		// Every to… method except toReadFileJob returns null here, so check the matching is…
		// method before converting.
		return null;
	}


	public IDAWriteVariableJob toWriteVariableJob()
	{
		return null;
	}


	public boolean isReadVariableJob()
	{
		return false;
	}


	public IDAReadVariableJob toReadVariableJob()
	{
		return null;
	}


	public boolean isReadFileJob()
	{
		return true;
	}


	public IDAReadFileJob toReadFileJob()
	{
		return this;
	}


}
