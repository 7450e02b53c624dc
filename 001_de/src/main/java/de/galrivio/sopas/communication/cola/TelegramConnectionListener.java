package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Listener to observe a connection.
 *
 */
public abstract class TelegramConnectionListener {

  /**
   * Reports a telegram successflly read and parsed from the connection.
   *
   * @param aTelegram newly received telegram
   */
  public void receivingTelegram(Telegram aTelegram) {
    // do nothing by default
  }

  /**
   * Reports a telegram that is being sent over the connection.
   *
   * @param aTelegram the telegram
   */
  public void sendingTelegram(Telegram aTelegram) {
    // do nothing by default
  }

  /**
   * Reports, that a telegram was received but not parsable
   *
   * @param aData the invalid data
   */
  public void receivingInvalidData(ByteBuffer aData) {
    // do nothing by default
  }

}
