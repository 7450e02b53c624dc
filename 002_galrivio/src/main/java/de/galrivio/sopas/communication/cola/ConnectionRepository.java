/*
 * Shares one physical telegram connection among several logical connections, each addressed by a
 * hub address. A single lazily created instance maps the physical subset of a ConnectInfo to a
 * RepositoryEntry. The entry holds the physical connection, the full ConnectInfo it was made with,
 * and the MultiplexedConnection objects handed out for it. registerTelegramConnection creates the
 * physical connection on first use and a new MultiplexedConnection on every call.
 * unregisterTelegramConnection removes one and drops the entry once none remain. Each entry
 * connects or disconnects the physical link only when none of its multiplexed connections reports
 * being connected.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ConnectionRepository
{
	/**
	 * Connection variants for telegram connections.
	 */
	public static final String
		CONNECTION_VARIANT_TCP = "TCP",
		CONNECTION_VARIANT_UDP = "UDP",
		CONNECTION_VARIANT_RS232 = "RS232";


	static private ConnectionRepository ms_instance = null;


	private IInternalConnectionFactory
		m_connectionFactory = new InternalConnectionFactory();

	/**
	 * Keyed by a ConnectInfo holding only physical properties, so two infos that differ only in
	 * other keys find the same entry.
	 */
	private final HashMap //<ConnectInfo, RepositoryEntry>
		m_entries = new HashMap();





	private ConnectionRepository()
	{
		//NOOP
	}


	public static ConnectionRepository getInstance()
	{
		if(ms_instance == null)
			ms_instance = new ConnectionRepository();
		return ms_instance;
	}


	/**
	 * Reads the logical port from the "HUBADDRESS" key as CoLa-A text, falling back to
	 * ROOT_ADDRESS. It strips that key before lookup, so the hub address never takes part in the
	 * in-use comparison against the stored ConnectInfo.
	 */
	public synchronized ITelegramConnection registerTelegramConnection(
		ConnectInfo connectInfo) throws IOException
	{
		ConnectInfo physicalConnectInfo = extractPhysicalProperties(connectInfo);
		HubAddress logicalPortID;

		if(connectInfo.containsKey("HUBADDRESS"))
			logicalPortID = HubAddress.deserialize(
					(String)connectInfo.get("HUBADDRESS"));
		else
			logicalPortID = HubAddress.ROOT_ADDRESS;

		connectInfo = removeHubAddress(connectInfo);
		return lookupConnection(connectInfo, physicalConnectInfo, logicalPortID);
	}


	/**
	 * Only MultiplexedConnection instances created here can be unregistered, and each must be
	 * disconnected first or CONNECTED_WHEN_UNREGISTERING is thrown. One not found in any entry, or
	 * any other connection type, gives UNKNOWN_CONNECTION.
	 */
	public synchronized void unregisterTelegramConnection(
		ITelegramConnection telegramConnection) throws IOException
	{
		if(telegramConnection instanceof MultiplexedConnection)
		{
			if(telegramConnection.isConnected())
				throw RegistryException.CONNECTED_WHEN_UNREGISTERING;

			Iterator iter = m_entries.values().iterator();
			while(iter.hasNext())
			{
				RepositoryEntry entry = (RepositoryEntry)iter.next();
				MultiplexedConnection
					mux = (MultiplexedConnection)telegramConnection;

				if(entry.containsMultiplexedConnection(mux))
				{
					mux.setRegistered(false);
					entry.removeMultiplexedConnection(mux);
					// Dropping the entry once its last multiplexed connection is gone lets a later
					// registration with the same physical properties create a fresh physical
					// connection and use different non-physical settings.
					if(entry.countMultiplexedConnection() == 0)
						iter.remove();
					return;
				}
			}
		}
		throw RegistryException.UNKNOWN_CONNECTION;
	}


	/**
	 * Returns null when no telegram connection is registered for these physical properties.
	 * Otherwise the entry's physical connection is cast to CokeMachine and its packet connection
	 * is wrapped, so callers can attach listeners but cannot connect, disconnect or send.
	 */
	public IPacketConnection registerPacketConnection(
		ConnectInfo connectInfo)
	{
		ConnectInfo physicalConnectInfo = extractPhysicalProperties(connectInfo);
		IPacketConnection result = null;

		if(m_entries.containsKey(physicalConnectInfo))
		{
			RepositoryEntry entry =
				(RepositoryEntry)m_entries.get(physicalConnectInfo);
			CokeMachine cokeMachine = (CokeMachine)entry.getPhysicalConnection();
			result = new NonConnectablePacketConnection(
				cokeMachine.getPacketConnection());
		}

		return result;
	}


	public void unregisterPacketConnection(IPacketConnection packetConnection)
	{
	}


	public IScanner createScanner()
	{
		return m_connectionFactory.createScanner();
	}





	/**
	 * Replaces the factory used for physical connections created after this call; entries already
	 * in the map keep their connections.
	 */
	void setConnectionFactory(IInternalConnectionFactory connectionFactory)
	{
		Assert.evalAssertion(connectionFactory != null);
		m_connectionFactory = connectionFactory;
	}


	/**
	 * Clears all entries without disconnecting or unregistering the connections they hold.
	 */
	void reset()
	{
		m_entries.clear();
	}


	/**
	 * For a known physical key, every key in the new complete info must map to an equal value in
	 * the stored one. For example, a second registration with the same physical properties but a
	 * different value for another key throws CONNECTION_IN_USE. Keys present only in the stored
	 * info are not checked.
	 */
	private ITelegramConnection lookupConnection(ConnectInfo completeConnectInfo,
		ConnectInfo physicalConnectInfo, HubAddress logicalPortID)
		throws RegistryException
	{
		RepositoryEntry entry = null;
		if(m_entries.containsKey(physicalConnectInfo))
		{
			entry = (RepositoryEntry)m_entries.get(physicalConnectInfo);
			Set keys = completeConnectInfo.keySet();
			Iterator iter = keys.iterator();
			while(iter.hasNext())
			{
				Object key = iter.next();
				if(!completeConnectInfo.get(key).equals(
					entry.getCompleteConnectInfo().get(key)))
				{
					throw RegistryException.CONNECTION_IN_USE;
				}
			}
		}
		else
		{
			ITelegramConnection physicalConnection = m_connectionFactory.
					createTelegramConnection(completeConnectInfo);
			entry = new RepositoryEntry(completeConnectInfo, physicalConnection);
			m_entries.put(extractPhysicalProperties(completeConnectInfo), entry);
		}

		// A new MultiplexedConnection is made on every successful call; it shares the entry's
		// physical connection and is given the entry, which implements IConnectOperator.
		MultiplexedConnection newMuxConn =
			new MultiplexedConnection(entry.getPhysicalConnection(),
				logicalPortID, entry);
		newMuxConn.setRegistered(true);
		entry.addMultiplexedConnection(newMuxConn);
		return newMuxConn;
	}


	private static ConnectInfo removeHubAddress(ConnectInfo connectInfo)
	{
		HashMap map = new HashMap(connectInfo);
		map.remove("HUBADDRESS");
		return new ConnectInfo(map);
	}


	/**
	 * Builds a new ConnectInfo holding only the keys that CommInfo.isPhysicalProperty accepts; the
	 * caller's info is copied into a HashMap and left unchanged.
	 */
	private static ConnectInfo extractPhysicalProperties(ConnectInfo connectInfo)
	{
		HashMap map = new HashMap(connectInfo);

		Iterator iter = map.keySet().iterator();
		while(iter.hasNext())
		{
			String key = (String)iter.next();
			if(!CommInfo.isPhysicalProperty(key))
				iter.remove();
		}
		return new ConnectInfo(map);
	}






	/**
	 * The three shared static instances are the only ones the private constructor makes, so each
	 * kind of failure is always the same object and can be compared by identity.
	 */
	static final class RegistryException extends IOException
	{
		static final RegistryException CONNECTED_WHEN_UNREGISTERING =
			new RegistryException("Connection must not be connected when unregistering");
		static final RegistryException UNKNOWN_CONNECTION =
			new RegistryException("Unknown connection");
		static final RegistryException CONNECTION_IN_USE = new
			RegistryException("Physical connection already in use");

		private RegistryException(String message)
		{
			super(message);
		}
	}

	private static final class RepositoryEntry implements IConnectOperator
	{
		private final ConnectInfo
			m_completeConnectInfo;

		private final ITelegramConnection
			m_physicalConnection;

		private final ArrayList
			m_multiplexedConnections;





		private RepositoryEntry(
			ConnectInfo completeConnectInfo, ITelegramConnection physicalTelegramConnection)
		{
			m_completeConnectInfo = completeConnectInfo;
			m_physicalConnection = physicalTelegramConnection;
			m_multiplexedConnections = new ArrayList();
		}


		ConnectInfo getCompleteConnectInfo()
		{
			return m_completeConnectInfo;
		}


		ConnectInfo getPhysicalConnectInfo()
		{
			return extractPhysicalProperties(m_completeConnectInfo);
		}


		void addMultiplexedConnection(MultiplexedConnection muxConn)
		{
			m_multiplexedConnections.add(muxConn);
		}


		void removeMultiplexedConnection(MultiplexedConnection muxConn)
		{
			m_multiplexedConnections.remove(muxConn);
		}


		boolean containsMultiplexedConnection(MultiplexedConnection muxConn)
		{
			return m_multiplexedConnections.contains(muxConn);
		}


		int countMultiplexedConnection()
		{
			return m_multiplexedConnections.size();
		}


		ITelegramConnection getPhysicalConnection()
		{
			return m_physicalConnection;
		}





		/**
		 * Connects the physical link only when none of the multiplexed connections reports being
		 * connected; if any already is, it returns without connecting.
		 */
		public void requestConnect() throws IOException
		{
			Iterator iter = m_multiplexedConnections.iterator();
			while(iter.hasNext())
			{
				ITelegramConnection muxConn = (ITelegramConnection)iter.next();
				if(muxConn.isConnected())
					return;
			}
			m_physicalConnection.connect();
		}


		/**
		 * Disconnects the physical link only once no multiplexed connection reports being
		 * connected, so it stays open while any logical user remains connected.
		 */
		public void requestDisconnect() throws IOException
		{
			Iterator iter = m_multiplexedConnections.iterator();
			while(iter.hasNext())
			{
				ITelegramConnection muxConn = (ITelegramConnection)iter.next();
				if(muxConn.isConnected())
					return;
			}
			m_physicalConnection.disconnect();
		}

	}


	/**
	 * Packet connection that delegates listener handling to another packet
	 * connection, but can not connect, disconnect or send packets itself.
	 */
	private static final class NonConnectablePacketConnection implements IPacketConnection
	{
		private IPacketConnection m_delegate;

		NonConnectablePacketConnection(IPacketConnection packetConnection)
		{
			m_delegate = packetConnection;
		}


		public void addErrorListener(IErrorListener listener)
		{
			m_delegate.addErrorListener(listener);
		}


		public void addPacketListener(IPacketListener listener)
		{
			m_delegate.addPacketListener(listener);
		}


		public void addPacketConnectionListener(PacketConnectionListener listener)
		{
			m_delegate.addPacketConnectionListener(listener);
		}


		public void removePacketConnectionListener(PacketConnectionListener listener)
		{
			m_delegate.removePacketConnectionListener(listener);
		}


		public void addPacketSendListener(IPacketSendListener listener)
		{
			m_delegate.addPacketSendListener(listener);
		}


		public void addRawReceiveListener(IRawReceiveListener listener)
		{
			m_delegate.addRawReceiveListener(listener);
		}


		public void connect() throws IOException
		{
			throw new UnsupportedOperationException();
		}


		public void disconnect() throws IOException
		{
			throw new UnsupportedOperationException();
		}


		public boolean isConnected()
		{
			return m_delegate.isConnected();
		}


		public void removeErrorListener(IErrorListener listener)
		{
			m_delegate.removeErrorListener(listener);
		}


		public void removePacketListener(IPacketListener listener)
		{
			m_delegate.removePacketListener(listener);
		}


		public void removePacketSendListener(IPacketSendListener listener)
		{
			m_delegate.removePacketSendListener(listener);
		}


		public void removeRawReceiveListener(IRawReceiveListener listener)
		{
			m_delegate.removeRawReceiveListener(listener);
		}


		public void sendPacket(ByteBuffer packet) throws IOException
		{
			throw new UnsupportedOperationException();
		}
	}
}
