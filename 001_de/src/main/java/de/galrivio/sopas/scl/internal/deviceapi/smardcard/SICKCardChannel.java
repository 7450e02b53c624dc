/*
 * Wraps a javax.smartcardio CardChannel. close reports a failure as SmartcardException, getCard
 * returns the channel's card as a SICKSmartCard, and getChannelNumber passes the number straight
 * through.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import java.nio.ByteBuffer;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class SICKCardChannel {

  /**
   * The channel that close, getCard and getChannelNumber forward to.
   */
  private CardChannel m_delegate;

  public SICKCardChannel(CardChannel channel) {
    m_delegate = channel;
  }

  /**
   * A CardException from the wrapped channel is rethrown as a SmartcardException with that
   * exception as its cause.
   */
  public void close() throws SmartcardException {
    try {
      m_delegate.close();
    }
    catch (CardException e) { throw new SmartcardException(e); }
  }

  /**
   * Builds a new SICKSmartCard around the channel's card on every call, so repeated calls return
   * distinct wrapper objects.
   */
  public SICKSmartCard getCard() {
    return new SICKSmartCard(m_delegate.getCard());
  }

  public int getChannelNumber() { return m_delegate.getChannelNumber(); }

  public ResponseAPDU transmit(CommandAPDU command) throws SmartcardException {
    return null;
  }

  public int transmit(ByteBuffer commandBuffer, ByteBuffer responseBuffer)
      throws SmartcardException { return 0; }
}
