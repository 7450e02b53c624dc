package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.DescriptionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * TCP CoLa connection. The settings are mapped to IP_ADDRESS, TCP_PORT and CONNECT_TIMEOUT
 * entries.
 */
public final class ColaTCPConnection extends ColaConnection<ColaTCPSettings>
{

	/**
	 * Constructor to use in clients.
	 *
	 * @param settings
	 *            to initialize connection with.
	 * @param descriptionProvider
	 *            for the scanned SOPAS tree
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	public ColaTCPConnection(final ColaTCPSettings settings, final DescriptionProvider descriptionProvider,
			final boolean evaluateConditions, final boolean fireValueChange)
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
	 *            connection factory to be used to create packet connection. Can be used to pass a test mock.
	 * @param evaluateConditions
	 *            true if the handler should evaluate value conditions
	 * @param fireValueChange
	 *            true if the handler should fire value change event for changed variables
	 */
	ColaTCPConnection(final ColaTCPSettings settings, final DescriptionProvider descriptionProvider,
			final IConnectionFactory connectionFactory, final boolean evaluateConditions, final boolean fireValueChange)
	{
		super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
	}

	@Override
	protected ConnectInfo createConnectInfo()
	{
		Map<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
		l_ret.put("COMMSERVER_VARIANT", "TCP");
		l_ret.put("IP_ADDRESS", getSettings().getIpAddress().getHostAddress());
		l_ret.put("TCP_PORT", Integer.toString(getSettings().getPort()));
		l_ret.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));
		// BUSY_TIMEOUT is present only with a timeout provider. The 6000 ms default matches the
		// serial connection's value.
		if (m_timeoutProvider != null)
		{
			l_ret.put("BUSY_TIMEOUT",
					String.valueOf(m_timeoutProvider.getMaximumTransferDuration(6000)));
		}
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
		// The result has the form "<address>,<port>". The connect info is built twice here, once
		// per value.
		StringBuffer l_ret =
				new StringBuffer();
		l_ret.append(createConnectInfo().get("IP_ADDRESS")).append(',');
		l_ret.append(createConnectInfo().get("TCP_PORT"));
		return l_ret.toString();
	}
}
