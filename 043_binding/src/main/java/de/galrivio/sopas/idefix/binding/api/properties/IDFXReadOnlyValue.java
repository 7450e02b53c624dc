package de.galrivio.sopas.idefix.binding.api.properties;

import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXValueDescriptor;
import de.galrivio.sopas.idefix.binding.api.validation.DFXValidator;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.ObservableList;

/**
 * Root of every value type. Each state flag (visible, valid, synchron, writable, running) comes as
 * an observable plus a plain getter. Read-only applies to the value: there is no setter here.
 * validProperty is only an ObservableBooleanValue, not a property, so an implementation may return
 * a computed binding. Validators are held in an ObservableList.
 */
public interface IDFXReadOnlyValue<T> {

    /**
     * Gets the value property
     * @return the value property
     */
    ReadOnlyProperty<T> valueProperty();

    /**
     * Gets the current value
     * @return the current value
     */
    T getValue();

    /**
     * Gets the visibility property
     * @return the visibility property
     */
    ReadOnlyBooleanProperty visibleProperty();

    /**
     * Gets the current visibility
     * @return the current visibility
     */
    boolean isVisible();

    /**
     * Gets the valid property
     * @return the valid property
     */
    ObservableBooleanValue validProperty();

    /**
     * Gets the current valid state
     * @return the current valid state
     */
    boolean isValid();

    /**
     * Gets the synchron property
     * @return the synchron property
     */
    ReadOnlyBooleanProperty synchronProperty();

    /**
     * Gets the synchron flag
     * @return the synchron flag
     */
    boolean isSynchron();

    /**
     * Gets the writable property
     * @return the writable property
     */
    ReadOnlyBooleanProperty writableProperty();

    /**
     * Gets the current value of the writable property
     * @return the current value of the writable property
     */
    boolean isWritable();

    /**
     * Gets the running property
     * @return the running property
     */
    ReadOnlyBooleanProperty runningProperty();

    /**
     * Gets the current value of the running property
     * @return the current value of the running property
     */
    boolean isRunning();

    /**
     * Gets the IDFXValueDescriptor
     * @return the IDFXValueDescriptor
     */
    IDFXValueDescriptor<T> getDescriptor();

    /**
     * Gets the validator list
     * @return the validator list
     */
    ObservableList<DFXValidator> getValidators();
}
