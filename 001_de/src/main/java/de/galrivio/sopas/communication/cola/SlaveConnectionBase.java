package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * Abstract class that forwards the methods
 * to the base {@code ITelegramConnection}.
 */
abstract class SlaveConnectionBase implements ITelegramConnection {

	/**
	 * The base connection that is delegated to.
	 */
	protected final ITelegramConnection m_delegate;

	/**
	 * The listener which distributes incoming and outgoing {@code Telegram}s to
	 * the {@code ITelegramListener}s and {@code ITelegramSendListener}s. It also
	 * handles the {@code ITelegramConnectionListener}s.
	 */
	protected final TelegramConnectionListenerSupport m_listenerSupport;
	
	/**
	 * @param delegate the base connection that is delegated to
	 */
	SlaveConnectionBase(ITelegramConnection delegate) {
		m_delegate = delegate;
		m_listenerSupport = new TelegramConnectionListenerSupport();
	}
	
	/**
	 * The listener registered on the delegate while this connection has local listeners. It must
	 * return the same instance on every call, so that removal matches the earlier add.
	 */
	abstract TelegramConnectionListener getFilteringListener();

	/**
	 * This function is not supported.
	 * @throws UnsupportedOperationException
	 * @see de.galrivio.sopas.communication.cola.ITelegramConnection#connect()
	 */
	public void connect() throws IOException {
		// The delegate owns the connection lifecycle; a slave connection cannot open or close it.
		throw new UnsupportedOperationException();
	}

	/**
	 * This function is not supported.
	 * @throws UnsupportedOperationException
	 * @see de.galrivio.sopas.communication.cola.ITelegramConnection#disconnect()
	 */
	public void disconnect() throws IOException {
		throw new UnsupportedOperationException();
	}

	public boolean isConnected() {
		return m_delegate.isConnected();
	}

	public abstract void sendTelegram(Telegram telegram) throws IOException;

	/**
	 * Adds a new {@link TelegramConnectionListener} to the local {@link TelegramConnectionListenerSupport}.
	 * If there is no {@link TelegramConnectionListener} the local {@link TelegramConnectionListenerSupport} we have to
	 * register a new {@link TelegramConnectionListener} as listener on the {@link ITelegramConnection}
	 * of the delegate.
	 * 
	 * @param listener the {@link TelegramConnectionListener} that should be informed on state changes of the
	 *        {@link ITelegramConnection}
	 */
	public void addTelegramConnectionListener(TelegramConnectionListener listener) {
		// The count is checked before adding, because after the add it is no longer zero. The
		// filtering listener is therefore attached to the delegate once, for the first local
		// listener.
		if(m_listenerSupport.getListenerCount() == 0){
			m_delegate.addTelegramConnectionListener(getFilteringListener());
		}
		m_listenerSupport.addListener(listener);
	}

	/**
	 * Removes a {@link TelegramConnectionListener} from the local {@link TelegramConnectionListenerSupport}.
	 * If there is no {@link TelegramConnectionListener} the local {@link TelegramConnectionListenerSupport} we have to
	 * remove the the {@link TelegramConnectionListener} from the {@link ITelegramConnection}
	 * class.
	 * 
	 * @param listener the {@link TelegramConnectionListener} to remove.
	 */
	public void removeTelegramConnectionListener(TelegramConnectionListener listener) {
		// Removal comes first and the count is checked afterwards, so the filtering listener is
		// detached when the last local listener leaves.
		m_listenerSupport.removeListener(listener);
		if(m_listenerSupport.getListenerCount() == 0){
			m_delegate.removeTelegramConnectionListener(getFilteringListener());
		}
	}
	
	@Override
	public void addTelegramListener(ITelegramListener a_listener) {
		if(m_listenerSupport.getListenerCount() == 0){
			m_delegate.addTelegramConnectionListener(getFilteringListener());
		}
		m_listenerSupport.addTelegramListener(a_listener);
	}

	@Override
	public void removeTelegramListener(ITelegramListener a_listener) {
		m_listenerSupport.removeTelegramListener(a_listener);
		
		if(m_listenerSupport.getListenerCount() == 0){
			m_delegate.removeTelegramConnectionListener(getFilteringListener());
		}
	}

	@Override
	public void addTelegramSendListener(ITelegramSendListener a_listener) {
		if(m_listenerSupport.getListenerCount() == 0){
			m_delegate.addTelegramConnectionListener(getFilteringListener());
		}
		m_listenerSupport.addTelegramSendListener(a_listener);
	}

	@Override
	public void removeTelegramSendListener(ITelegramSendListener a_listener) {
		m_listenerSupport.removeTelegramSendListener(a_listener);
		if(m_listenerSupport.getListenerCount() == 0){
			m_delegate.removeTelegramConnectionListener(getFilteringListener());
		}
	}

	@Override
	public void addErrorListener(IErrorListener a_listener) {
		// Error listeners bypass the filtering listener and are registered directly on the
		// delegate.
		m_delegate.addErrorListener(a_listener);
	}

	@Override
	public void removeErrorListener(IErrorListener a_listener) {
		m_delegate.removeErrorListener(a_listener);
	}

	@Override
	public String toString() {
		return new StringBuilder().append(
				"SlaveConnection ").toString();
	}
}
