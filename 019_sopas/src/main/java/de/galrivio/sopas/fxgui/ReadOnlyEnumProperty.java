package de.galrivio.sopas.fxgui;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectPropertyBase;

/**
 * 
 * @param <T> the enum type
 */
public abstract class ReadOnlyEnumProperty<T extends Enum<?>> extends ReadOnlyObjectPropertyBase<T> {

    /**
     * The returned {@link ReadOnlyBooleanProperty} is set to <code>true</code> if the value of this property is equal to the given enum.
     * 
     * @param value the enum entry
     * @return the {@link ReadOnlyBooleanProperty}
     */
    public abstract ReadOnlyBooleanProperty enumIsProperty(T value);
}
