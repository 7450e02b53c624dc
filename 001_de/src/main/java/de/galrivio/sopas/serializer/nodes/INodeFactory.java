package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Interface for a factory for IDANodes
 *
 * @see de.galrivio.sopas.device.api.IDANode
 */
public interface INodeFactory  {

    /**
     * Creates an {@link IDANode} for the given {@link ITypeElement}
     *
     * @param typeElement
     *            The element for which the node should be created.
     * @return the created {@link IDANode}
     * @throws DAException
     */
    IDANode createNode(ITypeElement typeElement) throws DAException;


    /**
     * Creates an {@link IDANode} for the given {@link ITypeElement}
     *
     * @param typeElement
     *            The element for which the node should be created.
     * @param defaultValue The default value is processed and used for the created node
     * @return the created {@link IDANode}
     * @throws DAException
     */
    IDANode createNode(ITypeElement typeElement, String defaultValue) throws DAException;


    /**
     * Creates an {@link IDANode} for the given {@link ITypeElement}
     * and starts deserializing the node with the values from buffer trough the given serializer
     * afterwards.
     * <p></p>
     * <strong>NOTE:</strong> If an exception is thrown the buffer position is undefined. So if
     * the node is created also within a catch block, the buffer has to be marked before and reset
     * on exception within a catch section.<br>
     *
     * @param typeElement The element for which the node should be created
     * @param buffer The buffer from which the node should be deserialized
     *  @param serializer The serializing & deserializing to be used
     * @return the created {@link IDANode}
     * @throws SerializerException If deserializing goes wrong
     * @throws DAException
     */
    IDANode createNode(ITypeElement typeElement, ByteBuffer buffer, ISerializer serializer) throws DAException, SerializerException;


    /**
     * Creates an {@link IDANode} for the given {@link ITypeElement} with given name
     * and starts deserializing the node with the values from buffer trough the given serializer
     * afterwards.
     * <p></p>
     * <strong>NOTE:</strong> If an exception is thrown the buffer position is undefined. So if
     * the node is created also within a catch block, the buffer has to be marked before and reset
     * on exception within a catch section.<br>
     *
     * @param typeElement The element for which the node should be created
     * @param buffer The buffer from which the node should be deserialized
     *  @param serializer The serializing & deserializing to be used
     * @param alias Alias name which shall be used in every leaf-node of the corresponding DANode-tree
     * @return the created {@link ILazyNode}
     * @throws SerializerException If deserializing goes wrong
     * @throws DAException
     */
    IDANode createNode(ITypeElement typeElement, ByteBuffer buffer, ISerializer serializer,String alias) throws DAException, SerializerException;


    /**
     * Creates an {@link ILazyNode} for the given {@link ITypeElement}
     * and given exception handler
     * <p></p>
     * <strong>NOTE:</strong> If an exception is thrown the buffer position is undefined. So if
     * the node is created also within a catch block, the buffer has to be marked before and reset
     * on exception within a catch section.<br>
     *
     * @param typeElement The element for which the node should be created
     * @param buffer The buffer from which the node should be deserialized
     * @param serializer The serializing & deserializing to be used
     * @param handler The exception handler
     * @return The created {@link ILazyNode}
     * @throws de.galrivio.sopas.serializer.nodes.SerializerException If deserializing goes wrong
     * @throws de.galrivio.sopas.device.api.DAException
     */
    IDANode createNode(ITypeElement typeElement, ByteBuffer buffer, ISerializer serializer, ILazyNodeExceptionHandler handler) throws DAException, SerializerException;


    /**
     * Creates an {@link ILazyNode} for the given {@link ITypeElement}, given name and given exception handler
     * <p></p>
     * <strong>NOTE:</strong> If an exception is thrown the buffer position is undefined. So if
     * the node is created also within a catch block, the buffer has to be marked before and reset
     * on exception within a catch section.<br>
     *
     * @param typeElement The element for which the node should be created
     * @param buffer The buffer from which the node should be deserialized
     * @param serializer The serializing & deserializing to be used
     * @param alias Alias name which shall be used in every leaf-node of the corresponding DANode-tree
     * @param handler The exception handler
     * @return The created {@link ILazyNode}
     * @throws de.galrivio.sopas.serializer.nodes.SerializerException If deserializing goes wrong
     * @throws de.galrivio.sopas.device.api.DAException
     */
    IDANode createNode(ITypeElement typeElement, ByteBuffer buffer, ISerializer serializer,String alias, ILazyNodeExceptionHandler handler) throws DAException, SerializerException;

    /**
     * Creates an {@link IDANode} from the given node.
     *
     * @param node A given node.
     * @return the created {@link IDANode}
     */
    IDANode createNode(IDANode node);

    /**
     * Creates an {@link IDANode} which is a deep clone of the given one. The create node
     * is a normal (modifiable) node. If you want to create an unmodifiable node for example,
     * have a look at {@link IDANode#unmodifiableNode()}.
     * <p>
     * If the cloned node was part of another node hierarchy, it is detached from
     * this hierarchy. If the node has loaded as part of a {@link INodeFactory#createNode(de.galrivio.sopas.typesystem.definition.ITypeElement, de.galrivio.sopas.utils.ByteBuffer, de.galrivio.sopas.serializer.nodes.ISerializer)},
     * the original data source cannot be used for the cloned node anymore. This means, that every data in general has to be present in cloned
     * node to behave like the original node. If there are separate data sources for parts of this node, a clever clone will
     * load this data and insert it into this node.
     * <p>
     * Examples for correct behavior:
     * <ul>
     * <li>Node has been loaded with FTL: clone operation with load the index in memory, so the clone operation will work. If the index file is removed after loading the node, the clone operation will work anyway.
     * </ul>
     *
     * @param node A given node to be cloned.
     * @return A cloned node of the given one.
     */
    IDANode cloneNode(IDANode node);

    /**
     * This method returns an unmodifiable node with the same value as the given one. If the given node itself is unmodifiable,
     * the implementation is free to return the same node.
     *
     * @param node A given node to be unmodifiable.
     * @return an unmodifiable node
     */
    IDANode unmodifiableNode(IDANode node);


    /**
     * This method returns an modifiable node with the same value as the given one. If the given node itself is modifiable,
     * the implementation is free to return the same node.
     * @param node A given node to be modifiable.
     * @return a modifiable node
     */
    IDANode makeModifiable(IDANode node);
    
    /**
     * Creates an empty struct-node.
     * 
     * @return the created {@link IDANode}
     */
    IDANode createVoidNode();
}
