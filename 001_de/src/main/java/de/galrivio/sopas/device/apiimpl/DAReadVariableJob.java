package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

/**
 * Describes a job that reads one device variable: the variable goes in through the constructor,
 * and the read value and job result come back through setValue and setResult. Only the
 * read-variable pair of the is/to methods answers true and returns this; the others return false
 * or null.
 */
public final class DAReadVariableJob implements IDAReadVariableJob
{
	private IDAVariable m_variable;
	private IDAJobResult m_result;
	private IDANode m_value;

	
	/**
	 * Creates a new DAReadVariableJob using the given variable.
	 */
	public DAReadVariableJob(final IDAVariable variable)
	{
		m_variable = variable;
	}
	

	public IDAJobResult getResult()
	{
		return m_result;
	}


	public IDAVariable getVariable()
	{
		return m_variable;
	}


	public void setResult(final IDAJobResult result)
	{
		m_result = result;
	}


	public void setValue(final IDANode value)
	{
		m_value = value;
	}


	public IDANode getValue()
	{
		// Null until setValue is called; value and result are set independently, so a result can
		// be present while the value is still null.
		return m_value;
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
		return null;
	}


	public IDAWriteVariableJob toWriteVariableJob()
	{
		return null;
	}

	
	public boolean isReadVariableJob()
	{
		return true;
	}


	public IDAReadVariableJob toReadVariableJob()
	{
		return this;
	}


	public boolean isReadFileJob()
	{
		return false;
	}


	public IDAReadFileJob toReadFileJob()
	{
		return null;
	}
}
