/*
 * Listener list that passes each received AutoIP gram to every registered IAutoIPGramListener.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.utils.ListenerSupport;

final class AutoIPGramListenerSupport extends ListenerSupport <IAutoIPGramListener>
	{
	void onReceive(final AutoIPGram p_telegram)
		{
		Object[] l_listenerArray;
		// The array is fetched under the lock, but listeners are called after it is released, so
		// the lock is not held while listener code runs.
		synchronized (this)
			{
			l_listenerArray = getListenerArray();
			}
		switch (l_listenerArray.length)
			{
			// With no listeners the gram is simply dropped.
			case 0:
				break;

			case 1:
				onReceive0((IAutoIPGramListener) l_listenerArray[0], p_telegram);
				break;

			default:
				{
				//		Listeners are notified in reverse order.
				for (int i = l_listenerArray.length - 1; i >= 0; i--)
					{
					onReceive0((IAutoIPGramListener) l_listenerArray[i], p_telegram);
					}
				break;
				}
			}
		}

	private static void onReceive0(final IAutoIPGramListener p_listener, final AutoIPGram p_telegram)
		{
		
		p_listener.onReceive(p_telegram);
		}
	
	}
