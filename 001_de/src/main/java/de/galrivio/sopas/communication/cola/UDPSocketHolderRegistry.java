package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * This singleton class keeps track of which Socket is used by which DatagramConnection
 */
final class UDPSocketHolderRegistry {

	private static UDPSocketHolderRegistry ms_instance;
	private UDPSocketHolderRegistry(){
		// nothing to initialize
	}
	
	/**
	 * Lazily created on first use; synchronized so concurrent first calls cannot create two
	 * registries.
	 */
	static synchronized UDPSocketHolderRegistry getInstance(){
		if (ms_instance == null){
			ms_instance = new UDPSocketHolderRegistry();
		}
		return ms_instance;
	}
	
	/**
	 * Resets the registry to its initialization state so it doesn't remember anything from 
	 * the past. 
	 * Basicly forgets about all sockets and disconnects them on the last step
	 * @throws IOException in case socket disconnect went wrong
	 */
	synchronized void reset() throws IOException{
		// invoke disconnect() in every SocketHolder we know...
		Iterator<IUDPSocketHolder> it = m_socketHoldersByPort.values().iterator();
		while(it.hasNext()){
			IUDPSocketHolder l_socketHolder = it.next();
			l_socketHolder.disconnect();
		}
		
		m_socketHoldersByPort.clear();
		m_socketHoldersByDatagramConnection.clear();
		m_datagramConnectionsBySocketHolder.clear();
	}
	
	/** maps from a string key indicating the network/port combination the 
	 * corresponding SocketHolder */
	private HashMap<Object, IUDPSocketHolder> m_socketHoldersByPort = new HashMap<Object, IUDPSocketHolder>();
	
	/** maps Sockets to a HashSet of corresponding DatagramConnections.
	 *  We use this to recognize Sockets without users, so we can close them and save some resources*/
	private HashMap<IUDPSocketHolder, HashSet<UDPConnection>> m_datagramConnectionsBySocketHolder = new HashMap<IUDPSocketHolder, HashSet<UDPConnection>>();
	
	/** maps DatagramConnections to the Sockets they use **/
	private HashMap<UDPConnection, List<IUDPSocketHolder>> m_socketHoldersByDatagramConnection = new HashMap<UDPConnection, List<IUDPSocketHolder>>();

	/**
	 * Not synchronized itself; registerConnection calls it while holding the registry lock. Each
	 * key may be registered only once, and every new holder starts with an empty user set so that
	 * later get(...).add never sees null.
	 */
	void putSocketHolder(IUDPSocketHolder socketHolder, ConnectInfo connectInfo){
		Object l_key = createKey(connectInfo);
		Assert.evalAssertion(!m_socketHoldersByPort.containsKey(l_key));
		m_socketHoldersByPort.put(l_key, socketHolder);
		m_datagramConnectionsBySocketHolder.put(socketHolder, new HashSet<UDPConnection>());			
	}
	
	
	/**
	 * Finds out if a Socket for the given port is present and creates one if necessary.
	 * @param datagramConnection
	 * @param connectInfo
	 * @return the socket holder used for the given connectInfo-Object
	 * @throws IOException
	 */
	synchronized IUDPSocketHolder registerConnection(UDPConnection datagramConnection, ConnectInfo connectInfo) throws IOException {
		// find out if there is already such a socket...
		
		IUDPSocketHolder l_socketHolder;
		// Connections whose connect info yields the same key share one socket holder. Unicast
		// without a local port gets a fresh random key, so it never shares.
		Object l_key = createKey(connectInfo);
		if (m_socketHoldersByPort.containsKey(l_key)){
			// reuse it
			l_socketHolder = m_socketHoldersByPort.get(l_key);
		} 
		else {
			IUDPSocketLifecycleStategy l_strategy = null;
			
			// UDP_MODE must be present, or equalsIgnoreCase is called on null.
			String l_mode = (String)connectInfo.get("UDP_MODE");
			if (l_mode.equalsIgnoreCase("Unicast")){
				l_strategy = new UnicastSocketLifecycleStrategy(); 
			}
			else if (l_mode.equalsIgnoreCase("Multicast")){
				l_strategy = new MulticastSocketLifecycleStrategy();
			}
			else if (l_mode.equalsIgnoreCase("Broadcast")){
				// ...broadcast also uses the unicast strategy
				l_strategy = new UnicastSocketLifecycleStrategy();
			}
			else {
				Assert.evalAssertion(false, "Unknown UDP Mode: "+l_mode);
			}

			l_socketHolder = new UDPSocketHolder(connectInfo, l_strategy);
			this.putSocketHolder(l_socketHolder, connectInfo);
		}
		
		// A set, so registering the same connection twice on one holder still counts it as one
		// user.
		m_datagramConnectionsBySocketHolder.get(l_socketHolder).add(datagramConnection);
		
		// One connection may end up on several holders; each registration appends to its list.
		List<IUDPSocketHolder> l_list = m_socketHoldersByDatagramConnection.get(datagramConnection);
		if (l_list == null){
			l_list = new ArrayList<IUDPSocketHolder>();
		}
		l_list.add(l_socketHolder);
		m_socketHoldersByDatagramConnection.put(datagramConnection, l_list);
		
		// A holder left disconnected by unregisterConnection stays in the maps, so reusing it here
		// connects it again.
		if (! l_socketHolder.isConnected()){
			// just connect...
			l_socketHolder.connect();
		}
		
		return l_socketHolder;
	}
	
	/**
	 * should only be called by 
	 * {@link UDPConnection#disconnect()}
	 * @param datagramConnection
	 * @throws IOException 
	 */
	synchronized void unregisterConnection(UDPConnection datagramConnection) throws IOException{
		// Removing first means the connection's mapping is gone even if a disconnect below throws.
		List<IUDPSocketHolder> l_socketHolderList = m_socketHoldersByDatagramConnection.remove(datagramConnection);
		
		if (l_socketHolderList != null) {
			for(IUDPSocketHolder l_iudpSocketHolder: l_socketHolderList){
				if (l_iudpSocketHolder!=null){
					m_datagramConnectionsBySocketHolder.get(l_iudpSocketHolder).remove(datagramConnection);
					// The holder stays registered after disconnecting, so a later
					// registerConnection with the same key reuses and reconnects it.
					if (m_datagramConnectionsBySocketHolder.get(l_iudpSocketHolder).isEmpty()){
						// nobody uses it anymore, so disconnect it
						l_iudpSocketHolder.disconnect();
					}
				}
			}
		} 
	}
	

	/**
	 * Create a key for the internal HashMap.
	 * @param connectInfo
	 * @return
	 */
	private final static Object createKey(ConnectInfo connectInfo)
	{
		// The auto-generated key for Unicast connections without a local port.
		if (!connectInfo.containsKey("UDP_LOCALPORT")
				&& "Unicast".equals(connectInfo.get("UDP_MODE"))) {
			return UUID.randomUUID().toString();
		}

		// The standard case.
		StringBuffer l_ret = new StringBuffer();
		if (connectInfo.containsKey("IP_HOST_ADDRESS")) {
			l_ret.append(connectInfo.get("IP_HOST_ADDRESS"));
			l_ret.append(":");
		}
		if (connectInfo.containsKey("UDP_LOCALPORT")) {
			l_ret.append(connectInfo.get("UDP_LOCALPORT"));
		} else {
			l_ret.append("0"); // automatic port assignment scenario
		}
		return l_ret.toString();
	}

}
