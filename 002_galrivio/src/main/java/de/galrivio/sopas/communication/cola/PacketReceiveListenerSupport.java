/*
 * Passes a received packet buffer to each IPacketListener in getListenerArray(), last index first,
 * while holding this object's lock. One listener is called directly at index 0, and none means
 * nothing happens.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

final class PacketReceiveListenerSupport extends ListenerSupport {

	void onReceive(ByteBuffer packetAsByteBuffer) {
		synchronized (this) {
			switch (getListenerArray().length) {
			case 0:
				break;
			case 1:
				onReceive0((IPacketListener) getListenerArray()[0],
						packetAsByteBuffer);
				break;
			default:
				for (int i = getListenerArray().length - 1; i >= 0; i--) {
					onReceive0((IPacketListener) getListenerArray()[i],
							packetAsByteBuffer);
				}
			}
		}
	}

	private void onReceive0(IPacketListener l, ByteBuffer packetAsByteBuffer) {
		l.onReceive(packetAsByteBuffer);
	}
}
