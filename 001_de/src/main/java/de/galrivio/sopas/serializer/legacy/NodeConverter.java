/*
 * Converts between IDANode trees and plain Java objects, guided by a type tree walked in step with
 * the nodes. Structs and bit-field types (XByte family and Cont) become HashMaps keyed by child
 * node name. Arrays become typed Object arrays, with byte, short, int and long arrays read in
 * bulk. Basic values become Boolean, Number or String, with enums as their integer choice value.
 * object2node has the factory create a node and then fills it recursively with fillNode;
 * node2object reads recursively and pads bit-field maps with "_Filler" entries for unused bits.
 */
package de.galrivio.sopas.serializer.legacy;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.Assert;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts Java objects to IDANode instances and the other way around.
 * 
 */
public final class NodeConverter {

    /**
     * Used only by object2node to create the empty node that fillNode then populates.
     */
    private final INodeFactory m_nodeFactory;
    /**
     * Reads whole primitive arrays out of an array node in node2object, so the four numeric array
     * cases need not visit each child.
     */
    private final IDAArrayHelper m_arrayHelper;

    /**
     * Create a new instance.
     */
    public NodeConverter() {
        this(new NodeFactory());
    }

    /**
     * Package-private, so a different node factory can be supplied; the array helper is always a
     * new ArrayHelper.
     */
    NodeConverter(INodeFactory nodeFactory) {
        m_nodeFactory = nodeFactory;
        m_arrayHelper = new ArrayHelper();
    }

    /**
     * Transforms a java object to a IDANode
     * 
     * @param value
     *            java handle of java object
     * @param type
     *            protocol type node
     * @param defaultValue
     *            default value of the created node, may be null
     * @return ida type node
     * @throws DAException
     */
    public IDANode object2node(Object value, ITypeElement type, String defaultValue) throws DAException {
        IDANode l_node;
        // A non-null default value selects the two-argument factory call; otherwise the
        // one-argument call is used.
        if (defaultValue != null) {
            l_node = m_nodeFactory.createNode(type, defaultValue);
        } else {
            l_node = m_nodeFactory.createNode(type);
        }

        // value must match the node's shape: a Map keyed by child name for structs and XByte
        // types, an Object[] for arrays, and a Boolean, Number or String for basics. A mismatch
        // fails with a ClassCastException in fillNode.
        fillNode(l_node, value, type);

        return l_node;
    }

