/*
 * Event handler that runs its target method on the JavaFX Application Thread: directly when
 * already on it, otherwise posted with Platform.runLater; shallBeQueued is true only off that
 * thread.
 */
package de.galrivio.sopas.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javafx.application.Platform;

class FXATEventHandler extends EventHandler {

	public FXATEventHandler(Object target, Method method) {
		super(target, method);
	}

	@Override
	public void handleEvent(final Object event) throws InvocationTargetException {
		if (Platform.isFxApplicationThread()) {
			super.handleEvent(event);
		} else {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						FXATEventHandler.super.handleEvent(event);
					} catch (InvocationTargetException e) {
						// An Error from the target is rethrown as is; other causes become an
						// Error, because Runnable.run cannot throw the checked
						// InvocationTargetException.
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
		return !Platform.isFxApplicationThread();
	}

}
