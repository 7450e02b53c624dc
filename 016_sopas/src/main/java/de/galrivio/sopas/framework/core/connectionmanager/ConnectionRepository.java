/*
 * Maps each distinct channel description to one tree of hub-address elements, opening the channel
 * on the first obtain and closing it when release leaves the tree empty. obtain strips the channel
 * info down to a key, finds or builds the tree and the element for the hub address, then wires a
 * translator, lock manager, message queue and listening transaction pool into a new Connection and
 * registers its server with the channel. Transaction errors flow through ErrorListener into
 * handleError, which re-checks the channel under a per-channel lock and updates the element's
 * state.
 */
package de.galrivio.sopas.framework.core.connectionmanager;

import de.galrivio.sopas.communication.cola.DuplexMode;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.TransactionListener;
import de.galrivio.sopas.communicationserver.cola.IColaBasedNapi4Server;
import de.galrivio.sopas.framework.common.IChannel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection repository. The hierarchy of connections
 * is modeled by a tree structure. The logical connections
 * are represented by connection objects in the tree nodes.
 */
public final class ConnectionRepository implements IConnectionRepository {

	// ************************************************************************************************
	// private constants
	// ************************************************************************************************

	private final static Logger LOG = Logger.getLogger(ConnectionRepository.class.getName());

	/**
	 * Keys stripped by cleanup, so channel infos that differ only in these entries, the hub
	 * address included, map to the same tree and channel.
	 */
	private static final Collection<String> ICHANNEL_KEYS;
	
	static {
		final TreeSet<String> l_keyList = new TreeSet<String>();
		l_keyList.add(IChannel.CHNL_PROP_NODENAME);
		l_keyList.add(IChannel.CHNL_PROP_CSNAME);
		l_keyList.add(IChannel.CHNL_PROP_CSLABEL);
		l_keyList.add(IChannel.CHNL_PROP_VERSION);
		l_keyList.add(IChannel.CHNL_PROP_PROTOCOL);
		l_keyList.add(IChannel.CHNL_PROP_DISPLAYINFO);
		l_keyList.add(IChannel.CHNL_PROP_CHANNELID);
		l_keyList.add(IChannel.CHNL_PROP_ADDITIONAL_TIMEOUT);
		l_keyList.add(IChannel.CHNL_PROP_HUBADDRESS);
		ICHANNEL_KEYS = Collections.unmodifiableCollection(l_keyList);
	}
	
	// ************************************************************************************************
	// private members
	// ************************************************************************************************

	private final HashMap<ChannelInfo, Tree> m_connections = new HashMap<ChannelInfo, Tree>();
	/**
	 * One lock per channel, created on demand by handleError and dropped in release; the map is
	 * guarded by its own monitor.
	 */
	private final HashMap<IChannel, Lock> m_locks = new HashMap<IChannel, Lock>();
	private final ISyncCommFactory m_syncCommFactory;

	// ************************************************************************************************
	// public constructors
	// ************************************************************************************************

	public ConnectionRepository(ISyncCommFactory syncCommFactory) {
		m_syncCommFactory = syncCommFactory;
	}

	
	// ************************************************************************************************
	// public methods (implement IConnectionRepository)
	// ************************************************************************************************

