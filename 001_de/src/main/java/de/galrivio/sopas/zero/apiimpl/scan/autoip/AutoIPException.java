/*
 * Fixed set of AutoIP failure kinds as shared IOException instances; the private constructor
 * allows no others, so a kind is recognised by reference and printed by its name.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import java.io.IOException;

public final class AutoIPException extends IOException
	{
	/**
	 * Only toString returns this name; the IOException is built without a message, so getMessage
	 * gives null.
	 */
	private final String m_name;
	
	private AutoIPException(final String p_name)
		{
		m_name = p_name;
		}
	
	/**
	 * Created once during class initialization, so each stack trace points there and not to the
	 * place the instance is thrown.
	 */
	public static final AutoIPException NO_RESPONSE              = new AutoIPException("No response");
	public static final AutoIPException MULTIPLE_RESPONSE        = new AutoIPException("Multiple Response");
	public static final AutoIPException NOT_ACCEPTED             = new AutoIPException("Not accepted");
	public static final AutoIPException CONFIG_INVALID_NETMASK   = new AutoIPException("Invalid Netmask");
	public static final AutoIPException CONFIG_INVALID_GATEWAY   = new AutoIPException("Invalid Gateway");
	public static final AutoIPException CONFIG_UNREACHABLE       = new AutoIPException("Unreachable");
	public static final AutoIPException CONFIG_ADDRESSCONFLICT   = new AutoIPException("Address conflict");
	public static final AutoIPException CONFIG_INVALID_HOST_ADDRESS = new AutoIPException("Address conflict");
	
	@Override
	public String toString()
		{
		return m_name;
		}
	}
