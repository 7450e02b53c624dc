package de.galrivio.sopas.communication.cola;

import java.io.InputStream;

/**
 * Filter input stream that passes the received data through without framing.
 * 
 */
final class NonFilteringColaInputStream extends AbstractColaFilterInputStream {

  public NonFilteringColaInputStream(InputStream in, RawReceiveListenerSupport listenerSupport) {
    super(in, listenerSupport);
  }

  /**
   * Never reports waiting, so sendPacket never waits for the busy timeout.
   */
  @Override
  public boolean isWaitingForData() {
    return false;
  }
}