	public IConnection obtain(IChannelProvider commServer, ChannelInfo channelInfo, IAccessModeHelper accessModeHelper) throws IOException {
		LOG.log (Level.FINE, "obtain(" + channelInfo.get(IChannel.CHNL_PROP_CHANNELID) + ")");
		// The cleaned info is both the map key and what the channel is opened with, while the hub
		// address must come from the original, since cleanup removes that key.
		final ChannelInfo l_cleanedChannelInfo = cleanup(channelInfo);
		final HubAddress l_hubAddress = extractHubAddress(channelInfo);
		/*
		 * No connection for this channelInfo so far
		 */
		if (!m_connections.containsKey(l_cleanedChannelInfo)) {
			LOG.log (Level.FINER, "Open new channel: " + l_cleanedChannelInfo.get(IChannel.CHNL_PROP_CHANNELID));
			final IChannel l_channel = commServer.openChannel(l_cleanedChannelInfo);
			final Tree l_tree =
				new Tree(commServer, l_channel, m_syncCommFactory, l_cleanedChannelInfo, isHalfDuplex(channelInfo));
			m_connections.put(l_cleanedChannelInfo, l_tree);
		}
		final Tree l_tree = m_connections.get(l_cleanedChannelInfo);
		/*
		 * No tree element for this hub address so far
		 */
		if (l_tree.lookup(l_hubAddress) == null) {
			// Also creates any missing ancestors up to the root element.
			createElement(l_tree, l_hubAddress);
		}
		/*
		 * treeElement is now guaranteed to be != null
		 */
		final TreeElement l_treeElement = l_tree.lookup(l_hubAddress);
		// The finally block prunes on every exit: an element that ends up holding a connection
		// stays, while one left without connection and children, for example when register throws,
		// is removed together with its empty ancestors.
		try {
			/*
			 * This hub address is already active
			 */
			if (l_treeElement.getConnection() != null) {
				// Only one connection per hub address on a tree; a second obtain for the same
				// address fails until the first is released.
				throw new IllegalStateException("connection already registered: " + channelInfo.get(IChannel.CHNL_PROP_CHANNELID));
			}
			final Napi4Translator l_napi4Translator = new Napi4Translator();
			// Half-duplex connections share the tree's lock manager, while full-duplex connections
			// each get their own.
			final ILockManager l_lockManager = getLockManager(l_tree);
			final IMessageQueue l_messageQueue = m_syncCommFactory.obtainMessageQueue(l_napi4Translator);
			// Wrapping the pool with an ErrorListener routes this element's failed transactions
			// into handleError.
			final ITransactionPool l_transactionPool =
				new ListeningTransactionPool(m_syncCommFactory.createTransactionPool(m_syncCommFactory.createOrderFactory(), l_lockManager, l_messageQueue, accessModeHelper), new ErrorListener(l_treeElement));
			final Connection l_connection =
				new Connection(l_treeElement, l_napi4Translator, l_transactionPool, l_messageQueue, l_lockManager);
			// The channel builds the server around the translator's client, and setServer links it
			// back; checkConnection and getTransformer both reach the channel through this server.
			final INapi4Server l_napi4Server = l_tree.getChannel().register(l_napi4Translator.getClient(), l_hubAddress);
			l_napi4Translator.setServer(l_napi4Server);

			// Attached before the check, so the failure path can hand the connection to release,
			// which detaches it again, prunes the element and closes the channel if nothing else
			// remains.
			l_treeElement.setConnection(l_connection);
			final boolean l_connected = checkConnection(l_treeElement, l_connection);
			if (!l_connected) {
				release(l_connection);
				throw new IOException("Can't connect to " + channelInfo.get(IChannel.CHNL_PROP_CHANNELID));
			}
			l_connection.setState(Connection.STATE_CONNECTED);
			LOG.log (Level.FINER, "Returning " + l_treeElement);
			return l_connection;
		}
		finally {
			/*
			 * Ensure to remove the tree element in case of errors.
			 */
			cleanupTreeElements(l_treeElement);
		}
	}

	/**
	 * Expects a Connection returned by obtain; any other IConnection type fails the cast.
	 */
	public void release(IConnection connection) throws IOException {
		final Connection l_connection = ((Connection)connection);
		final TreeElement l_treeElement = l_connection.getTreeElement();
		final Tree l_tree = l_treeElement.getTree();
		LOG.log (Level.FINE, "release(" + l_treeElement + ")");
		if (l_tree.lookup(l_treeElement.getHubAddress()) == null) {
			throw new IllegalStateException("connection not registered" + l_treeElement);
		}
		// Order matters: listeners learn of the disconnect first, interruptWaitingThreads is
		// called, and then the element is detached and pruned, which may set the tree root to
		// null, the value the check below uses to decide whether to close the channel.
		l_connection.setState(Connection.STATE_DISCONNECTED);
		m_syncCommFactory.releaseMessageQueue(l_connection.getMessageQueue());
		l_treeElement.interruptWaitingThreads();
		l_treeElement.setConnection(null);
		cleanupTreeElements(l_treeElement);
		l_tree.getChannel().unregister(l_connection.getNapi4Translator().getServer());
		synchronized (m_locks) {
			// The channel's lock is dropped even when other connections still use the channel;
			// handleError creates a new one on the next error.
			m_locks.remove(l_tree.getChannel());
		}
		// A null root means cleanupTreeElements removed the last element, so the channel is closed
		// and its tree forgotten; the next obtain for it opens a new channel.
		if (l_tree.getRoot() == null) {
			LOG.log (Level.FINER, "Close channel: " + l_tree.getChannelInfo().get(IChannel.CHNL_PROP_CHANNELID));
			l_tree.getCommServer().closeChannel(l_tree.getChannel());
			m_connections.remove(l_tree.getChannelInfo());
		}
	}

	
	// ************************************************************************************************
	// public methods
	// ************************************************************************************************

