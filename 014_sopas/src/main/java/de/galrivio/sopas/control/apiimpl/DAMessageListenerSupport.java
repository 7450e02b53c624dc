/*
 * Delivers received and revoked string messages to a group of DAMessageListener objects, one group
 * per message ID in DAInfoBusConsumer. Both dispatch methods fetch the listener array while
 * holding this object's monitor and call the listeners after releasing it, from the last entry to
 * the first. Each call is wrapped, so an exception from one listener is logged as SEVERE and the
 * remaining listeners are still called.
 */
package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.icc.DAMessageListener;
import de.galrivio.sopas.control.api.icc.IDAStringMessage;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

final class DAMessageListenerSupport extends ListenerSupport<DAMessageListener> {

	private static final Logger LOG = Logger
			.getLogger(DAMessageListenerSupport.class.getName());

	/**
	 * Submits an event to all listeners.
	 */
	void stringMessageReceived(IDAStringMessage message) {
		Object[] l_listenerArray;
		synchronized (this) {
			l_listenerArray = getListenerArray();
		}
		// Cases 0 and 1 give the same outcome as the loop would; with listeners [A, B], B is
		// called before A.
		switch (l_listenerArray.length) {
		case 0:
			break;
		case 1:
			stringMessageReceived0((DAMessageListener) l_listenerArray[0],
					message);
			break;
		default:
			for (int i = l_listenerArray.length - 1; i >= 0; i--) {
				stringMessageReceived0((DAMessageListener) l_listenerArray[i],
						message);
			}
		}
	}

	/**
	 * Notifies a single listener about an event.
	 */
	private void stringMessageReceived0(DAMessageListener listener,
			IDAStringMessage message) {
		try {
			listener.stringMessageReceived(message);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Error in listener: " + listener, e);
		}
	}

	/**
	 * Submits an event to all listeners.
	 */
	void messageRevoked(String messageID) {
		Object[] l_listenerArray;
		synchronized (this) {
			l_listenerArray = getListenerArray();
		}
		switch (l_listenerArray.length) {
		case 0:
			break;
		case 1:
			messageRevoked0((DAMessageListener) l_listenerArray[0], messageID);
			break;
		default:
			for (int i = l_listenerArray.length - 1; i >= 0; i--) {
				messageRevoked0((DAMessageListener) l_listenerArray[i],
						messageID);
			}
		}
	}

	/**
	 * Notifies a single listener about an event.
	 */
	private void messageRevoked0(DAMessageListener listener, String messageID) {
		try {
			listener.messageRevoked(messageID);
		} catch (Exception e) {
			LOG.log(Level.SEVERE, "Error in listener: " + listener, e);
		}
	}

	/**
	 * Copies the untyped array into a typed one of equal length; unlike the dispatch methods, this
	 * read does not take the monitor.
	 */
	DAMessageListener[] getMessageListeners() {
		Object[] l_obj = getListenerArray();
		DAMessageListener[] l_ret = new DAMessageListener[l_obj.length];
		System.arraycopy(l_obj, 0, l_ret, 0, l_obj.length);
		return l_ret;
	}

}
