package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Interface for creating new array elements. See {@link IDANode#setArrayLength(int, IArrayElementCreator)}
 * for details.
 *
 */
public interface IArrayElementCreator {

    /**
     * Creates a new array element of an (existing) array node.
     * <p>
     * The element has to be created with the same {@link INodeFactory} as the parent array node. The
     * returned node does not have to be part of the given <code>arrayNode</code>, e.g. it might be
     * a clone of an node. But it has to done be part of the given <code>arrayNode</code> afterwards.
     * <p>
     * <b>Example:</b> <br>
     * Suppose we have an array {@code datas} of {@code Data} in elx.
     * <pre>
     * Data* datas[];
     * ...
     * eb>Data</eb> struct Data
     * eb>Data</eb> {
     * eb>Data</eb>     Message name;
     * eb>Data</eb>     uint16 size;
     * eb>Data</eb> }
     * ...
     * </pre>
     * If the number of data elements is changed from 2 to 4, two new elements need to be added to this
     * array node. An implementation could look like this:
     * <pre>
     *  arrayOfData.setArrayLength(4, new IArrayElementCreator() {
     *      public IDANode createNewElement(IDANode arrayNode, int index) { // arrayNode is the same as arrayOfData
     *          IDANode l_newStructNode = arrayOfData.getNodeFactory().createNode(m_arrayOfDataTypeElemen);
     *          l_newStructNode.getStruct("size").setUInt16((short) 123456 );
     *          return l_newStructNode;
     *      }
     *  });
     * </pre>
     *
     * @param arrayNode node of the array itself
     * @param index index of the new element, counted from 0
     * @return new array element, which is <b>not</b> part of this node at the moment
     * @throws DAInvalidTypeException
     * @throws DAInvalidValueException
     */
    IDANode createNewElement(IDANode arrayNode, int index) throws DAInvalidTypeException, DAInvalidValueException;
}
