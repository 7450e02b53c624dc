/*
 * Hands a received CoLaTelegram to each ITelegramListener in getListenerArray() in reverse index
 * order, under this object's lock; with no listeners it does nothing.
 */
package de.galrivio.sopas.communication.cola;

final class TelegramReceiveListenerSupport extends ListenerSupport {
	void onReceive(CoLaTelegram telegram) {
		synchronized (this) {
			switch (getListenerArray().length) {
			case 0:
				break;
			case 1:
				onReceive0((ITelegramListener) getListenerArray()[0], telegram);
				break;
			default:
				for (int i = getListenerArray().length - 1; i >= 0; i--) {
					onReceive0((ITelegramListener) getListenerArray()[i], telegram);
				}
			}
		}
	}
	private static void onReceive0(ITelegramListener l, CoLaTelegram telegram) {
		l.onReceive(telegram);
	}
}
