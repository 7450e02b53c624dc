/*
 * Exposes a DAInfoBusProducer only through IDAMessageProducer, forwarding the channel ID, provide
 * and revoke calls unchanged, so join and leave are not reachable through it. getDelegate lets
 * code in this package reach the wrapped producer.
 */
package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.icc.IDAMessageProducer;

class DAMessageProducerProxy implements IDAMessageProducer {

	/**
	 * Set once in the constructor and never replaced.
	 */
	private final DAInfoBusProducer m_delegate;

	DAMessageProducerProxy(DAInfoBusProducer producer) {
		m_delegate = producer;
	}

	DAInfoBusProducer getDelegate() {
		return m_delegate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.galrivio.sopas.control.api.icc.IDAMessageProducer#getChannelID()
	 */
	@Override
	public String getChannelID() {
		return m_delegate.getChannelID();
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
		m_delegate.provideStringMessage(messageID, message);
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
		m_delegate.revokeMessage(messageID);
	}

}
