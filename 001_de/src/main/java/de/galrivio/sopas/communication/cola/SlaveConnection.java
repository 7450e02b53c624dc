/*
 * Routes CoLa-A telegrams between callers and a shared base connection for one hub address.
 * Outgoing telegrams get the hub address attached before they go to the delegate, except at the
 * root address, where they are sent unchanged. Incoming telegrams and echoed outgoing ones reach
 * this object's listeners only through FilteringListener. The base class registers that listener
 * on the delegate when the first listener is added here, and it drops CoLa telegrams addressed to
 * other hubs. Echoed outgoing telegrams have the address removed again, so listeners see them as
 * callers passed them.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.LifecycleStrategyAdapter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements a Slave Connection.
 * This class is only used for CoLa-A.
 */
final class SlaveConnection extends SlaveConnectionBase implements ITelegramConnection {

	/**
	 * Capacity of m_txCache, the number of addressed telegram copies it is built to hold.
	 */
	private static final int CACHE_SIZE = 10;
	
	private static final Logger LOG = Logger.getLogger(SlaveConnection.class.getName());

	
	private final HubAddress m_hubAddress;

	private final FilteringListener m_filteringListener = new FilteringListener();
	/**
	 * Maps a caller's unaddressed telegram to its copy carrying m_hubAddress. On a miss,
	 * createEntry builds the copy through addHubAddress, so repeated sends of the same telegram
	 * can reuse one copy.
	 */
	private final Cache<Telegram, Telegram> m_txCache = new Cache<Telegram, Telegram>(CACHE_SIZE,
			new LifecycleStrategyAdapter<Telegram, Telegram>() {

				@Override
				public Telegram createEntry(Telegram key) {
					return addHubAddress((CoLaTelegram) key);
				}

			});

	SlaveConnection(ITelegramConnection p_delegate, HubAddress p_hubAddress) {
		super(p_delegate);
		// The hub address must be non-null; matchesAddress calls equals on it for every filtered
		// telegram.
		Assert.evalAssertion(p_hubAddress != null);

		// HubAddress.ROOT_ADDRESS is allowed
		m_hubAddress = p_hubAddress;
	}
	
	@Override
	TelegramConnectionListener getFilteringListener() {
		return m_filteringListener;
	}

