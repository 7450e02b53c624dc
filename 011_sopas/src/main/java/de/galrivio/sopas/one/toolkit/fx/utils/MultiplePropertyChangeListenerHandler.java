package de.galrivio.sopas.one.toolkit.fx.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

/**
 * A ChangeListener which can register to different ObservableValue objects.
 * 
 */
public final class MultiplePropertyChangeListenerHandler {

	/**
	 * The change processors for each registered observable value.
	 */
	private final Map<ObservableValue<?>, Consumer<ObservableValue<?>>> m_properties = new HashMap<>();

	/**
	 * The managed listener which dispatches changes to the registered change processors.
	 */
	private final ChangeListener<Object> m_propertyChangedListener = (observable, oldValue, newValue) -> {
		// Changes from an observable with no consumer left fall through to a no-op.
		m_properties.getOrDefault(observable, e -> {
		}).accept(observable);
	};

	/**
	 * Weak wrapper of the managed listener which is attached to all registered values.
	 */
	private final WeakChangeListener<Object> m_weakPropertyChangedListener = new WeakChangeListener<>(
			m_propertyChangedListener);

	/**
	 * Registers the consumer as ChangeListener for the observable value. It will be called on each property change.
	 * If consumers are already registered for the property, the new consumer is chained to them by andThen.
	 * 
	 * @param property
	 *            the observable value to listen at for property changes
	 * @param consumer
	 *            the process which will be called on each property change of the observable value
	 */
	public final void registerChangeListener(final ObservableValue<?> property,
			final Consumer<ObservableValue<?>> consumer) {

		// A null consumer is ignored. A null property throws NullPointerException when the
		// listener is added. Observables only get the weak wrapper, so they do not keep this
		// handler alive. Consumers added for the same property run in registration order.
		if (consumer == null) {
			return;
		}

		// first occurrence of the property?
		if (!m_properties.containsKey(property)) {
			// register the listener, all change processors for this property
			// will be added in the map
			property.addListener(m_weakPropertyChangedListener);
		}

		// update change listener collection for the property with
		// change listener as well (keys are already there)
		m_properties.merge(property, consumer, Consumer::andThen);
	}

	/**
	 * Unregisters all change listeners of the property. They will not be notified anymore.
	 * 
	 * @param property
	 *            the observable value to stop listening at
	 * @return the consumers which were registered for the property, or null if there were none
	 */
	public final Consumer<ObservableValue<?>> unregisterChangeListeners(final ObservableValue<?> property) {
		// Drops every consumer of the property at once. There is no way to remove a single chained
		// consumer.
		property.removeListener(m_weakPropertyChangedListener);

		return m_properties.remove(property);
	}

	/**
	 * Will remove all listeners.
	 */
	public void dispose() {
		// Listeners are detached from every property before the map is cleared, so none still call
		// into this handler.
		for (ObservableValue<?> l_property : m_properties.keySet()) {
			l_property.removeListener(m_weakPropertyChangedListener);
		}
		m_properties.clear();
	}
}
