package de.galrivio.sopas.communication.sync.napi4;

/**
 * Listener which is notified about new NAPI v4 messages.
 * 
 * @see Napi4Message
 */public
interface IMessageListener {
  
  /**
   * Called for each message an INapi4Connection receives, once registered through
   * addMessageListener.
   */
  public void receiveMessage(final Napi4Message msg);
}
