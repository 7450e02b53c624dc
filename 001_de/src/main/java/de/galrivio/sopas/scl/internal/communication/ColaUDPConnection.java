package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.ColaUDPSettings;
import de.galrivio.sopas.scl.DescriptionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * UDP CoLa connection, always in unicast mode. Unlike TCP, serial and USB, it adds no
 * BUSY_TIMEOUT, so the timeout provider is not consulted.
 */
public final class ColaUDPConnection extends ColaConnection<ColaUDPSettings>
{

	/**
	 * Consturctor to be used by client code.
	 *
	 * @param settings
	 *            to initialize connection with
	 * @param descriptionProvider
	 *            for the scanned SOPAS tree
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	public ColaUDPConnection(ColaUDPSettings settings, DescriptionProvider descriptionProvider, boolean evaluateConditions, boolean fireValueChange)
	{
		this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
	}

	/**
	 * Constructor for test purposes.
	 *
	 * @param settings
	 *            to initialize connection with.
	 * @param descriptionProvider
	 *            for the scanned SOPAS tree
	 * @param connectionFactory
	 *            connaection factory to be used to create packet connection. Can be used to pass a test mock.
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	ColaUDPConnection(ColaUDPSettings settings, DescriptionProvider descriptionProvider, IConnectionFactory connectionFactory, boolean evaluateConditions,
			boolean fireValueChange)
	{
		super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
	}

	@Override
	protected ConnectInfo createConnectInfo()
	{
		Map<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
		l_ret.put("COMMSERVER_VARIANT", "UDP");
		l_ret.put("IP_ADDRESS", getSettings().getIpAddress().getHostAddress());
		// The device port goes under UDP_PEERPORT. FRAGMENT_SIZE comes straight from the settings
		// as a decimal string.
		l_ret.put("UDP_PEERPORT", Integer.toString(getSettings().getPort()));
		l_ret.put("UDP_MODE", "Unicast");
		l_ret.put("FRAGMENT_SIZE", Integer.toString(getSettings().getFragmentSize()));
		return new ConnectInfo(l_ret);
	}

	@Override
	protected final IPacketConnection createPacketConnection(ConnectInfo connectInfo)
	{
		return getConnectionFactory().createPacketConnection(connectInfo);
	}

	@Override
	public String createDisplayInfo()
	{
		// The result is the address followed by " UDP". The port is not included.
		StringBuffer l_ret =
				new StringBuffer();
		l_ret.append(createConnectInfo().get("IP_ADDRESS")).append(' ');
		l_ret.append("UDP");
		return l_ret.toString();
	}
}
