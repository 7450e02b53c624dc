/*
 * Keeps handlers in a multimap from event type to handler, guarded by its own lock and filled by
 * scanning each subscriber reflectively. A post walks every class and interface of the event and
 * copies the matching handlers under the lock. Each handler is queued together with the event in a
 * queue owned by the posting thread. The posting thread then drains that queue in order.
 */
package de.galrivio.sopas.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.Subscribe;
import com.google.common.reflect.TypeToken;

/**
 * Event bus after guava's design: methods annotated with {@link Subscribe} take one event
 * parameter and receive every posted event of that type or a subtype. Each posting thread queues
 * the handlers it reaches and dispatches them in order; subclasses decide where
 * {@link #enqueueEvent} and {@link #dispatch} run.
 */
class GuavaEventBus {

	private static final Logger LOGGER = Logger.getLogger(GuavaEventBus.class.getName());

	/**
	 * HashMultimap keeps each equal pair only once, so registering the same object twice adds
	 * nothing.
	 */
	private final SetMultimap<Class<?>, EventHandler> m_handlersByType = HashMultimap.create();

	private final HandlerFindingStrategy m_finder = new AnnotatedHandlerFinder();

	/**
	 * Each posting thread has its own queue of {event, handler} pairs, so posts from different
	 * threads never mix in one queue.
	 */
	private final ThreadLocal<Queue<Object[]>> m_eventsToDispatch = ThreadLocal.withInitial(LinkedList::new);

	/**
	 * Per-thread flag that stops a handler's own post from starting a second, nested drain.
	 */
	private final ThreadLocal<Boolean> m_isDispatching = ThreadLocal.withInitial(() -> Boolean.FALSE);

	public void register(Object subscriber) {
		// Handlers are found outside the lock; only the multimap update is synchronized.
		Multimap<Class<?>, EventHandler> l_handlers = m_finder.findAllHandlers(subscriber);
		synchronized (m_handlersByType) {
			m_handlersByType.putAll(l_handlers);
		}
	}

	public void unregister(Object subscriber) {
		// Builds fresh handlers, which match the registered ones because equality uses the method
		// and the target's identity. Removing a pair that is not present does nothing, so
		// unregistering an unknown subscriber has no effect.
		Multimap<Class<?>, EventHandler> l_handlers = m_finder.findAllHandlers(subscriber);
		synchronized (m_handlersByType) {
			for (Map.Entry<Class<?>, EventHandler> l_entry : l_handlers.entries()) {
				m_handlersByType.remove(l_entry.getKey(), l_entry.getValue());
			}
		}
	}

	public void post(Object event) {
		// rawTypes covers the event's class, its superclasses and its interfaces, so a handler for
		// Object receives every event. A null event throws NullPointerException here.
		for (Class<?> l_type : TypeToken.of(event.getClass()).getTypes().rawTypes()) {
			List<EventHandler> l_handlers;
			synchronized (m_handlersByType) {
				// The copy lets handlers register or unregister during dispatch without holding
				// the lock and without disturbing this loop.
				l_handlers = new ArrayList<EventHandler>(m_handlersByType.get(l_type));
			}
			for (EventHandler l_handler : l_handlers) {
				enqueueEvent(event, l_handler);
			}
		}
		// If this thread is already draining, this call returns at once. The outer drain then
		// delivers the new entries after the ones queued earlier.
		dispatchQueuedEvents();
	}

	void enqueueEvent(Object event, EventHandler handler) {
		m_eventsToDispatch.get().offer(new Object[] { event, handler });
	}

	void dispatchQueuedEvents() {
		// A handler posting on this thread only queues; the outer loop delivers in order.
		if (m_isDispatching.get()) {
			return;
		}
		m_isDispatching.set(Boolean.TRUE);
		try {
			Queue<Object[]> l_queue = m_eventsToDispatch.get();
			Object[] l_next;
			// Example: handler A posts E2 while handling E1. E2's entries are queued behind the
			// handlers still waiting for E1 and run after them.
			while ((l_next = l_queue.poll()) != null) {
				dispatch(l_next[0], (EventHandler) l_next[1]);
			}
		} finally {
			// finally resets the flag, so an Error thrown out of a handler does not leave this
			// thread's bus stuck. Entries still queued stay for this thread's next post.
			m_isDispatching.set(Boolean.FALSE);
		}
	}

	void dispatch(Object event, EventHandler wrapper) {
		try {
			wrapper.handleEvent(event);
		} catch (InvocationTargetException e) {
			// The subscriber's own exception is logged through getCause, and the drain goes on
			// with the next queued handler.
			LOGGER.log(Level.SEVERE, "Could not dispatch event " + event + " to " + wrapper, e.getCause());
		}
	}

	/**
	 * Finds {@link Subscribe} methods of the subscriber's class and its superclasses; a method
	 * marked {@link RunInEDT} or {@link RunInFXAT} gets a handler for that thread.
	 */
	private static final class AnnotatedHandlerFinder implements HandlerFindingStrategy {
		@Override
		public Multimap<Class<?>, EventHandler> findAllHandlers(Object subscriber) {
			Multimap<Class<?>, EventHandler> l_result = HashMultimap.create();
			// An overridden subscriber method counts once: the subclass is visited first.
			Set<List<Object>> l_seen = new HashSet<List<Object>>();
			Set<? extends Class<?>> l_classes = TypeToken.of(subscriber.getClass()).getTypes().rawTypes();
			for (Class<?> l_class : l_classes) {
				for (Method l_method : l_class.getDeclaredMethods()) {
					// Bridge methods are skipped, so a generic override is not seen a second time
					// with an erased parameter type.
					if (!l_method.isAnnotationPresent(Subscribe.class) || l_method.isBridge()) {
						continue;
					}
					Class<?>[] l_params = l_method.getParameterTypes();
					// A Subscribe method with zero or several parameters makes the whole scan
					// throw, so nothing of that subscriber gets registered.
					if (l_params.length != 1) {
						throw new IllegalArgumentException("Subscriber method " + l_method
								+ " must take exactly one parameter");
					}
					// The key is the method name plus the parameter type. For example, a subclass
					// override of onEvent(Foo) hides the superclass method, while an onEvent(Bar)
					// is kept as a separate handler.
					if (!l_seen.add(Arrays.<Object>asList(l_method.getName(), l_params[0]))) {
						continue;
					}
					EventHandler l_handler;
					// If a method carries both thread annotations, RunInEDT takes precedence.
					if (l_method.isAnnotationPresent(RunInEDT.class)) {
						l_handler = new EDTEventHandler(subscriber, l_method);
					} else if (l_method.isAnnotationPresent(RunInFXAT.class)) {
						l_handler = new FXATEventHandler(subscriber, l_method);
					} else {
						l_handler = new EventHandler(subscriber, l_method);
					}
					// Keyed by the declared parameter type, which post matches against the event's
					// type hierarchy.
					l_result.put(l_params[0], l_handler);
				}
			}
			return l_result;
		}
	}
}
