/*
 * Callback handed each outgoing packet through onSend as a ByteBuffer.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

public interface IPacketSendListener {

  public void onSend(ByteBuffer packet);
}
