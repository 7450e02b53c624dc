package de.galrivio.sopas.et.view.plate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

/**
 * The StyleClassToggler switches between two style class names on a node depending on the boolean value of the observable binding.
 * A style class is only added if it is absent and only removed if it is present.<br>
 * <br>
 * Each observable value of any Node object can be bound to a StyleClassToggler instance. The toggler removes the given 'IfFalse' style class name from 
 * the styleClass property and adds the 'IfTrue' one, if the observable is true, otherwise it removes the given 'IfTrue' style class name and adds the
 * 'IfFalse' one.<br>
 */
class StyleClassToggler {

	private Node m_node;
	private String m_ifTrueClass, m_ifFalseClass;
	private ObservableValue<Boolean> m_observable;
	private ChangeListener<Boolean> m_changeListener;

	/**
	 * Creates a StyleClassToggler with the parameters for the two binding states.
	 * 
	 * @param node this node will receive the style classes
	 * @param ifTrueClass style class name applied to styleClass if the bound observable is true
	 * @param ifFalseClass style class name applied to styleClass if the bound observable is false
	 */
	StyleClassToggler(Node node, String ifTrueClass, String ifFalseClass) {
		m_node = node;
		m_ifTrueClass = ifTrueClass;
		m_ifFalseClass = ifFalseClass;
	}

	/**
	 * Binds a boolean Observable value to this toggler and applies its current value.
	 * 
	 * @param observable the boolean property to bind
	 */
	void bind(ObservableValue<Boolean> observable) {
		m_observable = observable;
		// The current value is applied before the listener is attached, so the node matches the
		// observable at once. A null value throws NullPointerException when it is unboxed.
		update(m_observable.getValue());

		m_changeListener = new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				update(newValue);
			}
		};

		m_observable.addListener(m_changeListener);
	}

	/**
	 * Unbinds the Observable value and releases the listener, the observable and the node for garbage collection.
	 */
	void unbind() {
		// Only valid after bind. Because the node reference is cleared here, this instance cannot
		// be bound again.
		m_observable.removeListener(m_changeListener);
		m_changeListener = null;
		m_observable = null;
		m_node = null;
	}

	/**
	 * The opposite class is removed before the new one is added, so exactly one of the two
	 * remains. If both names are equal, that class stays present.
	 */
	private void update(boolean value) {
		if (value) {
			removeClass(m_ifFalseClass);
			addClass(m_ifTrueClass);
		} else {
			removeClass(m_ifTrueClass);
			addClass(m_ifFalseClass);
		}
	}

	private void addClass(String styleClass) {
		// The contains check keeps the class from being listed twice.
		if (!m_node.getStyleClass().contains(styleClass)) {
			m_node.getStyleClass().add(styleClass);
		}
	}

	private void removeClass(String styleClass) {
		// List.remove drops only the first occurrence, so duplicates added elsewhere would
		// survive.
		if (m_node.getStyleClass().contains(styleClass)) {
			m_node.getStyleClass().remove(styleClass);
		}
	}
}
