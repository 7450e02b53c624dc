package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import javax.annotation.Nullable;

/**
 * Interface used to describe and create SOPAS elements. This includes a description of the
 * internal data structure matching the underlying SOPAS elements and a definition of the
 * functional data structure which can be used to interact with the SOPAS element. This might
 * include conversion steps e.g. to a FX JavaBean, changes to units or additional (derived) data.
 *
 * @param <T> The type to expose
 */
public interface IDFXValueDescriptor<T> {

    /**
     * Creates a new instance of the exposed functional data structure which can be used to interact with the
     * underlying SOPAS elements. If a SOPAS trigger is defined by this descriptor it will be applied and used
     * by this IDFXValueDescriptor. If no trigger is set by this descriptor, the SOPAS engine might apply
     * a default trigger, depending on the underlying SOPAS elements.
     *
     * @param trigger The change trigger for the value
     * @return a value interface matching the configured types
     */
    IDFXValue<T> createValue(@Nullable IDFXTrigger trigger);

    /**
     * Creates a new instance of the exposed functional data structure which can be used to interact with the
     * underlying SOPAS elements. If a SOPAS trigger is defined by this descriptor it will be applied and used
     * by this IDFXValueDescriptor. If no trigger is set by this descriptor, the SOPAS engine might apply
     * a default trigger, depending on the underlying SOPAS elements.
     *
     * @return a value interface matching the configured types
     */
    IDFXValue<T> createValue();

    /**
     * Creates a new instance of the exposed functional data structure which can be used to interact with the
     * underlying SOPAS elements by reading data. The SOPAS engine will decide which trigger mode is used to
     * retrieve the data from the device.
     * @return a value interface matching the configured types
     */
    IDFXReadOnlyValue<T> createReadOnlyValue();

    /**
     * @return The exposed type  of the configured descriptor
     */
    Class<T> getValueClass();

    /**
     * @return The default Value used by this value (configured via one of the setDefaultValue methods
     * in a builder implementation)
     */
    T getDefaultValue();

    /**
     * @return The sub element path within the underlying SOPAS element (array index or key
     * in case of Struct members or the same path used to access a NodeElement).
     * Can be an empty array for singular SOPAS elements.
     */
    String[] getMemberPath();

    /**
     * @return The name of the itemName - either a variable, a method,
     * the mapping target or a trigger name. Has to match exactly what is configured in the SCD file.
     */
    String getItemName();

}
