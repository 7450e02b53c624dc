/*
 * Hands a sent CoLaTelegram to each ITelegramSendListener in getListenerArray() in reverse index
 * order, under this object's lock; with no listeners it does nothing.
 */
package de.galrivio.sopas.communication.cola;

final class TelegramSendListenerSupport extends ListenerSupport {
	void onSend(CoLaTelegram telegram) {
		synchronized (this) {
			switch (getListenerArray().length) {
			case 0:
				break;
			case 1:
				onSend0((ITelegramSendListener) getListenerArray()[0], telegram);
				break;
			default:
				for (int i = getListenerArray().length - 1; i >= 0; i--) {
					onSend0((ITelegramSendListener) getListenerArray()[i], telegram);
				}
			}
		}
	}
	private static void onSend0(ITelegramSendListener l, CoLaTelegram telegram) {
		l.onSend(telegram);
	}
}
