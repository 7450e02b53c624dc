package de.galrivio.sopas.idefix.binding.api.descriptors;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXNodeValue;
import de.galrivio.sopas.idefix.binding.api.properties.IDFXReadOnlyNodeValue;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * There is no range here; all mapping goes through the DFXNodeConverter given to the factory. The
 * two convertToNode overloads differ in effect. The one-argument form returns a node as its
 * result. The two-argument form writes into existingNode in place, so every holder of that
 * instance sees the change. A null trigger is allowed, as in the base interface.
 */
public interface IDFXNodeDescriptor<T> extends IDFXValueDescriptor<T> {

    /**
     * {@inheritDoc}
     * <p>
     * Returns a configured IDFXNodeValue with a {@link javafx.beans.property.ReadOnlyProperty} and a
     * {@link javafx.beans.property.WritableValue} matching the configured type and access type.
     * @param trigger The trigger to use. Either the descriptor default or a specific one if provided.
     */
    @Override
    IDFXNodeValue<T> createValue(IDFXTrigger trigger);

    /**
     * {@inheritDoc}
     * <p>
     * Returns a configured IDFXNodeValue with a {@link javafx.beans.property.ReadOnlyProperty} and a
     * {@link javafx.beans.property.WritableValue} matching the configured type and access type,
     * using the default trigger of this descriptor (if any - SOPAS default is used if no trigger
     * is defined for this descriptor).
     */
    @Override
    IDFXNodeValue<T> createValue();

    /**
     * {@inheritDoc}
     * <p>
     * Returns a configured IDFXReadOnlyNodeValue with a {@link javafx.beans.property.ReadOnlyProperty}
     * matching the configured type.
     */
    @Override
    IDFXReadOnlyNodeValue<T> createReadOnlyValue();

    /**
     * Converts objects of a class into a SOPAS node using the configured converter
     * @param object Object to convert
     * @return Node after conversion
     */
    IDANode convertToNode(T object);

    /**
     * Converts an object to a SOPAS node using the configured converter and updates an existing
     * node object with the result. The existing node instance will be updated.
     * @param object Object to convert
     * @param existingNode Node that shall be updated
     */
    void convertToNode(T object, IDANode existingNode);

    /**
     * Converts a SOPAS node into an object of a class using the configured converter.
     * @param node SOPAS node
     * @return The converter result
     */
    T convertFromNode(IDANode node);
}
