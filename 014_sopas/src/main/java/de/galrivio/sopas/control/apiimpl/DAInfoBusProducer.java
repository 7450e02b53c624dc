/*
 * Publishes string messages on an InfoBus channel and answers requests for them.
 * provideStringMessage stores a DAStringDataItem under its ID in m_dataItems and announces it;
 * when a consumer asks the bus for that name, dataItemRequested hands back the stored item.
 * revokeMessage and leave announce revocation, drop the entries and release them, which nulls
 * their fields. join() comes first, as it sets the bus that the other calls reach through
 * getInfoBus().
 */
package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.icc.IDAMessageProducer;
import de.galrivio.sopas.control.api.icc.IDAStringMessage;
import de.galrivio.sopas.utils.Assert;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.infobus.DataItem;
import javax.infobus.InfoBus;
import javax.infobus.InfoBusDataProducer;
import javax.infobus.InfoBusItemRequestedEvent;
import javax.infobus.InfoBusMember;
import javax.infobus.InfoBusMemberSupport;
import javax.infobus.InfoBusMembershipException;

final class DAInfoBusProducer implements IDAMessageProducer, InfoBusMember,
		InfoBusDataProducer {

	private static final Logger LOG = Logger.getLogger(DAInfoBusProducer.class
			.getName());

	/**
	 * Holds the latest item per message ID; a second provideStringMessage for an ID replaces the
	 * earlier entry. Every value is created as a DAStringDataItem, so the casts to DataItem hold.
	 */
	private final Map<String, IDAStringMessage> m_dataItems;

	/**
	 * Serializes join, leave, provide and revoke so that storing and announcing form one step per
	 * call; dataItemRequested reads the map without this lock.
	 */
	private final Object m_infoBusMutex;

	private final String m_channelID;

	private final InfoBusMemberSupport m_memberSupport;

	DAInfoBusProducer(String channelID) {
		Assert
				.evalAssertion(channelID != null
						&& !"".equalsIgnoreCase(channelID),
						"The channel ID must not be NULL nor an empty string.");
		m_channelID = channelID;
		m_dataItems = Collections
				.synchronizedMap(new HashMap<String, IDAStringMessage>());
		m_infoBusMutex = new Object();
		m_memberSupport = new InfoBusMemberSupport(this);
	}

	/**
	 * Joining precedes registration because getInfoBus() returns the bus only after joinInfoBus
	 * has stored it.
	 */
	void join() throws InfoBusMembershipException, PropertyVetoException {
		synchronized (m_infoBusMutex) {
			m_memberSupport.joinInfoBus(getChannelID());
			getInfoBus().addDataProducer(this);
		}
	}

	/**
	 * Consumers are told of each revocation before the item is released, since release() clears
	 * the item's message and ID. The map is cleared after the loop rather than during it, which
	 * would break the key iterator. Deregistration and leaving the bus come last, while
	 * getInfoBus() still returns the bus.
	 */
	void leave() throws InfoBusMembershipException, PropertyVetoException {
		synchronized (m_infoBusMutex) {
			Iterator<String> l_iter = m_dataItems.keySet().iterator();
			String l_messageID;
			DataItem l_item;
			while (l_iter.hasNext()) {
				l_messageID = l_iter.next();
				m_memberSupport.getInfoBus().fireItemRevoked(l_messageID,
						this);
				l_item = (DataItem) m_dataItems.get(l_messageID);
				if (l_item != null)
					l_item.release();
			}
			m_dataItems.clear();
			getInfoBus().removeDataProducer(this);
			m_memberSupport.leaveInfoBus();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageProducer#getChannelID()
	 */
	@Override
	public String getChannelID() {
		return m_channelID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageProducer#provideStringMessage(
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void provideStringMessage(String messageID, String message) {
		Assert
				.evalAssertion(messageID != null
						&& !"".equalsIgnoreCase(messageID),
						"The message ID must not be NULL nor an empty string.");
		Assert.evalAssertion(message != null, "The message must not be NULL");

		synchronized (m_infoBusMutex) {
			LOG
					.log(
							Level.FINEST,
							"ICC channel {0}: New message with ID {1} provided: \"{2}\"",
							new String[] { m_channelID, messageID, message });
			// A new item, with this producer as its source, is built on every call and stored
			// before the announcement, so a consumer that requests the name during
			// fireItemAvailable finds it.
			IDAStringMessage l_message = new DAStringDataItem(messageID,
					message, this);
			m_dataItems.put(messageID, l_message);
			m_memberSupport.getInfoBus()
					.fireItemAvailable(messageID, null, this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageProducer#revokeMessage(java.
	 * lang.String)
	 */
	@Override
	public void revokeMessage(String messageID) {
		Assert
				.evalAssertion(messageID != null
						&& !"".equalsIgnoreCase(messageID),
						"The message ID must not be NULL nor an empty string.");
		synchronized (m_infoBusMutex) {
			LOG.log(Level.FINEST, "ICC channel {0}: Revoke message with ID {1}.",
					new String[] { m_channelID, messageID });
			// The revocation is announced even when nothing is stored under the ID; remove then
			// returns null and nothing is released.
			m_memberSupport.getInfoBus().fireItemRevoked(messageID, this);
			DataItem l_item = (DataItem) m_dataItems.remove(messageID);
			if (l_item != null)
				l_item.release();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusDataProducer#dataItemRequested(javax.infobus.InfoBusItemRequestedEvent
	 * )
	 */
	public void dataItemRequested(InfoBusItemRequestedEvent itemRequestedEvent) {
		if (itemRequestedEvent != null) {
			String l_messageID = itemRequestedEvent.getDataItemName();
			LOG.log(Level.FINEST,
					"ICC channel {0}: The message {1} is requested.",
					new String[] { m_channelID, l_messageID });
			// For an unknown ID the event's item stays unset, so the requesting consumer gets no
			// item from this producer.
			DataItem l_item = (DataItem) m_dataItems.get(l_messageID);
			if (l_item != null) {
				LOG
						.log(
								Level.FINEST,
								"ICC channel {0}: Send data item {1}. Value = \"{2}\"",
								new String[] { m_channelID, l_messageID,
										l_item.toString() });
				itemRequestedEvent.setDataItem(l_item);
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
		// Property changes are only logged; nothing else reacts to them.
		LOG
				.log(
						Level.FINEST,
						"Producer on ICC channel {0}: Property change received. PropertyName={1}, NewValue={2}",
						new Object[] { m_channelID, evt.getPropertyName(), evt.getNewValue() });
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.infobus.InfoBusMember#addInfoBusPropertyListener(java.beans.PropertyChangeListener
	 * )
	 */
	public void addInfoBusPropertyListener(PropertyChangeListener pcl) {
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
