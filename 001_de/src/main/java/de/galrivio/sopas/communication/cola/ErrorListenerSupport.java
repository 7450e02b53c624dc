/*
 * Listener registry for IErrorListener with a broadcast method. onError takes a snapshot of the
 * listener array while holding the lock on this. It then calls the listeners after releasing the
 * lock, so a listener may add or remove listeners during notification without affecting the
 * current round.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ListenerSupport;

/**
 * This class supports error listener administration
 * and notification.
 * 
 */
public final class ErrorListenerSupport extends ListenerSupport<IErrorListener> {
	
	
	public void onError(String error, Throwable t) {
		Object [] l_listenerArray; 
		
		synchronized (this) {
			// The snapshot fixes the set of listeners notified, even if registrations change
			// before the calls.
			l_listenerArray = getListenerArray();
		}

		// generate events
		switch (l_listenerArray.length) {
			// With no listeners the error is silently dropped.
			case 0 : {
				break;
			}
			case 1: {
				onError0( (IErrorListener) l_listenerArray[0], error, t);			
				break;
			}
			default : {
				// more than one error listener defined: notify them in reverse order
				for (int i = l_listenerArray.length-1; i >= 0; i-- ) {			
					onError0( (IErrorListener) l_listenerArray[i], error, t);					
				}
				
				break;
			}
		}
	}
	
	
	private static void onError0(IErrorListener listener, String error, Throwable t) {
		listener.onError(error, t);					
	}
}
