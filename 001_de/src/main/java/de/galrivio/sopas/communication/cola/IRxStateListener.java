package de.galrivio.sopas.communication.cola;

/**
 * Small interface for reception of receive state
 */
interface IRxStateListener {

  /**
   * The only two values passed to stateChanged.
   */
  int STATE_IDLE = 0;
  int STATE_BUSY = 1;

  /**
   * Receive Thread State has changed state between: IDLE and BUSY
   * @param newState one of {@link #STATE_IDLE} or {@link #STATE_BUSY}
   */
  void stateChanged(int newState);

}
