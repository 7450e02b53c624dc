package de.galrivio.sopas.idefix.binding.api.properties;

import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import javafx.beans.property.Property;
import javafx.collections.ObservableList;

/**
 * Writable counterpart of IDFXReadOnlyValue; adds a setter and triggers.
 */
public interface IDFXValue<T> extends IDFXReadOnlyValue<T> {
    /**
     * Narrowed to Property<T>, which also allows bidirectional binding.
     */
    @Override
    Property<T> valueProperty();

    /**
     * Sets a value of type T
     *
     * @param value value to set
     */
    void setValue(final T value);

    /**
     * Gets the list of triggers
     * @return the list of triggers
     */
    ObservableList<IDFXTrigger> getTriggers();
}