	public void sendTelegram(Telegram a_telegram) throws IOException {
		Telegram l_txTelgram;

		Assert.evalAssertion(a_telegram.isCola());
		// Callers must pass telegrams without a hub address, because this connection adds its own.
		Assert.evalAssertion(a_telegram.toCola().m_hubAddress == null);
		// This is an identity comparison, so only the ROOT_ADDRESS instance itself takes the
		// unmodified path.
		if (m_hubAddress == HubAddress.ROOT_ADDRESS) {
			// Root address: the telegram is sent unmodified.
			m_delegate.sendTelegram(a_telegram);
			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, new StringBuilder("Sending: ").append(a_telegram).toString());
			}
			return;
		} else {
			// the address must be added...
			if (a_telegram instanceof DataTelegram && ((DataTelegram) a_telegram).m_data != null) {
				// we can not cache this
				l_txTelgram = new DataTelegram((DataTelegram) a_telegram, m_hubAddress);
			} else {
				// Look for an already modified telegram.
				try {
					l_txTelgram = m_txCache.get(a_telegram);
				} catch (LifecycleException l_lce) {
					// Rethrown unchecked because sendTelegram declares only IOException.
					throw new RuntimeException(l_lce);
				}

			}
		}

		// Debugging
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, new StringBuilder("Sending: ").append(l_txTelgram).toString());
		}

		m_delegate.sendTelegram(l_txTelgram);
	}

	/**
	 * Builds an unaddressed copy of the same telegram kind, chosen by command as in addHubAddress.
	 * A telegram that already has no address is returned as it is.
	 */
	private static CoLaTelegram removeHubAddress(CoLaTelegram a_telegram) {
		CoLaTelegram l_modifiedTelegram;
		if (a_telegram.m_hubAddress == null) {
			return a_telegram;
		} else if (a_telegram.m_command == Command.FA) {
			l_modifiedTelegram = new ErrorTelegram((ErrorTelegram) a_telegram, null);
		} else if (a_telegram.m_command == Command.PE || a_telegram.m_command == Command.PX) {
			l_modifiedTelegram = new AsyncPollingTelegram((AsyncPollingTelegram) a_telegram, null);
		} else {
			l_modifiedTelegram = new DataTelegram((DataTelegram) a_telegram, null);
		}

		return l_modifiedTelegram;
	}

	private CoLaTelegram addHubAddress(CoLaTelegram a_telegram) {
		CoLaTelegram l_modifiedTelegram;
		// Chooses the copy type by command: FA gives an error telegram, PE and PX give async
		// polling telegrams, and all others give data telegrams. The cast throws if a telegram's
		// class does not match its command.
		if (a_telegram.m_command == Command.FA) {
			l_modifiedTelegram = new ErrorTelegram((ErrorTelegram) a_telegram, m_hubAddress);
		} else if (a_telegram.m_command == Command.PE || a_telegram.m_command == Command.PX) {
			l_modifiedTelegram = new AsyncPollingTelegram((AsyncPollingTelegram) a_telegram,
					m_hubAddress);
		} else {
			l_modifiedTelegram = new DataTelegram((DataTelegram) a_telegram, m_hubAddress);
		}

		return l_modifiedTelegram;
	}

	private boolean matchesAddress(HubAddress a_telegramHubAddress) {
		// Example: with this connection at ROOT_ADDRESS, a telegram with a null address matches.
		// At any other address, only an equal hub address matches.
		return m_hubAddress.equals(a_telegramHubAddress)
				|| (a_telegramHubAddress == null && m_hubAddress
						.equals(HubAddress.ROOT_ADDRESS));
	}

	private final class FilteringListener extends TelegramConnectionListener {

		/**
		 * Evaluate the {@link HubAddress} of the received telegram.
		 * 
		 * @see TelegramConnectionListener#receivingTelegram(Telegram)
		 */
		@Override
		public void receivingTelegram(Telegram a_rxTelegram) {
			if (a_rxTelegram.isCola()) {
				if (matchesAddress(a_rxTelegram.toCola().m_hubAddress)) {
					// Debugging
					if (LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, new StringBuilder("Received: ").append(a_rxTelegram)
								.toString());
					}
					m_listenerSupport.receivingTelegram(a_rxTelegram);
				}
			} else {
				// Non-CoLa telegrams skip the address filter and are passed on as CoLa 2.
				m_listenerSupport.receivingTelegram(a_rxTelegram.toCola2());
			}
		}

		/**
		 * Evaluate the {@link HubAddress} of the sending telegram.
		 * 
		 * @see TelegramConnectionListener#sendingTelegram(Telegram)
		 */
		@Override
		public void sendingTelegram(Telegram a_txTelegram) {
			if (a_txTelegram.isCola()) {
				if (matchesAddress(a_txTelegram.toCola().m_hubAddress)) {
					// Listeners see the telegram without the hub address, as the caller gave it to
					// sendTelegram.
					m_listenerSupport.sendingTelegram(removeHubAddress(a_txTelegram.toCola()));
				}
			} else {
				m_listenerSupport.sendingTelegram(a_txTelegram.toCola2());
			}
		}

		/**
		 * Pass invalid data only to connections with no or root address.
		 * 
		 * @see TelegramConnectionListener#receivingInvalidData(ByteBuffer)
		 */
		@Override
		public void receivingInvalidData(ByteBuffer a_data) {
			if (m_hubAddress == null || HubAddress.ROOT_ADDRESS.equals(m_hubAddress)) {
				m_listenerSupport.receivingInvalidData(a_data);
			}
		}
	}
}
