package de.galrivio.sopas.idefix.binding.api.properties;

import de.galrivio.sopas.idefix.binding.api.descriptors.IDFXStringDescriptor;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyStringProperty;

/**
 * Read-only String value that also exposes its length as a separate observable, so the length can
 * be bound or listened to on its own.
 */
public interface IDFXReadOnlyStringValue extends IDFXReadOnlyValue<String> {

    /**
     * Gets the string property
     * @return the string property
     */
    @Override
    ReadOnlyStringProperty valueProperty();

    /**
     * Gets the String value
     * @return the String value
     */
    @Override
    String getValue();

    /**
     * Gets length property
     * @return the length property
     */
    ReadOnlyIntegerProperty lengthProperty();

    /**
     * Gets the current length value
     * @return the current length value
     */
    int getLength();

    /** {@inheritDoc} */
    @Override
    IDFXStringDescriptor getDescriptor();
}
