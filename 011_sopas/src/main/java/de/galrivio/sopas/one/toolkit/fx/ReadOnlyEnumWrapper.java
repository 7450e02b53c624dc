/*
 * Writable enum property that puts all of its listeners on an inner read-only view, so listeners
 * registered through either object get the same events. It also holds one boolean wrapper per
 * constant, taken from a map that EnumBindings builds from the enum class and this wrapper. The
 * constructor reads the constants through the enum's values() method and starts with the first
 * one.
 */
package de.galrivio.sopas.one.toolkit.fx;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

public class ReadOnlyEnumWrapper<T extends Enum<?>> extends SimpleObjectProperty<T> {

	private class ReadOnlyEnumPropertyImpl extends ReadOnlyEnumProperty<T> {
		
		@Override
		public Object getBean() {
			return ReadOnlyEnumWrapper.this.getBean();
		}

		@Override
		public String getName() {
			return ReadOnlyEnumWrapper.this.getName();
		}
		
		@Override
		protected void fireValueChangedEvent() {
			super.fireValueChangedEvent();
		}
		
		@Override
		public T get() {
			// The view stores no value of its own. It always reads the wrapper's current value.
			return ReadOnlyEnumWrapper.this.get();
		}

		@Override
		public ReadOnlyBooleanProperty enumIsProperty(T value) {
			return ReadOnlyEnumWrapper.this.enumIsProperty(value);
		}
	}
	
	private final ReadOnlyEnumPropertyImpl m_readOnlyProperty = new ReadOnlyEnumPropertyImpl();
	private final Class<T> m_theEnum;
	private final Map<T, ReadOnlyBooleanWrapper> m_enumIsProperties;

    @SuppressWarnings("unchecked")
	ReadOnlyEnumWrapper(Class<T> theEnum) {
    	m_theEnum = theEnum;
    	m_enumIsProperties = EnumBindings.createEnumIsProperties(theEnum, this);
    	
    	try {
			// values() is static, so the argument passed to invoke is ignored. The result is cast
			// to the generic array type.
			T[] values = (T[]) theEnum.getMethod("values").invoke(theEnum);
			this.set(values[0]);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			// the value stays unset if the enum constants cannot be read
		}
    }
    
    Class<T> getTheEnum() {
    	return m_theEnum;
    }

    public ReadOnlyBooleanProperty enumIsProperty(T element) {
    	// Looks up the wrapper for the given constant in the map built in the constructor, so the
    	// constant must have an entry there.
    	return m_enumIsProperties.get(element).getReadOnlyProperty();
    }
    
    public ReadOnlyEnumProperty<T> getReadOnlyProperty() {
        return m_readOnlyProperty;
    }
    
    @Override
	public void addListener(ChangeListener<? super T> listener) {
		m_readOnlyProperty.addListener(listener);
	}
    
    @Override
	public void removeListener(ChangeListener<? super T> listener) {
    	m_readOnlyProperty.removeListener(listener);
    }
    
    @Override
	public void addListener(InvalidationListener listener) {
    	m_readOnlyProperty.addListener(listener);
    }
    
    @Override
	public void removeListener(InvalidationListener listener) {
    	m_readOnlyProperty.removeListener(listener);
    }
    
    @Override
	protected void fireValueChangedEvent() {
    	m_readOnlyProperty.fireValueChangedEvent();
    }
}
