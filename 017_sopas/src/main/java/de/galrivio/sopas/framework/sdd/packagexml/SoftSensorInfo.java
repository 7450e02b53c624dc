/*
 * Holds the data of one soft sensor entry: executable, description version, an optional file list,
 * an optional command line and optional CoLa connection settings. The three constructors chain,
 * each adding fields to those set by the one before. Only the executable, description version and
 * file list are final; the rest are assigned after delegation and have no setters. toString covers
 * the launch data but not the connection settings.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.utils.Assert;

import java.util.List;

public final class SoftSensorInfo
{

	private final String m_executable;
	private final String m_descriptionVersion;
	private final List<String> m_files;
	/**
	 * Not final, because the four-argument constructor assigns it after delegating to the
	 * three-argument one.
	 */
	private String m_commandlineArgs;

	private ColaAddressingMode  m_addressingMode;
	private CoLaProtocol				m_protocol;
	private ByteOrder				m_byteOrder;
	private ColaDialect				m_dialect;
	private DuplexMode				 m_duplexMode;
	/**
	 * Boxed so a missing timeout can stay null; the getters return whatever was passed, including
	 * null.
	 */
	private Integer				 m_connectTimeout;
	private Integer				 m_sessionTimeout;

	public SoftSensorInfo(String executable, String descriptionVersion,	List<String> files)
	{

		// Runs before any field is set, so every constructor checks for a non-null executable
		// through this chain.
		Assert.evalAssertion((executable != null), "No executable specified");

		m_executable = executable;
		m_descriptionVersion = descriptionVersion;
		m_files = files;
	}

	public SoftSensorInfo(String executable, String descriptionVersion,	List<String> files, String commandlineArgs)
	{
		this(executable, descriptionVersion, files);
		m_commandlineArgs = commandlineArgs;
	}

	public SoftSensorInfo(String executable, String descriptionVersion,
					String commandlineArgs,
					ColaAddressingMode addressingMode,
					CoLaProtocol protocol,
					ByteOrder byteOrder,
					ColaDialect dialect,
					DuplexMode duplexMode,
					Integer connectTimeout,
					Integer sessionTimeout)
	{
		// Passes null as the file list, so objects built here return null from getFiles and omit
		// the FileList part of toString.
		this(executable, descriptionVersion, null, commandlineArgs);
		m_addressingMode = addressingMode;
		m_protocol = protocol;
		m_byteOrder = byteOrder;
		m_dialect = dialect;
		m_duplexMode = duplexMode;
		m_connectTimeout = connectTimeout;
		m_sessionTimeout = sessionTimeout;
	}
	
	public ColaAddressingMode getAdressingMode()
	{
		return m_addressingMode;
	}

	public CoLaProtocol getProtocol()
	{
		return m_protocol;
	}

	public ByteOrder getByteOrder()
	{
		return m_byteOrder;
	}

	public ColaDialect getDialect()
	{
		return m_dialect;
	}

	public DuplexMode getDuplexMode()
	{
		return m_duplexMode;
	}

	public Integer getConnectTimeout()
	{
		return m_connectTimeout;
	}

	public Integer getSessionTimeout()
	{
		return m_sessionTimeout;
	}

	public String getExecutable()
	{
		return m_executable;
	}

	public List<String> getFiles()
	{
		return m_files;
	}

	public String getDescriptionVersion()
	{
		return m_descriptionVersion;
	}

	public String getCommandlineArgs()
	{
		return m_commandlineArgs;
	}

	public String toString()
	{
		StringBuffer l_buf = new StringBuffer();

		l_buf.append("Executable file: ").append(m_executable);
		l_buf.append(", DescriptionVersion: ").append(m_descriptionVersion);

		// Puts a separator only between entries, so files "a.dll" and "b.ini" render as "FileList
		// = [a.dll, b.ini]".
		if(null != m_files)
		{
			l_buf.append(", FileList = [");

			for(int i = 0; i < m_files.size(); i++)
			{
				l_buf.append(m_files.get(i));
				if (i < (m_files.size() - 1))
				{
					l_buf.append(", ");
				}
			}
			l_buf.append("]");
		}

		// A null command line prints as "null".
		l_buf.append(", CommandlineArgs: ").append(m_commandlineArgs);

		return l_buf.toString();
	}
}
