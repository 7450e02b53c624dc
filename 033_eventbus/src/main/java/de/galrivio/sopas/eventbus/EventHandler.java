/*
 * Wraps one subscriber method and its target object. The bus invokes the method reflectively, and
 * equality makes the same method on the same object count as one handler.
 */
package de.galrivio.sopas.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handler that calls one subscriber method of one target object on the calling thread.
 */
class EventHandler {

	private final Object m_target;
	private final Method m_method;

	public EventHandler(Object target, Method method) {
		m_target = target;
		m_method = method;
		// setAccessible lets private and package-private subscriber methods be invoked.
		method.setAccessible(true);
	}

	public void handleEvent(Object event) throws InvocationTargetException {
		try {
			m_method.invoke(m_target, event);
		} catch (IllegalAccessException e) {
			// After setAccessible, an IllegalAccessException is not expected, so it becomes an
			// Error instead of a checked exception.
			throw new Error("Method became inaccessible: " + event, e);
		}
	}

	/**
	 * Plain handlers are queued, so the bus delivers to them off the posting thread.
	 */
	boolean shallBeQueued() {
		return true;
	}

	Object getTarget() {
		return m_target;
	}

	@Override
	public int hashCode() {
		// Hashes the target by identity to match equals, so two equal but distinct subscriber
		// objects get separate handlers.
		return (31 + m_method.hashCode()) * 31 + System.identityHashCode(m_target);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EventHandler)) {
			return false;
		}
		EventHandler l_other = (EventHandler) obj;
		// The target is compared with == and not equals(); unregistering therefore removes only
		// handlers built for that exact object.
		return m_target == l_other.m_target && m_method.equals(l_other.m_method);
	}

	@Override
	public String toString() {
		return "[handler " + m_method + "]";
	}
}
