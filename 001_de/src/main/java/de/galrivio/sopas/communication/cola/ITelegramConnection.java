package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * Interface specification for a Connection, any implementation of this is interface
 * is able to send and receive telegrams. 
 * 
 */
public interface ITelegramConnection extends IErrorAble, IConnectable {
	
  /**
   * {@link ITelegramListener} is added to this {@link ITelegramConnection}. 
   * 
   * @param telegramListener
   */

  void addTelegramListener(ITelegramListener telegramListener);

  /**
   * {@link ITelegramListener} is removed from this {@link ITelegramConnection}. 
   * 
   * @param telegramListener
   */
  void removeTelegramListener(ITelegramListener telegramListener);

  /**
   * {@link ITelegramSendListener} is added to this {@link ITelegramConnection}. 
   * 
   * @param telegramSendListener
   */
  void addTelegramSendListener(ITelegramSendListener telegramSendListener);

  /**
   * {@link ITelegramSendListener} is removed from this {@link ITelegramConnection}. 
   * 
   * @param telegramSendListener
   */
  void removeTelegramSendListener(ITelegramSendListener telegramSendListener);

  /**
   * {@link TelegramConnectionListener} is added to this {@link ITelegramConnection}.
   * 
   * @param listener
   */
  void addTelegramConnectionListener(TelegramConnectionListener listener);

  /**
   * {@link TelegramConnectionListener} is removed from this {@link ITelegramConnection}.
   * 
   * @param listener
   */
  void removeTelegramConnectionListener(TelegramConnectionListener listener);

  /**
   * Sends a {@link Telegram}.
   * 
   * @param telegramToSend
   * @throws IOException
   */
  void sendTelegram(Telegram telegramToSend) throws IOException;
}
