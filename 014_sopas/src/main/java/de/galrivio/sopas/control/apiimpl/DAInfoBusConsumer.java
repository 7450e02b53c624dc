/*
 * Receives string messages from an InfoBus channel and hands them to DAMessageListener objects
 * grouped by message ID. m_messageListeners maps each ID to a DAMessageListenerSupport, and only
 * IDs present there are acted on when the bus announces an item as available or revoked. join()
 * sets the bus that every later getInfoBus() call reads. For example, a producer's
 * provideStringMessage("status", "ready") fires an availability event; dataItemAvailable finds
 * "status" among the keys, requests the item, and every listener registered for "status" receives
 * it.
 */
package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.icc.DAMessageListener;
import de.galrivio.sopas.control.api.icc.IDAMessageConsumer;
import de.galrivio.sopas.control.api.icc.IDAStringMessage;
import de.galrivio.sopas.utils.Assert;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.infobus.DataItem;
import javax.infobus.InfoBus;
import javax.infobus.InfoBusDataConsumer;
import javax.infobus.InfoBusItemAvailableEvent;
import javax.infobus.InfoBusItemRevokedEvent;
import javax.infobus.InfoBusMember;
import javax.infobus.InfoBusMemberSupport;
import javax.infobus.InfoBusMembershipException;

/**
 * This object is both the bus member, through m_memberSupport, and the data consumer registered
 * with that bus, so the same instance receives availability and revocation events.
 */