	/**
	 * Extracts a raw device tree for TCP connections from a channel.
	 * If the device doesn't offer a SODL tree, only sendRawData may be used.
	 *
	 * @param connection The connection object.
	 * @return A packet connection instance or null, if
	 *         the underlying channel does not support a raw data connection.
	 */
	public IPacketConnection getSlavePacketConnection(final IConnection connection) {
		LOG.log (Level.FINE, "connection: (" + connection + ")");
		// Returns null unless the connection came from this repository and its server is
		// COLA-based; getSlaveTelegramConnection uses the same test.
		if ( (connection instanceof Connection)
		&&   ((Connection)connection).getNapi4Translator().getServer() instanceof IColaBasedNapi4Server) {
			return ((IColaBasedNapi4Server)((Connection)connection).getNapi4Translator().getServer()).getSlavePacketConnection();
		} else {
			return null;
		}
	}


	/**
	 * Extracts a raw device tree for COLA connections from a channel.
	 * If the device doesn't offer a SODL tree, only sendRawData may be used.
	 *
	 * @param connection The connection object.
	 * @return A telegram connection instance or null, if
	 *         the underlying channel does not support a raw data connection.
	 */
	public ITelegramConnection getSlaveTelegramConnection(final IConnection connection) {
		LOG.log (Level.FINE, "connection: (" + connection + ")");
		if ( (connection instanceof Connection)
		&&   (((Connection)connection).getNapi4Translator().getServer() instanceof IColaBasedNapi4Server)) {
			return ((IColaBasedNapi4Server)((Connection)connection).getNapi4Translator().getServer()).getSlaveTelegramConnection();
		} else {
			return null;
		}
	}


	
	// ************************************************************************************************
	// private methods
	// ************************************************************************************************

	private ILockManager getLockManager(final Tree tree) {
		// For half-duplex, all connections of the tree share the tree's lock manager, but each
		// gets its own proxy that records its waiting threads; full-duplex gets a fresh lock
		// manager from the factory.
		if (tree.isHalfDuplex()) {
			return new LockManagerProxy(tree.getLockManager());
		} else {
			return m_syncCommFactory.createLockManager();
		}
	}


	private void handleError(TreeElement treeElement, Napi4Exception exception) {
		LOG.log (Level.FINE, "handleError(" + treeElement + ", " + exception + ")");
		final Tree l_tree = treeElement.getTree();
		// An element whose tree is gone no longer belongs to an active connection, so the error is
		// only logged.
		if (l_tree == null) {
			LOG.log (Level.FINE, "The connection is not active anymore.");
			return;
		}
		final IChannel l_channel = l_tree.getChannel();
		Lock l_lock;
		synchronized (m_locks) {
			l_lock = m_locks.get(l_channel);
			if (l_lock == null) {
				l_lock = new ReentrantLock();
				m_locks.put(l_channel, l_lock);
			}
		}
		// tryLock does not wait: if another thread already holds this channel's lock, this error
		// is dropped, so at most one check per channel runs at a time; being reentrant, the lock
		// still lets its holder enter again.
		if (l_lock.tryLock()) {
			try {
				final Connection l_connection = treeElement.getConnection();
				// Only a connected element is re-checked; it is marked uncertain during the check
				// and then connected or disconnected by the result, while errors on an uncertain
				// or disconnected element change nothing.
				if (l_connection.getState() == Connection.STATE_CONNECTED) {
					treeElement.setState(Connection.STATE_UNCERTAIN);
					final boolean l_connected = checkConnection(treeElement, l_connection);
					treeElement.setState(l_connected ? Connection.STATE_CONNECTED : Connection.STATE_DISCONNECTED);
				}
			}
			finally {
				l_lock.unlock();
			}
		}
	}


	private boolean checkConnection(TreeElement treeElement, Connection connection) {
		final IChannel l_channel = treeElement.getTree().getChannel();
		return l_channel.checkConnection(connection.getNapi4Translator().getServer());
	}

	private void cleanupTreeElements(TreeElement treeElement) {
		// Prunes bottom-up: an element without connection and children is removed from its parent,
		// and the parent is tested the same way; an empty root sets the tree root to null.
		// Example: releasing the only connection at a direct child of an unused root removes the
		// child, then the root.
		if ((treeElement.getConnection() == null) && (treeElement.getChildren().isEmpty())) {
			final TreeElement l_parent = treeElement.getParent();
			if (l_parent != null) {
				l_parent.removeChild(treeElement);
				cleanupTreeElements(l_parent);
			}
			else {
				final Tree l_tree = treeElement.getTree();
				l_tree.setRoot(null);
			}
		}
	}


