/*
 * Fans a channel value change out to two listener groups: string listeners, which receive the
 * source entity, a null old value and the new text, and object listeners, which receive only the
 * new value. An entity calls one of the two valueChanged methods. Each group fetches its listener
 * array under its own lock, then calls the listeners outside that lock, starting from the end of
 * the array. Registration methods are synchronized on this outer object, while dispatch locks the
 * inner support objects.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.utils.ListenerSupport;

final class ChannelListenerSupport {
	private final StringListenerSupport m_stringListenerSupport  = new StringListenerSupport();
	private final ObjectListenerSupport m_objectListenerSupport = new ObjectListenerSupport();

	public ChannelListenerSupport() {
	}

	/**
	 * Each group reads the value from the entity itself (getValue or getObjectValue), and only
	 * when it has listeners, so an entity with no subscribers causes no read. A ChannelException
	 * from the string read stops the object group from being notified.
	 */
	void valueChanged(IChannelEntity source) throws ChannelException {
		m_stringListenerSupport.onStringValueChanged(source);
		m_objectListenerSupport.onObjectValueChanged(source);
	}

	/**
	 * Used when the caller already has the new text. Both groups get it with a null source, and
	 * object listeners receive the String itself as the object value.
	 */
	void valueChanged(String strVal) {
		m_stringListenerSupport.onStringValueChanged(null, strVal);
		m_objectListenerSupport.onObjectValueChanged(null, strVal);
	}

	synchronized void addChannelListener(IChannelListener listener) {
			m_stringListenerSupport.addListener(listener);
	}

	synchronized void removeChannelListener(IChannelListener listener) {
		m_stringListenerSupport.removeListener(listener);
		m_stringListenerSupport.removeListener(listener);
	}

	synchronized void addObjectChannelListener(IObjectChannelListener listener) {
		m_objectListenerSupport.addListener(listener);
	}

	synchronized void removeObjectChannelListener(IObjectChannelListener listener) {
		m_objectListenerSupport.removeListener(listener);
	}

	private static final class StringListenerSupport extends ListenerSupport<IChannelListener> {
		StringListenerSupport() {
			super();
		}

		void onStringValueChanged(IChannelEntity source) throws ChannelException {
			if (getListenerArray().length > 0) {
				onStringValueChanged(source, source.getValue());
			}
		}

		void onStringValueChanged(IChannelEntity source, String newVal) {
			Object[] l_listenerArray;
				synchronized(this) {
					l_listenerArray = getListenerArray();
				}

				// With one listener the call is made directly; otherwise listeners run from the
				// last array index down to 0, so the most recently appended listener is called
				// first.
				switch (l_listenerArray.length) {
					case 0:
						break;
					case 1: {
						onStringValueChanged0((IChannelListener)l_listenerArray[0], source, newVal);
						break;
					}
					default: {
						for (int i = l_listenerArray.length-1 ; i >= 0 ; --i) {
							onStringValueChanged0((IChannelListener)l_listenerArray[i], source, newVal);
						}
					}
				}
		}

		private void onStringValueChanged0(IChannelListener listener, IChannelEntity source, String newVal) {
			listener.valueChanged(source, null, newVal);
		}
	}

	private static final class ObjectListenerSupport extends ListenerSupport<IObjectChannelListener> {
		ObjectListenerSupport() {
			super();
		}

		void onObjectValueChanged(IChannelEntity source) throws ChannelException {
			if (getListenerArray().length > 0) {
				onObjectValueChanged(null, source.getObjectValue());
			}
		}

		void onObjectValueChanged(IChannelEntity source, Object newVal) {
			Object[] l_listenerArray;
				synchronized(this) {
					l_listenerArray = getListenerArray();
				}

				switch (l_listenerArray.length) {
					case 0:
						break;
					case 1: {
						onObjectValueChanged0((IObjectChannelListener)l_listenerArray[0], newVal);
						break;
					}
					default: {
						for (int i = l_listenerArray.length-1 ; i >= 0 ; --i) {
							onObjectValueChanged0((IObjectChannelListener)l_listenerArray[i], newVal);
						}
					}
				}
		}

		private void onObjectValueChanged0(IObjectChannelListener listener, Object newVal) {
			listener.valueChanged(newVal);
		}
	}

}
