package de.galrivio.sopas.fxgui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * @param <T> the enum type
 */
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

        /**
         * Re-declared inside the wrapper so the enclosing class can trigger notifications on this
         * view.
         */
        @Override
        protected void fireValueChangedEvent() {
            super.fireValueChangedEvent();
        }

        @Override
        public T get() {
            // The view stores nothing itself and always reports the wrapper's current value.
            return ReadOnlyEnumWrapper.this.get();
        }

        @Override
        public ReadOnlyBooleanProperty enumIsProperty(T value) {
            return ReadOnlyEnumWrapper.this.enumIsProperty(value);
        }
    }

    private final ReadOnlyEnumWrapper<T>.ReadOnlyEnumPropertyImpl m_readOnlyProperty = new ReadOnlyEnumPropertyImpl();
    private final Class<T> m_theEnum;
    private final Map<T, ReadOnlyBooleanWrapper> m_enumIsProperties;

    /**
     * The initial value is the first enum constant, read through the reflective values() call; any
     * reflective failure is swallowed and leaves the value null.
     */
    @SuppressWarnings("unchecked")
    ReadOnlyEnumWrapper(Class<T> theEnum) {

        m_theEnum = theEnum;
        m_enumIsProperties = EnumBindings.createEnumIsProperties(theEnum, this);
        Method l_method;
        try {
            l_method = theEnum.getMethod("values");
            T[] values = (T[]) l_method.invoke(theEnum);

            // set the initial state to the first enum entry
            set(values[0]);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
        }
    }

    Class<T> getTheEnum() {
        return m_theEnum;
    }

    /**
     * The returned {@link ReadOnlyBooleanProperty} is set to <code>true</code> if the value of this property is equal to the given enum.
     * 
     * @param value the enum entry
     * @return the {@link ReadOnlyBooleanProperty}
     */
    public ReadOnlyBooleanProperty enumIsProperty(T value) {

        final ReadOnlyBooleanWrapper l_property = m_enumIsProperties.get(value);
        return l_property.getReadOnlyProperty();
    }

    /**
     * Gets the {@code ReadOnlyEnumProperty} instance of this wrapper.
     * 
     * <p>
     * {@code ReadOnlyEnumProperty} wraps an actual {@link Enum} value. Whenever it will be changed the according {@link ReadOnlyBooleanProperty}s of {@link #enumIsProperty(Enum)}
     * will be changed accordingly.
     * 
     * @return the {@code ReadOnlyEnumProperty} instance
     */
    public ReadOnlyEnumProperty<T> getReadOnlyProperty() {
        return m_readOnlyProperty;
    }

    /**
     * Listeners are kept on the read-only view, so listeners added through the wrapper or the view
     * share one list.
     */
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

    /**
     * Changes to the wrapper are announced through the view, so every listener registered on
     * either side is notified.
     */
    @Override
    protected void fireValueChangedEvent() {
        m_readOnlyProperty.fireValueChangedEvent();
    }
}