final class DAInfoBusConsumer implements IDAMessageConsumer, InfoBusDataConsumer,
		InfoBusMember {

	private static final Logger LOG = Logger.getLogger(DAInfoBusConsumer.class
			.getName());

	private final String m_channelID;

	/**
	 * Lock held while asking the bus for an item and while handling available or revoked events,
	 * so these do not run at the same time on different threads.
	 */
	private final Object m_infoBusMutex;

	private final InfoBusMemberSupport m_memberSupport;

	/**
	 * Maps each message ID to its listener group; the synchronized wrapper makes single get, put
	 * and remove calls atomic. removeMessageListener drops a group once it has no listeners left.
	 */
	private final Map<String, DAMessageListenerSupport> m_messageListeners;

	DAInfoBusConsumer(String channelID) {
		Assert
				.evalAssertion(channelID != null
						&& !"".equalsIgnoreCase(channelID),
						"The channel ID must not be NULL nor an empty string.");
		m_channelID = channelID;
		m_infoBusMutex = new Object();
		m_memberSupport = new InfoBusMemberSupport(this);
		m_messageListeners = Collections
				.synchronizedMap(new HashMap<String, DAMessageListenerSupport>());
	}

	/**
	 * Joining comes first because getInfoBus() on the next line reads the bus that joinInfoBus
	 * stored; only after that is this object registered for item events.
	 */
	void join() throws InfoBusMembershipException, PropertyVetoException {
		m_memberSupport.joinInfoBus(m_channelID);
		getInfoBus().addDataConsumer(this);
	}

	/**
	 * Stops event delivery and leaves the bus, then removes each listener one by one.
	 * getUsedMessageIDs returns a copy, so removals that delete map entries do not disturb this
	 * iteration.
	 */
	void leave() throws InfoBusMembershipException, PropertyVetoException {
		getInfoBus().removeDataConsumer(this);
		m_memberSupport.leaveInfoBus();

		Iterator<String> l_iter = getUsedMessageIDs().iterator();
		String l_messageID;
		DAMessageListener[] l_listeners;
		while (l_iter.hasNext()) {
			l_messageID = l_iter.next();
			l_listeners = getMessageListeners(l_messageID);
			for (int i = 0; i < l_listeners.length; i++) {
				removeMessageListener(l_listeners[i]);
				l_listeners[i] = null;
			}
			l_listeners = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageConsumer#addMessageListener(de
	 * .sick.sopas.control.api.icc.DAMessageListener)
	 */
	@Override
	public void addMessageListener(DAMessageListener messageListener) {
		if (messageListener != null) {
			String l_messageID = messageListener.getMessageID();
			LOG.log(Level.FINEST, "Add a new message listener for message ID {0}.",
					l_messageID);
			DAMessageListenerSupport l_support = getMessageListenerSupport(l_messageID);
			if (l_support == null) {
				LOG
						.log(
								Level.FINEST,
								"No listener support for message ID {0} available -> create a new one.",
								l_messageID);
				l_support = new DAMessageListenerSupport();
				m_messageListeners.put(l_messageID, l_support);
			}
			l_support.addListener(messageListener);

			// Right after registering, the bus is asked for the current item under this ID, so a
			// message provided before the listener subscribed still reaches it. Only this new
			// listener is called, and nothing is sent when no producer holds the ID.
			IDAStringMessage l_stringMessage = getLastStringMessage(l_messageID);
			if (l_stringMessage != null)
				messageListener.stringMessageReceived(l_stringMessage);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageConsumer#getChannelID()
	 */
	@Override
	public String getChannelID() {
		return m_channelID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageConsumer#getLastStringMessage(
	 * java.lang.String)
	 */
	@Override
	public IDAStringMessage getLastStringMessage(String messageID) {
		// Each call does a fresh bus lookup instead of using a cache. The result is null when no
		// producer answers or the answer is not an IDAStringMessage.
		Assert.evalAssertion(messageID != null && !"".equalsIgnoreCase(messageID),
				"The message ID must not be NULL nor an empty string.");
		DataItem l_dataItem = requestDataItem(messageID);
		if (l_dataItem != null && l_dataItem instanceof IDAStringMessage)
			return (IDAStringMessage) l_dataItem;
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageConsumer#getMessageListeners(
	 * java.lang.String)
	 */
	@Override
	public DAMessageListener[] getMessageListeners(String messageID) {
		Assert.evalAssertion(messageID != null && !"".equalsIgnoreCase(messageID),
				"The message ID must not be NULL nor an empty string.");
		// An ID with no group yields an empty array and a WARNING log rather than null, so callers
		// can loop over the result directly.
		DAMessageListenerSupport l_support = getMessageListenerSupport(messageID);
		if (l_support == null) {
			LOG.log(Level.WARNING, "No listeners for messageID {0} registered!",
					messageID);
			return new DAMessageListener[0];
		}

		return l_support.getMessageListeners();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageConsumer#removeMessageListener
	 * (de.galrivio.sopas.control.api.icc.DAMessageListener)
	 */
	@Override
	public void removeMessageListener(DAMessageListener messageListener) {
		if (messageListener != null) {
			String l_messageID = messageListener.getMessageID();
			// The group is looked up by the listener's current getMessageID(), the same key
			// addMessageListener used.
			DAMessageListenerSupport l_support = getMessageListenerSupport(l_messageID);
			if (l_support == null) {
				LOG.log(Level.INFO, "No listeners for messageID {0} registered!", l_messageID);
				return;
			}
			LOG.log(Level.FINEST, "Remove message listener for message ID {0}.",
					l_messageID);
			getMessageListenerSupport(l_messageID).removeListener(messageListener);
			// Once the group is empty its entry is dropped, so later events for this ID are
			// ignored and a later add starts a new group.
			if (getMessageListeners(l_messageID).length == 0) {
				LOG.log(Level.FINEST, "Remove listener support for message ID {0}",
						l_messageID);
				m_messageListeners.remove(l_messageID);
			}
		}
	}

	/**
	 * Under the mutex, the bus is asked for the named item with no flavor restriction (null); a
	 * DAInfoBusProducer answers from its own map. Any result that is not a DataItem becomes null.
	 */
	private DataItem requestDataItem(String messageID) {
		synchronized (m_infoBusMutex) {
			Object l_item = getInfoBus().findDataItem(messageID, null, this);
			if (l_item != null && l_item instanceof DataItem) {
				return (DataItem) l_item;
			}
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusDataConsumer#dataItemAvailable(javax.infobus.InfoBusItemAvailableEvent
	 * )
	 */
	public void dataItemAvailable(InfoBusItemAvailableEvent itemAvailableEvent) {
		// Listeners are called while the mutex is held. Java monitors are reentrant, so a listener
		// that calls getLastStringMessage on the same thread does not block.
		if (itemAvailableEvent != null) {
			LOG.log(Level.FINEST, "New DataItem {0} is announced as available.",
					itemAvailableEvent.getDataItemName());
			synchronized (m_infoBusMutex) {
				Iterator<String> l_iter = getUsedMessageIDs().iterator();
				String l_messageID;
				Object l_dataItem;
				while (l_iter.hasNext()) {
					l_messageID = l_iter.next();
					// Map keys are unique, so at most one ID matches the announced name. Names
					// with no listeners fall through without any request.
					if (l_messageID.equals(itemAvailableEvent.getDataItemName())) {
						LOG
								.log(Level.FINEST,
										"There is at least one listener iterested in messages with ID {0}",
										l_messageID);
						// The item is pulled through the event. A null item, or one that is not an
						// IDAStringMessage, is dropped without notice.
						l_dataItem = itemAvailableEvent
								.requestDataItem(this, null);
						if (l_dataItem instanceof IDAStringMessage)
							getMessageListenerSupport(l_messageID)
									.stringMessageReceived(
											(IDAStringMessage) l_dataItem);
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusDataConsumer#dataItemRevoked(javax.infobus.InfoBusItemRevokedEvent
	 * )
	 */
	public void dataItemRevoked(InfoBusItemRevokedEvent itemRevokedEvent) {
		if (itemRevokedEvent != null) {
			LOG.log(Level.FINEST, "DataItem {0} is announced as revoked.", itemRevokedEvent
					.getDataItemName());
			synchronized (m_infoBusMutex) {
				Iterator<String> l_iter = getUsedMessageIDs().iterator();
				String l_messageID;
				while (l_iter.hasNext()) {
					l_messageID = l_iter.next();
					// Only the ID is forwarded; a revoked item is never fetched.
					if (l_messageID.equals(itemRevokedEvent.getDataItemName())) {
						LOG
								.log(Level.FINEST,
										"There is at least one listener iterested in messages with ID {0}",
										l_messageID);
						getMessageListenerSupport(l_messageID).messageRevoked(l_messageID);
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
	 * )
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		LOG
				.log(
						Level.FINEST,
						"Consumer on ICC channel {0}: Property change received. PropertyName={1}, NewValue={2}",
						new Object[] { m_channelID, evt.getPropertyName(), evt.getNewValue() });
	}

	private DAMessageListenerSupport getMessageListenerSupport(String messageID) {
		return m_messageListeners.get(messageID);
	}

	/**
	 * The keys are copied into a new read-only list, so callers iterate a fixed set even while
	 * listeners are added or removed during the loop, as leave() does.
	 */
	private Collection<String> getUsedMessageIDs() {
		List<String> l_list = new ArrayList<String>();
		l_list.addAll(m_messageListeners.keySet());
		return Collections.unmodifiableList(l_list);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusMember#addInfoBusPropertyListener(java.beans.PropertyChangeListener
	 * )
	 */
	public void addInfoBusPropertyListener(PropertyChangeListener pcl) {
		// This and the remaining InfoBusMember methods forward to m_memberSupport.
		m_memberSupport.addInfoBusPropertyListener(pcl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusMember#addInfoBusVetoableListener(java.beans.VetoableChangeListener
	 * )
	 */
	public void addInfoBusVetoableListener(VetoableChangeListener vcl) {
		m_memberSupport.addInfoBusVetoableListener(vcl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.infobus.InfoBusMember#getInfoBus()
	 */
	public InfoBus getInfoBus() {
		return m_memberSupport.getInfoBus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusMember#removeInfoBusPropertyListener(java.beans.PropertyChangeListener
	 * )
	 */
	public void removeInfoBusPropertyListener(PropertyChangeListener pcl) {
		m_memberSupport.removeInfoBusPropertyListener(pcl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusMember#removeInfoBusVetoableListener(java.beans.VetoableChangeListener
	 * )
	 */
	public void removeInfoBusVetoableListener(VetoableChangeListener vcl) {
		m_memberSupport.removeInfoBusVetoableListener(vcl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusMember#setInfoBus(javax.infobus.InfoBus)
	 */
	public void setInfoBus(InfoBus newInfoBus) throws PropertyVetoException {
		m_memberSupport.setInfoBus(newInfoBus);
	}

}
