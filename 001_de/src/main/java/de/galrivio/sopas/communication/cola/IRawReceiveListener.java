/*
 * Callback whose onReceive is handed raw received data as a ByteBuffer.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

public interface IRawReceiveListener {

  public void onReceive(ByteBuffer data);
}
