package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Service to get default values for Type Elements.
 * This Service is used to create only one implementation of every TypeElement.
 */
public interface IDefaultValueProvider {

    /**
     * Creates a processed default value for a given {@link de.galrivio.sopas.typesystem.definition.ITypeElement} instance.
     *
     * @param typeElement A given ITypeElement instance
     * @return The default value for this type element,
     * @throws de.galrivio.sopas.device.api.DAInvalidTypeException
     *
     */
    String createProcessedDefaultValue(ITypeElement typeElement) throws DAInvalidTypeException;
}
