/*
 * Keeps JavaFX properties in step with device variables, optionally addressing a member inside a
 * variable's node tree. Each bind call finds or creates one shared listener per key, registers it
 * on the variable and adds the property to that listener's observable list. Adding a property
 * triggers an immediate read into it, and removing the last property detaches the listener and
 * drops the key. Device changes reach properties on the JavaFX application thread, while
 * bidirectional bindings send property edits back through the device model executor as a read,
 * modify and write of the whole variable. Exceptions raised inside listener callbacks go to the
 * optional error handler instead of a caller.
 */
package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

class DeviceModelBindings {
	
	private final ICoreDevice m_device;
	private final IDeviceModelBindingsErrorHandler m_errorHandler;
	
	/**
	 * Keyed by the mangled name, so one listener per variable and member path serves every
	 * property bound to it.
	 */
	private final Map<String, BidirectionalValueListener<?>> m_bidirectionalListeners =
			new HashMap<String, BidirectionalValueListener<?>>();
	private final Map<String, ReadOnlyValueListener<?>> m_readOnlyListeners =
			new HashMap<String, ReadOnlyValueListener<?>>();
	/**
	 * Keyed by the plain variable name, because writability belongs to the whole variable and not
	 * to a member.
	 */
	private final Map<String, WritableListener> m_writableListeners =
			new HashMap<String, WritableListener>();
	
	DeviceModelBindings(ICoreDevice device, IDeviceModelBindingsErrorHandler errorHandler) {
		m_device = device;
		m_errorHandler = errorHandler;
	}

	/**
	 * Receives exceptions caught in listener callbacks, which no caller can catch; if the handler
	 * is null, they are dropped.
	 */
	static interface IDeviceModelBindingsErrorHandler {
		/**
		 * Tells the observing party that an exception has been caught.
		 * Subscribers can use this in order to visualize the event. 
		 * @param exception
		 */
		void handleException(Exception exception);
	}
	
	@SuppressWarnings("javadoc")
	static final class DeviceModelBindingException extends Exception {
		DeviceModelBindingException() {
			super();
		}

		DeviceModelBindingException(String message, Throwable cause) {
			super(message, cause);
		}

		DeviceModelBindingException(String message) {
			super(message);
		}

		DeviceModelBindingException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Throws if the variable does not exist. Binding the same property twice adds it to the list
	 * twice, so it must also be unbound twice.
	 */
	synchronized <T> void bindBidirectional(Property<T> property, String variableName, String... memberPath)
			throws DeviceModelBindingException {
		IDAVariable l_var = getVariable(variableName);
		String l_key = mangleKey(variableName, memberPath);
		@SuppressWarnings("unchecked")
		BidirectionalValueListener<T> l_listener = (BidirectionalValueListener<T>)m_bidirectionalListeners.get(l_key);
		// The first binding for this key creates and registers the listener; later bindings reuse
		// it.
		if (l_listener == null) {
			l_listener = new BidirectionalValueListener<T>(l_var, memberPath);
			l_var.addVariableListener(l_listener);
			m_bidirectionalListeners.put(l_key, l_listener);
		}
		
		// Adding fires the list listener, which reads the current value into the property before
		// any write-back listener is attached.
		l_listener.getProperties().add(property);
	}
	
	/**
	 * Precondition: the key must be bound, otherwise the lookup yields null and getProperties
	 * throws a NullPointerException.
	 */
	synchronized <T> void unbindBidirectional(Property<T> property, String variableName, String... memberPath) {
		String l_key = mangleKey(variableName, memberPath);
		@SuppressWarnings("unchecked")
		BidirectionalValueListener<T> l_listener = (BidirectionalValueListener<T>)m_bidirectionalListeners.get(l_key);
		l_listener.getProperties().remove(property);
		// The listener is detached from the variable, looked up again by name, only once its last
		// property is gone.
		if (l_listener.getProperties().isEmpty()) {
			IDAVariable l_var = m_device.getVariable(variableName);
			l_var.removeVariableListener(l_listener);
			m_bidirectionalListeners.remove(l_key);
		}
	}
	
	/**
	 * Same as bindBidirectional, except that this listener only copies device values into
	 * properties and never writes back.
	 */
	synchronized <T> void bindReadOnly(Property<T> property, String variableName, String... memberPath)
			throws DeviceModelBindingException {
		IDAVariable l_var = getVariable(variableName);
		String l_key = mangleKey(variableName, memberPath);
		@SuppressWarnings("unchecked")
		ReadOnlyValueListener<T> l_listener = (ReadOnlyValueListener<T>)m_readOnlyListeners.get(l_key);
		if (l_listener == null) {
			l_listener = new ReadOnlyValueListener<T>(l_var, memberPath);
			l_var.addVariableListener(l_listener);
			m_readOnlyListeners.put(l_key, l_listener);
		}
		
		l_listener.getProperties().add(property);
	}
	
