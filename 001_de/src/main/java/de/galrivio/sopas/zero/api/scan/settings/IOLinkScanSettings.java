/*
 * Scan settings for IO-Link connections, holding a connection string, connection type and poll
 * delay as XML attributes. The Builder takes type and string up front and passes them to the
 * two-argument constructor; only the poll delay is set afterwards.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.iolink.communication.ConnectionType;

import javax.xml.bind.annotation.XmlAttribute;

public class IOLinkScanSettings extends ScanSettings
{

	/**
	 * Applied unless pollDelay() replaces it.
	 */
	private static final int DEFAULT_POLL_DELAY = 200;
	@XmlAttribute(name = "connectionstring")
	protected String			m_connectionString;

	@XmlAttribute(name = "connetiontype")
	protected ConnectionType	m_connectionType;

	@XmlAttribute(name = "polldelay")
	protected int				m_pollDelay	= DEFAULT_POLL_DELAY;

	/**
	 * Leaves connection string and type null.
	 */
	public IOLinkScanSettings()
	{
		super();
	}

	public IOLinkScanSettings(final String connectionString, final ConnectionType type)
	{
		super();
		this.m_connectionString = connectionString;
		this.m_connectionType = type;
	}

	public String getConnectionString()
	{
		return m_connectionString;
	}

	public ConnectionType getConnectionType()
	{
		return m_connectionType;
	}

	public int getPollDelay()
	{
		return m_pollDelay;
	}

	@Override
	public boolean isIOLinkVariant()
	{
		return true;
	}

	@Override
	public IOLinkScanSettings toIOLinkVariant()
	{
		return this;
	}

	public static final class Builder extends ScanSettings.Builder<Builder, IOLinkScanSettings>
    {
		
		/**
		 * Arguments come as type then string, the reverse order of the constructor called below.
		 */
		public Builder( final ConnectionType type, final String connectionString)
    	{
    		super(new IOLinkScanSettings(connectionString, type));
    	}
		
		public Builder pollDelay( final int delay)
    	{
			getProduct().m_pollDelay = delay;
    		return this;
    	}
    }
}
