/*
 * Static facade that hands registration, unregistration and posting to one EDTAwareEventBus
 * instance created when the class loads.
 */
package de.galrivio.sopas.eventbus;

/**
 * The program's one event bus. Subscriber methods carry guava's
 * {@code @Subscribe}; {@link RunInEDT} or {@link RunInFXAT} make them run on the Swing or JavaFX
 * thread, others run on a {@code GlobalExecutor} thread.
 */
public final class EventBus {

	/**
	 * Every caller in the program shares this instance, so a subscriber registered anywhere
	 * receives every matching post.
	 */
	private static final GuavaEventBus BUS = new EDTAwareEventBus();

	private EventBus() {
	}

	public static void register(Object subscriber) {
		BUS.register(subscriber);
	}

	public static void unregister(Object subscriber) {
		BUS.unregister(subscriber);
	}

	public static void post(Object event) {
		BUS.post(event);
	}
}
