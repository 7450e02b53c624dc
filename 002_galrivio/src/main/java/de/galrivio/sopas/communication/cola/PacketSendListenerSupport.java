/*
 * Passes a sent packet buffer to each IPacketSendListener in getListenerArray(), last index first,
 * while holding this object's lock. One listener is called directly at index 0, and none means
 * nothing happens.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

final class PacketSendListenerSupport extends ListenerSupport {

	void onSend(ByteBuffer packetAsByteBuffer) {
		synchronized (this) {
			switch (getListenerArray().length) {
			case 0:
				break;
			case 1:
				onSend0((IPacketSendListener) getListenerArray()[0],
						packetAsByteBuffer);
				break;
			default:
				for (int i = getListenerArray().length - 1; i >= 0; i--) {
					onSend0((IPacketSendListener) getListenerArray()[i],
							packetAsByteBuffer);
				}
			}
		}
	}

	private void onSend0(IPacketSendListener l, ByteBuffer packetAsByteBuffer) {
		l.onSend(packetAsByteBuffer);
	}
}