    /**
     * Dispatches first on what the node is (struct, array, basic) and only then on the type. The
     * result shapes mirror what fillNode accepts, so the output of this method can be fed back
     * through object2node.
     */
    public Object node2object(IDANode node, ITypeElement type) throws DAInvalidTypeException {
        if (node.isStruct()) {
            if (type.isStruct()) {
                List<IDANode> l_children = node.getChildren();
                // A struct node with no children yields null, not an empty map.
                if (l_children.isEmpty()) {
                    return null;
                }

                Map<String, Object> l_map = new HashMap<String, Object>();

                for (int i = 0; i < l_children.size(); i++) {
                    IDANode l_child = l_children.get(i);
                    String l_memberPath = l_child.getName();
                    // Pairs the i-th child with the i-th struct element by position, so node child
                    // order must match the type's element order. The name is used only as the map
                    // key, and a repeated name overwrites the earlier entry.
                    l_map.put(l_memberPath, node2object(l_child, type.toStruct().getElements().get(i)));
                }

                return l_map;
            }
            // Bit-field types are structured nodes too; their children are read through the
            // IXByteElement overload, and then fillXByte adds padding entries.
            if (type.isBasicType() && TypeUtil.isXByteType(type.toBasicType().getType())) {
                List<IDANode> l_children = node.getChildren();

                Map<String, Object> l_map = new HashMap<String, Object>();

                for (int i = 0; i < l_children.size(); i++) {
                    IDANode l_child = l_children.get(i);
                    String l_memberPath = l_child.getName();
                    l_map.put(l_memberPath, node2object(l_child, ((IAbstractXByteType) type.toBasicType().getType()).getElements().get(i)));
                }

                fillXByte(l_map, (IAbstractXByteType) type.toBasicType().getType());

                return l_map;
            }
            // Cont types are handled like XByte, but fillCont always pads to 64 bits.
            if (type.isBasicType() && TypeUtil.isContType(type.toBasicType().getType())) {
                List<IDANode> l_children = node.getChildren();
                Map<String, Object> l_map = new HashMap<String, Object>();

                for (int i = 0; i < l_children.size(); i++) {
                    IDANode l_child = l_children.get(i);
                    String l_memberPath = l_child.getName();
                    l_map.put(l_memberPath, node2object(l_child, ((IContType) type.toBasicType().getType()).getElements().get(i)));
                }

                fillCont(l_map, (IContType) type.toBasicType().getType());

                return l_map;
            }

            throw new IllegalArgumentException("Unsupported node " + node);
            
        }

        else if (node.isArray()) {

            // optimize for byte arrays
            ITypeElement l_childType = type.toArray().getChildType();
            // The length comes from the node, not the type, so variable-length arrays return their
            // current size.
            int l_arrayLength = node.getArrayLength();
            // Reads the primitives in one call and then boxes them, because callers receive Object
            // arrays such as Byte[] rather than primitive arrays.
            if (l_childType.isBasicType() && TypeUtil.isByteType(l_childType.toBasicType().getType())) {
                byte[] l_primitives = new byte[l_arrayLength];
                m_arrayHelper.getArrayValue(node, l_primitives, 0, l_arrayLength);

                Byte[] l_ret = new Byte[l_arrayLength];
                for (int i = 0; i < l_arrayLength; i++) {
                    l_ret[i] = l_primitives[i];
                }
                return l_ret;
            }

            // optimize for short arrays
            if (l_childType.isBasicType() && TypeUtil.isShortType(l_childType.toBasicType().getType())) {
                short[] l_primitives = new short[l_arrayLength];
                m_arrayHelper.getArrayValue(node, l_primitives, 0, l_arrayLength);

                Short[] l_ret = new Short[l_arrayLength];
                for (int i = 0; i < l_arrayLength; i++) {
                    l_ret[i] = l_primitives[i];
                }
                
                return l_ret;
            }

            // optimize for int arrays
            if (l_childType.isBasicType() && TypeUtil.isIntType(l_childType.toBasicType().getType())) {
                int[] l_primitives = new int[l_arrayLength];
                m_arrayHelper.getArrayValue(node, l_primitives, 0, l_arrayLength);
                
                Integer[] l_ret = new Integer[l_arrayLength];
                for (int i = 0; i < l_arrayLength; i++) {
                    l_ret[i] = l_primitives[i];
                }
                
                return l_ret;
            }

            // optimize for long arrays
            if (l_childType.isBasicType() && TypeUtil.isLongType(l_childType.toBasicType().getType())) {
                long[] l_primitives = new long[l_arrayLength];
                m_arrayHelper.getArrayValue(node, l_primitives, 0, l_arrayLength);
                
                Long[] l_ret = new Long[l_arrayLength];
                for (int i = 0; i < l_arrayLength; i++) {
                    l_ret[i] = l_primitives[i];
                }
                
                return l_ret;
            }
            
            // default: complex type
            List<IDANode> l_children = node.getChildren();

            // resolveTypeClass returns only reference classes (HashMap, boxed types, String or
            // array classes), so the cast to Object[] below holds. For example, an array of
            // structs gives a HashMap[].
            Class<?> l_arrayClass = resolveTypeClass(l_childType);
            Object l_array = Array.newInstance(l_arrayClass, l_arrayLength);
            for (int i = 0; i < l_arrayLength; i++) {
                ((Object[]) l_array)[i] = node2object(l_children.get(i), l_childType);
            }

            return l_array;
        }

        else if (node.isBasicType()) {
            // Checks are made in this order: boolean, choice, number, string. The first one that
            // matches decides the Java type.
            if (node.isBoolean()) {
                return node.getBoolean();
            }
            // Enum values come back as their integer choice value, Short for Enum8 and Integer for
            // Enum16, the same classes resolveTypeClass uses for array elements. Any other enum
            // type is rejected.
            if (node.isChoice()) {
                IBasicTypeElement l_typeCode = type.toBasicType().getType();
                int l_choiceValue = node.getChoice().getValue();
                if (l_typeCode instanceof IEnum8Type) {
                    return new Short((short)l_choiceValue);
                }
                if (l_typeCode instanceof IEnum16Type) {
                    return new Integer(l_choiceValue);
                }
                throw new RuntimeException("Invalid typecode");
            }
            if (node.isNumber()) {
                return node.getNumber();
            }
            if (node.isString()) {
                return node.getString();
            }

            throw new IllegalArgumentException("Unsupported node " + node);
        }

        throw new IllegalArgumentException("Unsupported node " + node);
    }

