package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements a Slave Connection.
 * This class is only used for CoLa 2.
 */
final class SlaveConnectionCola2 extends SlaveConnectionBase implements ITelegramConnection {

	/**
	 * Path to the used Slave at the Hub.
	 */
	private List<RemotePath> m_remotePath;

	private static final Logger LOG = Logger.getLogger(SlaveConnectionCola2.class.getName());


	private final FilteringListener m_filteringListener = new FilteringListener();
	/**
	 * Request IDs that were sent but not yet answered. Each matching reply removes one entry, so a
	 * duplicate ID needs one reply per send.
	 */
	private List<Integer> m_openRequests = Collections.synchronizedList(new ArrayList<Integer>());

	/**
	 * Each connection to a cola2 device has a {@code TelegramConnectionListenerSupport}
	 * to distribute received telegrams.
	 * @param p_delegate the base connection, which the telegrams are fowarded to and from.
	 * @param p_remotePath the remote path.
	 */
	SlaveConnectionCola2(ITelegramConnection p_delegate, List<RemotePath> p_remotePath) {
		super(p_delegate);

		m_remotePath = p_remotePath;
	}
	
	@Override
	TelegramConnectionListener getFilteringListener() {
		return m_filteringListener;
	}

	public void sendTelegram(Telegram a_telegram) throws IOException {
		Assert.evalAssertion(a_telegram.isCola2());

		// The ID is recorded before sending, so a reply that arrives before sendTelegram returns
		// still finds its request.
		m_openRequests.add(a_telegram.toCola2().m_requestID);
		m_delegate.sendTelegram(a_telegram);

		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, new StringBuilder("Sending: ").append(a_telegram).toString());
		}	

	}

	@Override
	public String toString() {
		return new StringBuilder().append(
				"SlaveConnectionCola2 ").toString();
	}

	private final class FilteringListener extends TelegramConnectionListener {

		/**
		 * Pass on telegrams answering an open request, and HR/BR/NR and
		 * PX/SI/SN telegrams even without a matching request.
		 *
		 * @see TelegramConnectionListener#receivingTelegram(Telegram)
		 */
		@Override
		public void receivingTelegram(Telegram a_rxTelegram) {
			
			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, new StringBuilder("Received: ").append(a_rxTelegram).toString());
			}
			
			// A reply with an unknown ID still passes when its command is HR/BR/NR or PX/SI/SN,
			// and then removes nothing. Any other unmatched telegram is dropped.
			int l_indexOfRequest = m_openRequests.indexOf(a_rxTelegram.toCola2().m_requestID);
			if (l_indexOfRequest == -1) {
				if (a_rxTelegram.toCola2().m_command == Command.HR
						|| a_rxTelegram.toCola2().m_command == Command.BR
						|| a_rxTelegram.toCola2().m_command == Command.NR) {
					if (LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, "Unknown request ID, but Command is HR/BR/NR.");
					}
					
				} else if (a_rxTelegram.toCola2().m_command == Command.PX
						|| a_rxTelegram.toCola2().m_command == Command.SI
						|| a_rxTelegram.toCola2().m_command == Command.SN) {
					if (LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, "Unknown request ID, but Command is PX.");
					}
				} else {
					// nobody is interested in this telegram
					if (LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, new StringBuilder("No request for telegram: ")
 								.append(a_rxTelegram).append(" found.").toString());
					}
					
					return;
				}
			} else {
				// remove(int) removes by position, so exactly the first entry with this ID is
				// removed.
				m_openRequests.remove(l_indexOfRequest);	
			}

			
			m_listenerSupport.receivingTelegram(a_rxTelegram.toCola2());
		}

		/**
		 * Forward the sending telegram.
		 * 
		 * @see TelegramConnectionListener#sendingTelegram(Telegram)
		 */
		@Override
		public void sendingTelegram(Telegram a_txTelegram) {
			// Outgoing telegrams and invalid data are forwarded without checking request IDs.
			m_listenerSupport.sendingTelegram(a_txTelegram.toCola2());
		}

		/**
		 * Forward invalid data.
		 * 
		 * @see TelegramConnectionListener#receivingInvalidData(ByteBuffer)
		 */
		@Override
		public void receivingInvalidData(ByteBuffer a_data) {
			m_listenerSupport.receivingInvalidData(a_data);
		}
	}
	
	public List<RemotePath> getRemotePath(){
		return m_remotePath;
	}
}
