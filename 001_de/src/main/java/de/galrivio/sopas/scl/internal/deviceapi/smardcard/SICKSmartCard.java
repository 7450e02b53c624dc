/*
 * Wraps a javax.smartcardio Card and logs each call by name at FINEST level. The card operations
 * beginExclusive, disconnect, endExclusive and transmitControlCommand rethrow a CardException as
 * SmartcardException, with the original kept as the cause. As smartcardio requires, beginExclusive
 * and endExclusive must be called as a pair around a sequence of commands.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

import java.util.logging.Logger;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

public class SICKSmartCard {

  /**
   * Shared by all instances. Each method other than the constructor logs its own name here at
   * FINEST, so these traces appear only when that level is enabled.
   */
  private static final Logger LOG =
      Logger.getLogger(SICKSmartCard.class.getName());
  private Card m_card;

  public SICKSmartCard(Card card) {
    m_card = card;
  }

  public void beginExclusive() throws SmartcardException {
    LOG.finest("beginExclusive");
    try {
      m_card.beginExclusive();
    }
    catch (CardException e) { throw new SmartcardException(e); }
  }

  /**
   * Under smartcardio, passing true resets the card as it is disconnected. Failures surface as
   * SmartcardException.
   */
  public void disconnect(boolean reset) throws SmartcardException {
    LOG.finest("disconnect");
    try {
      m_card.disconnect(reset);
    }
    catch (CardException e) { throw new SmartcardException(e); }
  }

  public void endExclusive() throws SmartcardException {
    LOG.finest("endExclusive");
    try {
      m_card.endExclusive();
    }
    catch (CardException e) { throw new SmartcardException(e); }
  }

  public ATR getATR() {
    LOG.finest("getATR");
    return m_card.getATR();
  }

  public CardChannel getBasicChannel() {
    LOG.finest("getBasicChannel");
    return null;
  }

  public String getProtocol() {
    LOG.finest("getProtocol");
    return m_card.getProtocol();
  }

  public CardChannel openLogicalChannel() throws SmartcardException {
    LOG.finest("openLogicalChannel");
    return null;
  }

  /**
   * Sends a reader control command with the given code and returns the reader's response bytes as
   * smartcardio delivers them.
   */
  public byte[] transmitControlCommand(int controlCode, byte[] command)
      throws SmartcardException {
    LOG.finest("transmitControlCommand");
    try {
      return m_card.transmitControlCommand(controlCode, command);
    }
    catch (CardException e) { throw new SmartcardException(e);}
  }
}
