package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Contains methods used for creating IDANode directly in the SERIALIZER project.
 */
interface IInternalNodeFactory extends INodeFactory {

    /**
     * Creates an node for the given {@link ITypeElement}
     *
     * @param typeElement A given {@link ITypeElement} instance
     * @param parent A parent node.
     * @param elementName The name of the element
     * @param defaultValue Specify if need an default value
     * @return An created {@link IDANode}
     * @throws DAInvalidTypeException
     * @throws DAInvalidValueException
     */
    IInternalNode createNodeInternal(ITypeElement typeElement, IInternalNode parent, String elementName, String defaultValue) throws DAInvalidTypeException, DAInvalidValueException;
}