	synchronized <T> void unbindReadOnly(Property<T> property, String variableName, String... memberPath) {
		String l_key = mangleKey(variableName, memberPath);
		@SuppressWarnings("unchecked")
		ReadOnlyValueListener<T> l_listener = (ReadOnlyValueListener<T>)m_readOnlyListeners.get(l_key);
		l_listener.getProperties().remove(property);
		if (l_listener.getProperties().isEmpty()) {
			IDAVariable l_var = m_device.getVariable(variableName);
			l_var.removeVariableListener(l_listener);
			m_readOnlyListeners.remove(l_key);
		}
	}
	
	/**
	 * Keeps the boolean property equal to the variable's writable flag. One listener is shared per
	 * variable name, with no member path involved.
	 */
	synchronized void bindIsWritable(BooleanProperty property, String variableName)
			throws DeviceModelBindingException {
		IDAVariable l_var = getVariable(variableName);
		WritableListener l_listener = m_writableListeners.get(variableName);
		if (l_listener == null) {
			l_listener = new WritableListener(l_var);
			l_var.addVariableListener(l_listener);
			m_writableListeners.put(variableName, l_listener);
		}
		
		l_listener.getProperties().add(property);
	}
	
	synchronized void unbindIsWritable(BooleanProperty property, String variableName) {
		WritableListener l_listener = m_writableListeners.get(variableName);
		l_listener.getProperties().remove(property);
		if (l_listener.getProperties().isEmpty()) {
			IDAVariable l_var = m_device.getVariable(variableName);
			l_var.removeVariableListener(l_listener);
			m_writableListeners.remove(variableName);
		}
	}
	
	synchronized void unbindAll() {
		for (BidirectionalValueListener<?> l_listener : m_bidirectionalListeners.values()) {
			// Clearing the list fires removeProperty for each bound property, so bidirectional
			// listeners come off the properties before the device listener is removed.
			l_listener.getProperties().clear();
			l_listener.getVariable().removeVariableListener(l_listener);
		}
		m_bidirectionalListeners.clear();
		
		for (ReadOnlyValueListener<?> l_listener : m_readOnlyListeners.values()) {
			l_listener.getProperties().clear();
			l_listener.getVariable().removeVariableListener(l_listener);
		}
		m_readOnlyListeners.clear();
		
		for (WritableListener l_listener : m_writableListeners.values()) {
			l_listener.getProperties().clear();
			l_listener.getVariable().removeVariableListener(l_listener);
		}
		m_writableListeners.clear();
	}
	
	/**
	 * Turns a missing variable into a checked exception, so bind calls fail before anything is
	 * registered.
	 */
	private IDAVariable getVariable(String variableName) throws DeviceModelBindingException {
		IDAVariable l_var = m_device.getVariable(variableName);
		if (l_var == null) {
			throw new DeviceModelBindingException("The variable " + variableName + " doesn't exist");
		}
		return l_var;
	}
	
	private void reportException(Exception exception) {
		if (m_errorHandler != null) {
			m_errorHandler.handleException(exception);
		}
	}
	
	/**
	 * Joins the name and the path with dots, for example variable "cfg" with path "net", "port"
	 * gives "cfg.net.port"; an empty path gives just the name.
	 */
	private static String mangleKey(String variableName, String... memberPath) {
		StringBuffer l_buf = new StringBuffer(variableName);
		for (String l_s : memberPath) {
			l_buf.append(".");
			l_buf.append(l_s);
		}
		return l_buf.toString();
	}
	
	// DA Listeners
	
	private abstract class ValueListenerBase<T> extends DAVariableListener {
		
		/**
		 * The properties bound to this listener; the list listener added in the constructor reacts
		 * to every add and remove.
		 */
		protected final ObservableList<Property<T>> m_properties =
				FXCollections.observableArrayList();
		protected final IDAVariable m_variable;
		protected final String[] m_memberPath;
		
		protected ValueListenerBase(IDAVariable variable, String... memberPath) {
			m_variable = variable;
			m_memberPath = memberPath;
			
			m_properties.addListener(new ListChangeListener<Property<T>>() {
				@Override
				public void onChanged(
						javafx.collections.ListChangeListener.Change<? extends Property<T>>
						arg0) {
					while (arg0.next()) {
						if (arg0.wasAdded()) {
							for (Property<T> l_property : arg0.getAddedSubList()) {
								try {
									// Reads the device now, so a newly bound property starts with
									// the current value instead of waiting for the next change.
									IDANode l_valuenode = resolveMemberPath(m_variable.read());
									T l_value = (T)l_valuenode.getValue();
									// The value is set before addProperty, so a bidirectional
									// listener does not see this initial set and write it back to
									// the device.
									l_property.setValue(l_value);
									addProperty(l_property);
								} catch (DAException | ClassCastException e) {
									// If the read fails, the property keeps its old value and
									// addProperty is skipped.
									reportException(e);
								}
							}
						}
						if (arg0.wasRemoved()) {
							for (Property<T> l_property : arg0.getRemoved()) {
								removeProperty(l_property);
							}
						}
					}
				}
			});
		}
		
