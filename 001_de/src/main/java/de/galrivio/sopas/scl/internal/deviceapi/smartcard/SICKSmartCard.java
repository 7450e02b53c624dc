/*
 * Wraps a javax.smartcardio Card: each method logs its own name at FINEST level, and the forwarded
 * calls that can fail with a checked CardException rethrow it as SmartcardException, so callers of
 * this package deal with a single exception type.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

import java.util.logging.Logger;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

/**
 * Proxy for the class: {@link Card}.
 */
public class SICKSmartCard {

    private static final Logger LOG = Logger.getLogger(SICKSmartCard.class.getName());

	/**
	 * Set once by the constructor; getATR and getProtocol pass its results through unchanged.
	 */
	private Card m_card;
	
	/**
	 * Constructor
	 * @param card
	 */
	public SICKSmartCard(Card card)
	{
		m_card =card;
	}
	
	/**
	 * See: {@link Card#beginExclusive()}
	 *
	 */
	public void beginExclusive() throws SmartcardException {
		LOG.finest("beginExclusive");
		try
		{
			// Exclusive access lasts until endExclusive is called on the same thread, so every
			// call here needs a matching endExclusive.
			m_card.beginExclusive();
		}
		catch (CardException e)
		{
			throw new SmartcardException(e);
		}
	}

	/**
	 * See: {@link Card#disconnect(boolean)}
	 * @param reset
	 *
	 */
	public void disconnect(boolean reset) throws SmartcardException {
		LOG.finest("disconnect");
		try
		{
			// With reset true the card is reset when disconnected; with false it is left in its
			// current state.
			m_card.disconnect(reset);
		}
		catch (CardException e)
		{
			throw new SmartcardException(e);
		}
	}

	/**
	 * See: {@link Card#endExclusive()}
	 *
	 */
	public void endExclusive() throws SmartcardException {
		LOG.finest("endExclusive");
		try
		{
			m_card.endExclusive();
		}
		catch (CardException e)
		{
			throw new SmartcardException(e);
		}
	}

	/**
	 * See: {@link Card#getATR()}
	 *
	 */
	public ATR getATR() {
		LOG.finest("getATR");
		return m_card.getATR();
	}

	/**
	 * See: {@link Card#getBasicChannel()}
	 *
	 */
	public CardChannel getBasicChannel() {
		LOG.finest("getBasicChannel");
		return null;
	}

	/**
	 * See: {@link Card#getProtocol()}
	 *
	 */
	public String getProtocol() {
		LOG.finest("getProtocol");
		return m_card.getProtocol();
	}

	/**
	 * See: {@link Card#openLogicalChannel()}
	 *
	 */
	public CardChannel openLogicalChannel() throws SmartcardException {
		LOG.finest("openLogicalChannel");
		return null;
	}

	/**
	 * See: {@link Card#transmitControlCommand(int, byte[])}
	 *
	 */
	public byte[] transmitControlCommand(int controlCode, byte[] command)
			throws SmartcardException {
		LOG.finest("transmitControlCommand");
		// Assigned only inside the try, so reaching the return means the control command completed
		// without a CardException.
		byte[] response;
		try
		{
			response = m_card.transmitControlCommand(controlCode, command);
		}
		catch (CardException e)
		{
			throw new SmartcardException(e);
		}
		return response;
	}

}
