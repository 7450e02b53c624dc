/*
 * Bus that decides per handler whether to queue an event or dispatch it at once, with overridden
 * dispatches handed to GlobalExecutor.
 */
package de.galrivio.sopas.eventbus;

import de.galrivio.sopas.zero.utils.GlobalExecutor;

class EDTAwareEventBus extends GuavaEventBus {
	@Override
	void enqueueEvent(Object event, EventHandler handler) {
		if (handler.shallBeQueued()) {
			super.enqueueEvent(event, handler);
		} else {
			// Calls the superclass dispatch directly, skipping the GlobalExecutor hand-off in the
			// override below.
			super.dispatch(event, handler);
		}
	}

	@Override
	void dispatch(final Object event, final EventHandler wrapper) {
		GlobalExecutor.execute(new Runnable() {
			@Override
			public void run() {
				EDTAwareEventBus.super.dispatch(event, wrapper);
			}
		});
	}

}
