/*
 * Event handler that runs its target method on the AWT event dispatch thread: directly when
 * already on it, otherwise posted with EventQueue.invokeLater; shallBeQueued is true only off that
 * thread.
 */
package de.galrivio.sopas.eventbus;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class EDTEventHandler extends EventHandler {

	public EDTEventHandler(Object target, Method method) {
		super(target, method);
	}

	@Override
	public void handleEvent(final Object event) throws InvocationTargetException {
		if (EventQueue.isDispatchThread()) {
			super.handleEvent(event);
		} else {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						EDTEventHandler.super.handleEvent(event);
					} catch (InvocationTargetException e) {
						// An Error thrown by the target is rethrown unchanged; any other cause is
						// wrapped in an Error, since Runnable.run cannot throw checked exceptions.
						if (e.getCause() instanceof Error) {
							throw (Error) e.getCause();
						}
						throw new Error("Exception in invocation: " + event, e);
					}
				}
			});
		}
	}

	@Override
	boolean shallBeQueued() {
		return !EventQueue.isDispatchThread();
	}

}