    /**
     * Reads a single bit-field member. IntX narrows to short before widening, so the sign is kept
     * within 16 bits: a number 40000 becomes -25536L. UIntX widens the int value to long without
     * masking. Enum members give the choice value boxed as Integer.
     */
    private static Object node2object(IDANode node, IXByteElement xByteElem) throws DAInvalidTypeException {
        if (xByteElem instanceof IBoolXType) {
            return node.getBoolean();
        }
        else if (xByteElem instanceof IEnumXType) {
            return node.getChoice().getValue();
        }
        else if (xByteElem instanceof IIntXType) {
            return (long) node.getNumber().shortValue();
        }
        else if (xByteElem instanceof IUIntXType) {
            return (long) node.getNumber().intValue();
        }
        else {
            throw new IllegalArgumentException("Unsupported node " + node);
        }
    }

    /**
     * Adds one Boolean.FALSE entry, named "1_Filler", "2_Filler" and so on, for each bit not
     * covered by the declared elements. XByte rounds the used bits up to whole bytes; Byte, Word,
     * DWord and LWord have a fixed 1, 2, 4 and 8 bytes. For example, XByte elements of widths 3
     * and 2 use 5 bits and need 1 byte, giving three fillers; a Word using 10 bits gets six.
     */
    private static void fillXByte(Map<String, Object> map, IAbstractXByteType type) {
        int l_bitsUsed = 0;
        List<IXByteElement> l_children = type.getElements();
        for (int i = 0; i < l_children.size(); i++) {
            l_bitsUsed += l_children.get(i).getWidth();
        }

        int l_bytesNeeded;
        if (type instanceof IXByteType) {
            l_bytesNeeded = (l_bitsUsed + 7) / 8;
        }
        else if (type instanceof IByteType) {
            l_bytesNeeded = 1;
        }
        else if (type instanceof IWordType) {
            l_bytesNeeded = 2;
        }
        else if (type instanceof IDWordType) {
            l_bytesNeeded = 4;
        }
        else if (type instanceof ILWordType) {
            l_bytesNeeded = 8;
        }
        else {
            throw new IllegalArgumentException("Unsupported type " + type);
        }

        // If the elements use more bits than the byte count holds, this is negative and the loop
        // adds nothing.
        int l_missingBits = l_bytesNeeded * 8 - l_bitsUsed;

        for (int i = 0; i < l_missingBits; i++) {
            String l_elementName = String.valueOf(i + 1) + "_Filler";
            map.put(l_elementName, Boolean.FALSE);
        }
    }

