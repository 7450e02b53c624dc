/*
 * Wraps a javax.smartcardio CardChannel for this package: close rethrows a CardException as
 * SmartcardException, getChannelNumber passes through, and getCard wraps the channel's Card in a
 * SICKSmartCard.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

import java.nio.ByteBuffer;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * Proxy for the class: {@link CardChannel}.
 */
public class SICKCardChannel {

	/**
	 * Set once by the constructor without a null check; a null delegate fails with
	 * NullPointerException at the first forwarding call.
	 */
	private CardChannel m_delegate;
	
	public SICKCardChannel(CardChannel delegate)
	{
		m_delegate = delegate;
	}
	
	/**
	 * See: {@link CardChannel#close()}
	 *
	 */
	public void close() throws SmartcardException {
		try
		{
			m_delegate.close();
		}
		catch (CardException e)
		{
			throw new SmartcardException(e);
		}
	}
	
	/**
	 * See: {@link CardChannel#getCard()}
	 *
	 */
	public SICKSmartCard getCard() {
		// Creates a new SICKSmartCard on every call, so repeated calls give distinct wrappers
		// around the same underlying card.
		return new SICKSmartCard(m_delegate.getCard());
	}

	/**
	 * See: {@link CardChannel#getChannelNumber()}
	 *
	 */
	public int getChannelNumber() {
		return m_delegate.getChannelNumber();
	}

	/**
	 * See: {@link CardChannel#transmit(javax.smartcardio.CommandAPDU)}
	 *
	 */
	public ResponseAPDU transmit(CommandAPDU arg0) throws SmartcardException {
		return null;
	}

	/**
	 * See: {@link CardChannel#transmit(java.nio.ByteBuffer, java.nio.ByteBuffer)}
	 *
	 */
	public int transmit(ByteBuffer arg0, ByteBuffer arg1)
			throws SmartcardException {
		return 0;
	}

}
