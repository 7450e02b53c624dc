package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Serializing is used so deserialize data received from devices. In this case
 * only the variable part of the node (as defined by the field length of the
 * Elx-file) will be deserialized (e.g. the last field of a result-struct of a command).
 * Otherwise it will also be used to serialize data.
 * 
 */
public interface ISerializer {

    /**
     * This method serializes the given node into given {@link ByteBuffer}
     * regarding to the given {@link ITypeElement}.
     *
     * @param node The given data node.
     * @param buffer The {@link ByteBuffer} to serialize in.
     * @param typeElement The given {@link ITypeElement}
     * @throws SerializerException Thrown e.g. if serialization fails.
     */
    void serialize(IDANode node, ByteBuffer buffer,
            ITypeElement typeElement) throws SerializerException;

    /**
     * This method deserializes the given {@link ByteBuffer} into the given data
     * node path regarding to given {@link ITypeElement} node path.
     * 
     * @param buffer
     *            The {@link ByteBuffer} to be deserialized.
     * @param node
     *            The result data node to save the deserialized values in.
     * @param typeElement The given {@link ITypeElement}
     * @throws SerializerException - Thrown e.g. if deserialization fails.
     */
    void deserialize(ByteBuffer buffer, IDANode node,
            ITypeElement typeElement) throws SerializerException;
}
