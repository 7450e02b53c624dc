/*
 * Delivers a received telegram to each registered scan listener. The listener array is read under
 * the lock, and the listeners are then called outside it, walking from the end of the array to the
 * start.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.utils.ListenerSupport;

final class ColaScanTelegramListenerSupport extends ListenerSupport<IColaScanListener> {

	void onReceive(final ColaScanEthernetTelegram telegram) {
		final Object[] l_listenerArray;
		synchronized (this) {
			l_listenerArray = getListenerArray();
		}
		switch (l_listenerArray.length) {
		case 0:
			break;
		case 1:
			onReceive0((IColaScanListener) l_listenerArray[0], telegram);
			break;
		default:
			for (int i = l_listenerArray.length - 1; i >= 0; --i) {
				onReceive0((IColaScanListener) l_listenerArray[i], telegram);
			}
		}
	}

	private static void onReceive0(final IColaScanListener listener, final ColaScanEthernetTelegram telegram) {
		listener.onReceive(telegram);
	}
}