    /**
     * Cont type is fixed 8 bytes wide.
     */
    private static void fillCont(Map<String, Object> map, IContType type) {
        int l_bitsUsed = 0;
        List<IXByteElement> l_children = type.getElements();
        for (int i = 0; i < l_children.size(); i++) {
            l_bitsUsed += l_children.get(i).getWidth();
        }

        // For example, elements that total 60 bits leave 4 filler entries.
        int l_bytesNeeded = 8;
        int l_missingBits = l_bytesNeeded * 8 - l_bitsUsed;

        for (int i = 0; i < l_missingBits; i++) {
            String l_elementName = String.valueOf(i + 1) + "_Filler";
            map.put(l_elementName, Boolean.FALSE);
        }
    }

    /**
     * Fills the node with the values of the java object
     * 
     * @param node
     *            node to fill
     * @param value
     *            java handle of java object
     * @param type
     *            protocol type node
     * @throws DAInvalidTypeException
     * @throws DAInvalidValueException 
     */
    private static void fillNode(IDANode node, Object value, ITypeElement type) throws DAInvalidTypeException, DAInvalidValueException {
        // Walks node and type together by index, as node2object does, but reads each child value
        // from the map by child name. A missing key passes null down to the child.
        if (node.isStruct() ) {
            if (type.isStruct()) {
                List<IDANode> l_children = node.getChildren();
                for (int i = 0; i < l_children.size(); i++) {
                    IDANode l_child = l_children.get(i);
                    ITypeElement l_childType = type.toStruct().getElements().get(i);
                    Object l_childValue = ((Map<?, ?>) value).get(l_child.getName());
                    fillNode(l_child, l_childValue, l_childType);
                }

                return;
            }
            // Only XByte bit-field types are matched here; a Cont-typed struct node falls through
            // to the exception below.
            if (type.isBasicType() && TypeUtil.isXByteType(type.toBasicType().getType())) {
                List<IDANode> l_children = node.getChildren();
                for (int i = 0; i < l_children.size(); i++) {
                    IDANode l_child = l_children.get(i);
                    IXByteElement l_childType = ((IAbstractXByteType) type.toBasicType().getType()).getElements().get(i);
                    Object l_childValue = ((Map<?, ?>) value).get(l_child.getName());
                    fillNode(l_child, l_childValue, l_childType);
                }

                return;
            }
            throw new IllegalArgumentException("Unsupported node " + node);
        }

        else if (node.isArray()) {
            // Variable-length arrays are resized to the value's length before the children are
            // fetched, so the child list reflects the new length. Fixed-length arrays keep their
            // size, and because the loop runs over the node's children, value must then have at
            // least that many elements.
            if (node.getArrayAttributes().isFixedLength() == false && node.getArrayLength() != ((Object[]) value).length) {
                node.setArrayLength(((Object[])value).length);
            }

            List<IDANode> l_children = node.getChildren();
            for (int i = 0; i < l_children.size(); i++) {
                IDANode l_child = l_children.get(i);
                // Every element shares the array's single child type.
                ITypeElement l_childType = type.toArray().getChildType();
                Object l_childValue = ((Object[]) value)[i];
                fillNode(l_child, l_childValue, l_childType);
            }

            return;
        }

        else if (node.isBasicType()) {
            if (node.isBoolean()) {
                node.setBoolean((Boolean) value);
            } else if (node.isChoice()) {
                // The integer is turned back into an IDAChoice by looking it up in the node's
                // enum, the inverse of node2object's getValue().
                int l_value = ((Number) value).intValue();
                IDAChoice l_choice = node.getChoiceAttributes().getEnum().getChoice(l_value);
                node.setChoice(l_choice);
            } else if (node.isNumber()) {
                // Converts the incoming number to the runtime class of the value the node already
                // holds, so the node keeps its numeric class whatever Number subclass the caller
                // passes.
                node.setNumber(DAUtils.convertNumber((Number) value, node.getNumber().getClass()));
            } else if (node.isString()) {
                node.setString((String) value);
            } else {
                throw new IllegalArgumentException("Unsupported node " + node);
            }

            return;
        }

        throw new IllegalArgumentException("Unsupported node " + node);
    }

