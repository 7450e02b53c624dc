/*
 * Bundles the connection settings of one settings scope with the protocol view of the same scope,
 * so callers read both through one object. The protocol getters only forward to the
 * ProtocolSettingsAccessor made in the constructor.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.broker.settings.ConnectionSettingsAccessor;
import de.galrivio.deployment.broker.settings.ProtocolSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;

/**
 * The connection of an FWP download: the connection and protocol settings of one communication
 * scope, plus where the device description comes from ("1": uploaded from the device; any other
 * number: the dynamic CID built from the package).
 */
public class ConnectionConfig extends ConnectionSettingsAccessor
{
	private ProtocolSettingsAccessor _protocol;
	/**
	 * Starts as "0", which is not "1", so by default the description is built from the package
	 * rather than uploaded.
	 */
	private String _deviceDescriptionSource = "0";

	public ConnectionConfig(SettingsScope settings)
	{
		super(settings);
		_protocol = ProtocolSettingsAccessor.with(settings);
	}

	public String getDeviceDescriptionSource()
	{
		return _deviceDescriptionSource;
	}

	public void setDeviceDescriptionSource(String source)
	{
		_deviceDescriptionSource = source;
	}

	public String getColaProtocol()
	{
		return _protocol.getColaProtocol();
	}

	public String getProtocol()
	{
		return _protocol.getProtocol();
	}

	public String getAddressingMode()
	{
		return _protocol.getAddressingMode();
	}

	public String getHubAddress()
	{
		return _protocol.getHubAddress();
	}
}
