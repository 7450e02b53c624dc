package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * A PacketListener is notified about received data. Normally data is delivered
 * as packets to this interface. If this interface is used it should be used with
 * high care. The ByteBuffer has to be checked always. Not doing this data processing
 * could block other othere receive data view {@link IPacketConnection#addPacketListener(IPacketListener)}
 */
public interface IPacketListener {
  
	/**
	 * Data which was read completely is raised in this callback. This could be
	 * a whole {link Telegram} or a procedure indicator and has to be checked out
	 * here. Everything which is really important is processed here. If this
	 * callback blocks no new data will be processed.
	 * 
	 * @param packet The packet that is signaled to the listener
	 */
	void onReceive(ByteBuffer packet);
}