    /**
     * Writes a single bit-field member, the inverse of the IXByteElement node2object overload.
     * IntX and UIntX values must be Long, as that overload produces.
     */
    private static void fillNode(IDANode node, Object value, IXByteElement xByteElem) throws DAInvalidTypeException, DAInvalidValueException {
        if (xByteElem instanceof IBoolXType) {
            node.setBoolean((Boolean) value);
        }
        else if (xByteElem instanceof IEnumXType) {
            int l_value = ((Number) value).intValue();
            IDAChoice l_choice = node.getChoiceAttributes().getEnum().getChoice(l_value);
            node.setChoice(l_choice);
        }
        else if (xByteElem instanceof IIntXType) {
            Long l_longValue = (Long) value;
            // Accepts the signed 16-bit range before narrowing to short. For example, 40000L is
            // outside it here but inside the UIntX range below.
            Assert.evalAssertion(-32768 <= l_longValue && l_longValue <= 32767,
                                 "IntX out of range: " + l_longValue);
            Short l_shortValue = new Short(l_longValue.shortValue());
            node.setNumber(DAUtils.convertNumber(l_shortValue, node.getNumber().getClass()));
        }
        else if (xByteElem instanceof IUIntXType) {
            Long l_longValue = (Long) value;
            // Accepts 0 to 65535 before narrowing to int.
            Assert.evalAssertion(0 <= l_longValue && l_longValue <= 65535,
                                 "UIntX out of range: " + l_longValue);
            Integer l_intValue = new Integer(l_longValue.intValue());
            node.setNumber(DAUtils.convertNumber(l_intValue, node.getNumber().getClass()));
        }
        else {
            throw new IllegalArgumentException("Unsupported node " + node);
        }
    }

    /**
     * Maps a type to the Java class node2object produces for it, used to build correctly typed
     * arrays. Nested arrays recurse and take the class of a zero-length array of the child class,
     * so an array of arrays of structs gives HashMap[][].
     */
    private static Class<?> resolveTypeClass(ITypeElement typeElement) {
        if (typeElement.isArray()) {
            Class<?> l_arrayClass = resolveTypeClass(typeElement.toArray().getChildType());
            Object l_array = Array.newInstance(l_arrayClass, 0);
            return l_array.getClass();
        }

        if (typeElement.isStruct()) {
            return HashMap.class;
        }

        if (typeElement.isBasicType()) {
            IBasicTypeElement l_type = typeElement.toBasicType().getType();
            // XByte types are checked before the scalar types and map to HashMap, as their values
            // are maps of members.
            if (TypeUtil.isXByteType(l_type)) {
                return HashMap.class;
            }
            if (l_type instanceof IBooleanType) {
                return Boolean.class;
            }
            if (l_type instanceof IDIntType) {
                return Integer.class;
            }
            if (l_type instanceof IEnum16Type) {
                return Integer.class;
            }
            if (l_type instanceof IEnum8Type) {
                return Short.class;
            }
            if (l_type instanceof IIntType) {
                return Short.class;
            }
            if (l_type instanceof ILIntType) {
                return Long.class;
            }
            if (l_type instanceof ILRealType) {
                return Double.class;
            }
            if (l_type instanceof IRealType) {
                return Float.class;
            }
            // The unsigned types map to a larger boxed class than their signed partners here: SInt
            // is Byte and USInt is Short, Int is Short and UInt is Integer, DInt is Integer and
            // UDInt is Long.
            if (l_type instanceof ISIntType) {
                return Byte.class;
            }
            if (l_type instanceof IStringType) {
                return String.class;
            }
            if (l_type instanceof IUDIntType) {
                return Long.class;
            }
            if (l_type instanceof IUIntType) {
                return Integer.class;
            }
            if (l_type instanceof IUSIntType) {
                return Short.class;
            }

            throw new IllegalArgumentException("Unsupported elemet " + typeElement);
        }

        throw new IllegalArgumentException("Unsupported elemet " + typeElement);
    }

}