		/**
		 * Hooks for subclasses: the read-only listener leaves them empty, and the bidirectional
		 * one attaches itself to the property.
		 */
		protected void addProperty(Property<T> property) {}
		
		protected void removeProperty(Property<T> property) {}

		public ObservableList<Property<T>> getProperties() {
			return m_properties;
		}
		
		public IDAVariable getVariable() {
			return m_variable;
		}
		
		@Override
		public void valueChanged(IDAVariable source, IDANode newRootNode) {
			try {
				IDANode l_valuenode = resolveMemberPath(newRootNode);
				@SuppressWarnings("unchecked")
				final T l_value = (T)l_valuenode.getValue();
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						for (Property<T> l_property : getProperties()) {
							// Detaching first stops the bidirectional write-back from firing for a
							// value that came from the device; the listener is reattached right
							// after.
							removeProperty(l_property);
							l_property.setValue(l_value);
							addProperty(l_property);
						}
					}
				});
			} catch (DAException | ClassCastException e) {
				reportException(e);
			}
		}
		
		/**
		 * With a non-empty member path this returns the child node along that path, otherwise the
		 * root itself; a null path counts as empty.
		 */
		protected IDANode resolveMemberPath(IDANode rootNode)
				throws DAException {
			IDANode l_valuenode;
			if (m_memberPath != null && m_memberPath.length > 0) {
				l_valuenode = rootNode.getChild(m_memberPath);
			} else {
				l_valuenode = rootNode;
			}
			return l_valuenode;
		}
	}
	
	/**
	 * Also a ChangeListener on each bound property, forwarding edits to the device.
	 */
	private final class BidirectionalValueListener<T> extends ValueListenerBase<T>
		implements ChangeListener<T> {
		
		public BidirectionalValueListener(IDAVariable variable, String... memberPath) {
			super(variable, memberPath);
		}
		
		@Override
		protected void addProperty(Property<T> property) {
			property.addListener(this);
		}
		
		@Override
		protected void removeProperty(Property<T> property) {
			property.removeListener(this);
		}

		/**
		 * Runs on whichever thread changed the property; the device write itself is queued on the
		 * device model executor.
		 */
		@Override
		public void changed(
				ObservableValue<? extends T> property,
				final T oldPropertyValue, final T newPropertyValue) {
			m_device.getDeviceModelExecutor().invokeLater(new Callable<Void>() {
				@Override
				public Void call() {
					try {
						// Reads the whole root, changes only the addressed member and writes the
						// root back, so other members keep the values just read.
						IDANode l_rootNode = m_variable.read();
						IDANode l_valuenode = resolveMemberPath(l_rootNode);
						l_valuenode.setValue(newPropertyValue);
						m_variable.write(l_rootNode);
					} catch (DAException e) {
						reportException(e);
					}
					return null;
				}
			});
		}
	}
	
	/**
	 * Uses only the base behaviour: device changes flow into properties and nothing flows back.
	 */
	private final class ReadOnlyValueListener<T> extends ValueListenerBase<T> {
		
		public ReadOnlyValueListener(IDAVariable variable, String... memberPath) {
			super(variable, memberPath);
		}
	}
	
	/**
	 * Tracks the variable's writable flag rather than its value.
	 */
	private class WritableListener extends DAVariableListener {
		
		private final ObservableList<BooleanProperty> m_properties =
				FXCollections.observableArrayList();
		private final IDAVariable m_variable;
		
		public WritableListener(final IDAVariable variable) {
			m_variable = variable;
			
			// Each newly added property is set at once to the current writable state. Removals
			// need no handling, because nothing is attached to the property.
			m_properties.addListener(new ListChangeListener<BooleanProperty>() {
				@Override
				public void onChanged(
						javafx.collections.ListChangeListener.Change<? extends BooleanProperty> arg0) {
					while (arg0.next()) {
						if (arg0.wasAdded()) {
							for (BooleanProperty l_property : arg0.getAddedSubList()) {
								l_property.set(variable.isWritable());
							}
						}
					}
				}
			});
		}
		
		public ObservableList<BooleanProperty> getProperties() {
			return m_properties;
		}
		
		public IDAVariable getVariable() {
			return m_variable;
		}
		
		@Override
		public void writableChanged(IDAVariable source, final boolean isWritable) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					for (BooleanProperty l_property : getProperties()) {
						l_property.set(isWritable);
					}
				}
			});
		}
	}
	
}