	/**
	 * Creates a tree element for the given hub address.
	 * If the parent element does not exist, it is recursively created.
	 *
	 * @param aTree The tree the element is added to.
	 * @param hubAddress The hub address of the new element.
	 */
	private void createElement(final Tree aTree, final HubAddress hubAddress) {
		final Tree l_tree = aTree;
		// For an address whose parent is missing, the call recurses up until an existing element
		// or the root address is reached, then adds each element on the way back down.
		if (hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
			l_tree.setRoot(new TreeElement(l_tree));
		}
		else {
			if (l_tree.lookup(hubAddress.getParent()) == null) {
				createElement(l_tree, hubAddress.getParent());
			}

			// Parent should normally be there
			final TreeElement l_parent = l_tree.lookup(hubAddress.getParent());
			final TreeElement l_element = new TreeElement(l_tree, l_parent, hubAddress);
			l_parent.addChild(l_element);
		}
	}

	private static HubAddress extractHubAddress(ChannelInfo channelInfo) 
	{
		// Without a hub address entry, the connection is for the root element.
		if (channelInfo.containsKey(IChannel.CHNL_PROP_HUBADDRESS)) 
		{
			return HubAddress.deserialize ((String)channelInfo.get(IChannel.CHNL_PROP_HUBADDRESS));
		}
		else 
		{
			return HubAddress.ROOT_ADDRESS;
		}
	}

	private boolean isHalfDuplex(final ChannelInfo channelInfo) {
		// A missing or different DUPLEX_MODE value counts as full duplex, because equals returns
		// false for it.
		return DuplexMode.HALF.getName().equals(channelInfo.get ("DUPLEX_MODE"));
	}
	
	
	/**
	 * Removes all properties from the channel info that make no difference when connecting a device.
	 * Therefore connections can be reused when connecting the same device twice.
	 * @param channelInfo The original channel info instance.
	 * @return A cleaned up channel info.
	 */

	private static ChannelInfo cleanup(final ChannelInfo channelInfo) {
		// Works on a copy, so the caller's channel info keeps all its entries; removing through
		// the iterator avoids a concurrent modification error during the loop.
		final HashMap<String, Object> l_ret = new HashMap<String, Object>(channelInfo);
		final Iterator<Map.Entry<String,Object>> l_it = l_ret.entrySet().iterator();
		while(l_it.hasNext()) {
			final Map.Entry<String,Object> l_entry = l_it.next();
			final String l_key = l_entry.getKey();
			if (ConnectionRepository.ICHANNEL_KEYS.contains(l_key)) {
				l_it.remove();
			}
		}
		return new ChannelInfo(l_ret);
	}

	// ************************************************************************************************
	// private inner classes
	// ************************************************************************************************

	private final class ErrorListener extends TransactionListener {

		private final TreeElement m_treeElement;

		public ErrorListener(final TreeElement treeElement) {
			m_treeElement = treeElement;
		}

		public void reportError(ErrorResult errorResult) {
			// Errors that indicate that the device is broken
			if (errorResult.getCause() instanceof ConnectException ||
				errorResult.getCause() instanceof TimeoutException && errorResult.getRequestType() != Napi4Message.POLL_ASYNC_REQUEST) {
				handleError(this.m_treeElement, errorResult.getCause());
			}
		}
	}


	/**
	 * Wraps the tree's shared lock manager for one connection and records which threads called
	 * requestLock, so interruptWaitingThreads can interrupt them.
	 */
	private static final class LockManagerProxy implements ILockManager {

		private final ILockManager m_delegate;
		private final Collection<Thread> m_waitingThreads = Collections.synchronizedCollection(new HashSet<Thread>());

		public LockManagerProxy(final ILockManager delegate) {
			m_delegate = delegate;
		}

		public Object requestLock() throws InterruptedException {
			// The thread is recorded before it may block in the delegate, so it can be interrupted
			// while waiting.
			m_waitingThreads.add(Thread.currentThread());
			return m_delegate.requestLock();
		}

		public void releaseLock(Object lock) {
			m_delegate.releaseLock(lock);
			m_waitingThreads.remove(Thread.currentThread());
		}

		public void interruptWaitingThreads() {
			// Iterating a synchronized collection requires holding its monitor; otherwise a
			// concurrent add or remove could break the loop.
			synchronized (m_waitingThreads) {
				for(Thread l_thread : m_waitingThreads) {
					// The calling thread is skipped so it does not interrupt itself.
					if (l_thread == Thread.currentThread()) continue;
					LOG.log (Level.FINER, "Interrupting thread " + l_thread.getName());
					l_thread.interrupt();
				}
			}
		}
	}
	

}
