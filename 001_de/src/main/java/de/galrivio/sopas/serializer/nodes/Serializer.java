/*
 * Converts device-access node trees to byte buffers and back, following a type-system description
 * of each value. Structs and arrays are walked recursively down to basic types. The injected
 * IByteArrayTransformer encodes or decodes each basic value through a TransformerContext.
 * Serializing appends to the destination buffer. Deserializing reads from a position, and every
 * private reader returns the number of bytes it consumed so the caller can advance. Shared state
 * is a one-slot context pool, two reusable length nodes for variable-length array prefixes (each
 * locked on itself), and the transformer, which is only called while holding this object's
 * monitor.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerContext;
import de.galrivio.sopas.serializer.trafo.XByteValue;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance carries one transformer, two scratch length nodes and a context pool. Callers
 * borrow a context per operation, so concurrent calls work on separate contexts while their
 * transformer calls take turns on this object's monitor.
 */
public final class Serializer implements ISerializer {

    /**
     * Stateless type descriptors for the 16- and 32-bit array length prefixes; a single static
     * instance of each serves every serializer.
     */
    private static final ArrayLengthType16 ARRAY_LENGTH_TYPE_16 = new ArrayLengthType16();
    private static final ArrayLengthType32 ARRAY_LENGTH_TYPE_32 = new ArrayLengthType32();
    /**
     * Type under which the filler bytes that pad packed bit-field values are written and skipped;
     * the filler value written is always ZERO.
     */
    private static final ByteElementType BYTE_ELEMENT_TYPE = new ByteElementType();
    private static final byte ZERO = 0;

    /**
     * Encoder and decoder for single basic values; every call to it in this class is made inside
     * synchronized (this).
     */
    private final IByteArrayTransformer m_trafo;
    /**
     * Scratch nodes that hold an array length while it is written or read as a prefix. They are
     * shared by all calls on this instance, so each use locks the node itself for the whole
     * set-then-serialize or deserialize-then-read sequence.
     */
    private final IntegerNode m_arrayLengthNode16;
    private final IntegerNode m_arrayLengthNode32;
    /**
     * Keeps at most one spare TransformerContext for reuse; see ContextPool.
     */
    private final ContextPool m_contextPool = new ContextPool();

    public Serializer(IByteArrayTransformer trafo) {
        m_trafo = trafo;
        // The node's number attributes take their minimum, maximum and default from
        // ArrayLengthType16, the same type the node is later encoded and decoded with.
        m_arrayLengthNode16 = new IntegerNode(new DANumberAttributes(ArrayLengthType16.MIN_VALUE,
                                                                     ArrayLengthType16.MAX_VALUE,
                                                                     ArrayLengthType16.DEFAULT_VALUE,
                                                                     null,
                                                                     DAFixedPointBase.DECIMAL,
                                                                     0));
        m_arrayLengthNode32 = new IntegerNode(new DANumberAttributes(ArrayLengthType32.MIN_VALUE,
                                                                     ArrayLengthType32.MAX_VALUE,
                                                                     ArrayLengthType32.DEFAULT_VALUE,
                                                                     null,
                                                                     DAFixedPointBase.DECIMAL,
                                                                     0));
    }

    /**
     * Dispatches on typeElement. Basic types are encoded through the transformer, arrays go to
     * serializeArray, and structs recurse into each child in the order the struct type lists them.
     * Bytes are only ever appended to dst.
     */
    @Override
    public void serialize(IDANode src, ByteBuffer dst, ITypeElement typeElement) throws SerializerException {
        // optimized lazy serialization:
        if (src instanceof LazyNodeA) {
            // A LazyNodeA that already holds bytes produced by this very instance is copied
            // verbatim. Bytes from another Serializer, which may use a different transformer, fall
            // through and are encoded normally.
            LazyNodeA l_lazyNodeA = (LazyNodeA)src;
            if ((l_lazyNodeA.getSerializer() == this) && (l_lazyNodeA.hasBytes())) {
                dst.append(l_lazyNodeA.getBytes());
                return;
            }
        } else if (src instanceof LazyNodeB) {
            LazyNodeB l_lazyNodeB = (LazyNodeB)src;
            // A LazyNodeB that has a template is encoded as its template, under the same type
            // element.
            if (l_lazyNodeB.hasTemplate()) {
                serialize(l_lazyNodeB.getTemplate(), dst, typeElement);
                return;
            }
        }
        if (typeElement.isBasicType()) {
            // The context is borrowed here and returned in the finally block on every path,
            // including failures.
            TransformerContext l_transformerContext = m_contextPool.getInstance();
            try {
                l_transformerContext.setBuffer(dst);
                IBasicTypeElement l_basicType = ((IBasicTypeType)typeElement).getType();
                l_transformerContext.setType(l_basicType);
                if (TypeUtil.isBooleanType(l_basicType)) {
                    l_transformerContext.setBooleanValue(src.getBoolean());
                } else if (TypeUtil.isNumberType(l_basicType)) {
                    // For number types with a physical unit, the raw value lives in the delegate
                    // node behind a PhysicalUnitNode, so it is read from there.
                    IDANode l_src = ((INumberType)l_basicType).hasPhysicalUnit() ? getDelegate(src) : src;
                    if (TypeUtil.isByteType(l_basicType)) {
                        l_transformerContext.setByteValue(getByte(l_src));
                    } else {
                        if (TypeUtil.isShortType(l_basicType)) {
                            l_transformerContext.setShortValue(getShort(l_src));
                        } else if (TypeUtil.isIntType(l_basicType)) {
                            l_transformerContext.setIntValue(getInt(l_src));
                        } else if (TypeUtil.isLongType(l_basicType)) {
                            l_transformerContext.setLongValue(getLong(l_src));
                        } else if (TypeUtil.isBigIntegerType(l_basicType)) {
                            // The node's Number is cast straight to BigInteger. Any other Number
                            // class raises ClassCastException, which the catch below turns into a
                            // SerializerException.
                            l_transformerContext.setBigIntegerValue((BigInteger)l_src.getNumber());
                        } else if (TypeUtil.isFloatType(l_basicType)) {
                            l_transformerContext.setFloatValue(getFloat(l_src));
                        } else if (TypeUtil.isDoubleType(l_basicType)) {
                            l_transformerContext.setDoubleValue(getDouble(l_src));
                        } else {
                            throw new IllegalStateException();
                        }
                    }
                } else if (TypeUtil.isStringType(l_basicType)) {
                    l_transformerContext.setStringValue(src.getString());
                } else if (TypeUtil.isEnumType(l_basicType)) {
                    l_transformerContext.setChoiceValue(src.getChoice().getValue());
                } else if (TypeUtil.isXByteType(l_basicType)) {
                    // Produces one XByteValue per bit-field element, for the transformer to pack
                    // into the xbyte value.
                    l_transformerContext.setXByteValue(serializeXByte(src, (IAbstractXByteType)l_basicType));
                } else if (TypeUtil.isSContType(l_basicType)) {
                    // The container kinds differ only in target width. SCont packs into a short
                    // and Cont into an int; DCont and LCont both pack into a long.
                    Number l_value = convertXCont2Number(src, (IXContType)l_basicType, Short.class);
                    l_transformerContext.setShortValue(l_value.shortValue());
                } else if (TypeUtil.isContType(l_basicType)) {
                    Number l_value = convertXCont2Number(src, (IXContType)l_basicType, Integer.class);
                    l_transformerContext.setIntValue(l_value.intValue());
                } else if (TypeUtil.isDContType(l_basicType) || TypeUtil.isLContType(l_basicType)) {
                    Number l_value = convertXCont2Number(src, (IXContType)l_basicType, Long.class);
                    l_transformerContext.setLongValue(l_value.longValue());
                } else {
                    throw new IllegalStateException();
                }
                // Holding the monitor means at most one transformer call per instance runs at a
                // time, even when several threads serialize at once.
                synchronized (this) {
                    m_trafo.serialize(l_transformerContext);
                }
                // For xbyte types that are not IXByteType, one ZERO byte is appended for each byte
                // between the width the elements' bits round up to and the type's full width.
                // Example: a word type (2 bytes) whose elements total 5 bits gives
                // getByteWidth(elements) = 1, so one filler byte follows.
                if (TypeUtil.isXByteType(l_basicType) && !(l_basicType instanceof IXByteType)) {
                    IAbstractXByteType l_xByteType = (IAbstractXByteType)l_basicType;
                    // The same context is reused for the filler: value and type are switched only
                    // after the real value has been written.
                    l_transformerContext.setByteValue(ZERO);
                    l_transformerContext.setType(BYTE_ELEMENT_TYPE.getType());
                    synchronized (this) {
                        for (int i = getByteWidth(l_xByteType.getElements()); i < getByteWidth(l_xByteType); i++) {
                            m_trafo.serialize(l_transformerContext);
                        }
                    }
                }
            } catch (Exception e) {
                // Catches every Exception, including the IllegalStateException and
                // ClassCastException raised above, and rethrows it with the context and the node
                // path attached.
                throw createException(e, src, l_transformerContext);
            } finally {
                m_contextPool.putInstance(l_transformerContext);
            }
        } else if (typeElement.isArray()) {
            serializeArray(src, dst, typeElement);
        } else if (typeElement.isStruct()) {
            try {
                List<ITypeElement> l_elements = ((IStructType)typeElement).getElements();
                for (int i = 0; i < l_elements.size(); i++) {
                    ITypeElement l_childElement = l_elements.get(i);
                    // Each child is looked up by the name of its type element, so the node tree
                    // must contain a child for every element of the struct type.
                    serialize(src.getChild(l_childElement.getName()), dst, l_childElement);
                }
            } catch (DAException e) {
                // Only DAException is wrapped here. A SerializerException from a child, or a
                // runtime exception, propagates unchanged.
                throw createException(e, src, dst, typeElement);
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Resolves any delegation with Util.resolveDelegate first. The result must be a
     * PhysicalUnitNode, and its delegate holds the unit-less number.
     */
    private static IDANode getDelegate(final IDANode physicalUnitNode) {
        return ((PhysicalUnitNode)Util.resolveDelegate(physicalUnitNode)).getDelegate();
    }

    /**
     * Starts at position 0 and discards the consumed-byte count, so bytes left over after the
     * value are ignored without error.
     */
    @Override
    public void deserialize(ByteBuffer src, IDANode dst, ITypeElement typeElement) throws SerializerException {
        deserialize(src, 0, dst, typeElement);
    }

    /**
     * Returns how many bytes were consumed from srcPos onward; struct and array readers add this
     * to their running position.
     */
    private int deserialize(ByteBuffer src, int srcPos, IDANode dst, ITypeElement typeElement)
            throws SerializerException {
        if (typeElement.isBasicType()) {
            return deserializeBasicType(src, srcPos, dst, typeElement.toBasicType().getType());
        } else if (typeElement.isArray()) {
            return deserializeArray(src, srcPos, dst, typeElement.toArray());
        } else if (typeElement.isStruct()) {
            return deserializeStruct(src, srcPos, dst, typeElement);
        } else {
            throw new IllegalStateException();
        }
    }

    private int deserializeStruct(ByteBuffer src, int srcPos, IDANode dst, ITypeElement typeElement)
            throws SerializerException {
        // l_pos is the absolute read position; the return turns it back into a count. Example: a
        // struct at srcPos 10 whose children take 2 and 4 bytes ends with l_pos 16 and returns 6.
        int l_pos;
        try {
            List<ITypeElement> l_elements = typeElement.toStruct().getElements();
            l_pos = srcPos;
            for (int i = 0; i < l_elements.size(); i++) {
                ITypeElement l_childElement = l_elements.get(i);
                // Children must be read in declaration order, because each one starts where the
                // previous one ended.
                l_pos += deserialize(src, l_pos, dst.getChild(l_childElement.getName()), l_childElement);
            }
        } catch (Exception e) {
            // A SerializerException from a child comes back from createException unchanged; any
            // other exception is wrapped with this struct's type.
            throw createException(e, dst, src, typeElement);
        }
        return (l_pos - srcPos);
    }

    private int deserializeBasicType(ByteBuffer src,
                                     int srcPos,
                                     IDANode dst,
                                     IBasicTypeElement typeElement) throws SerializerException {
        // Position, type and buffer must all be set before the transformer runs. The transformer
        // decodes one value into the context and advances its position.
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setPos(srcPos);
            l_transformerContext.setType(typeElement);
            l_transformerContext.setBuffer(src);
            synchronized (this) {
                m_trafo.deserialize(l_transformerContext);
            }
            if (TypeUtil.isBooleanType(typeElement)) {
                dst.setBoolean(l_transformerContext.getBooleanValue());
            } else if (TypeUtil.isNumberType(typeElement)) {
                // With a physical unit, the decoded number is stored in the delegate node rather
                // than the visible node.
                IDANode l_dst = ((INumberType)typeElement).hasPhysicalUnit() ? getDelegate(dst) : dst;
                if (TypeUtil.isByteType(typeElement)) {
                    setByte(l_dst, l_transformerContext.getByteValue());
                } else {
                    if (TypeUtil.isShortType(typeElement)) {
                        setShort(l_dst, l_transformerContext.getShortValue());
                    } else if (TypeUtil.isIntType(typeElement)) {
                        setInt(l_dst, l_transformerContext.getIntValue());
                    } else if (TypeUtil.isLongType(typeElement)) {
                        setLong(l_dst, l_transformerContext.getLongValue());
                    } else if (TypeUtil.isBigIntegerType(typeElement)) {
                        l_dst.setNumber(l_transformerContext.getBigIntegerValue());
                    } else if (TypeUtil.isFloatType(typeElement)) {
                        setFloat(l_dst, l_transformerContext.getFloatValue());
                    } else if (TypeUtil.isDoubleType(typeElement)) {
                        setDouble(l_dst, l_transformerContext.getDoubleValue());
                    } else {
                        throw new IllegalStateException();
                    }
                }
            } else if (TypeUtil.isStringType(typeElement)) {
                dst.setString(l_transformerContext.getStringValue());
                // A StringNode additionally receives the raw string bytes from the context, next
                // to the decoded string.
                if (dst instanceof StringNode) {
                    ((StringNode)dst).setStringBytes(l_transformerContext.getStringValueAsBytes());
                }
            } else if (TypeUtil.isEnumType(typeElement)) {
                // The decoded code is mapped to a choice of the node's enum; a code with no choice
                // raises DAInvalidValueException instead of setting null.
                IDAChoice l_choice = dst.getChoiceAttributes().getEnum().getChoice(l_transformerContext.getChoiceValue());
                if (l_choice != null) {
                    dst.setChoice(l_choice);
                } else {
                    throw new DAInvalidValueException("Value not in range");
                }
            } else if (TypeUtil.isXByteType(typeElement)) {
                IAbstractXByteType l_xByteType = (IAbstractXByteType)typeElement;
                deserializeXByte(l_transformerContext.getXByteValue(), dst, l_xByteType);
                // Filler bytes after the packed bits are read as single bytes and dropped, which
                // moves the position past them. The size check stops at the buffer end, so a value
                // cut short after its meaningful bytes still decodes and counts only the bytes
                // actually read.
                if (!(l_xByteType instanceof IXByteType)) {
                    synchronized (this) {
                        l_transformerContext.setType(BYTE_ELEMENT_TYPE.getType());
                        for (int i = getByteWidth(l_xByteType.getElements()); i < getByteWidth(l_xByteType); i++) {
                            if (l_transformerContext.getPos() < l_transformerContext.getBuffer().getSize()) {
                                m_trafo.deserialize(l_transformerContext);
                            }
                        }
                    }
                }
            } else if (TypeUtil.isSContType(typeElement)) {
                // The primitive is widened to long for unpacking; sign-extended high bits lie
                // above every element and are dropped by the shifts in deserializeXCont.
                short l_shortValue = l_transformerContext.getShortValue();
                deserializeXCont(l_shortValue, (IXContType)typeElement, dst);
            } else if (TypeUtil.isContType(typeElement)) {
                int l_intValue = l_transformerContext.getIntValue();
                deserializeXCont(l_intValue, (IXContType)typeElement, dst);
            } else if (TypeUtil.isDContType(typeElement) || TypeUtil.isLContType(typeElement)) {
                long l_longValue = l_transformerContext.getLongValue();
                deserializeXCont(l_longValue, (IXContType)typeElement, dst);
            } else {
                throw new IllegalStateException();
            }
            // The count includes any filler bytes skipped above.
            return (l_transformerContext.getPos() - srcPos);
        } catch (Exception e) {
            // Every failure, including an unknown enum code or an unsupported type, is rethrown as
            // a SerializerException with the node path.
            throw createException(e, dst, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    private int deserializeArray(ByteBuffer src, int srcPos, IDANode dst, IArrayType typeElement)
            throws SerializerException {
        int l_pos;
        try {
            l_pos = srcPos;
            // A fixed-length array has no prefix, and dst keeps whatever length it already has.
            if (!typeElement.isFixedLength()) {
                // The prefix is decoded into the shared length node and applied to dst before any
                // element is read, so the element loops below run for the decoded count. A
                // lengthBits value other than _16 or _32 reads no prefix.
                switch (typeElement.getLengthBits()) {
                    case _16:
                        // The node's lock spans both the decode and getInt, so no other thread can
                        // overwrite the length in between.
                        synchronized (m_arrayLengthNode16) {
                            l_pos += deserialize(src, l_pos, m_arrayLengthNode16, ARRAY_LENGTH_TYPE_16);
                            dst.setArrayLength(m_arrayLengthNode16.getInt());
                            break;
                        }
                    case _32:
                        synchronized (m_arrayLengthNode32) {
                            l_pos += deserialize(src, l_pos, m_arrayLengthNode32, ARRAY_LENGTH_TYPE_32);
                            dst.setArrayLength(m_arrayLengthNode32.getInt());
                            break;
                        }
                }
            }
            // Primitive-array node classes, matched with instanceof so subclasses also qualify,
            // are filled in one pass using a single context.
            if (dst instanceof ArrayOfByteNode) {
                l_pos += deserializeArrayOfByte(src,
                                                l_pos,
                                                (ArrayOfByteNode)dst,
                                                typeElement.getChildType().toBasicType().getType());
            } else if (dst instanceof ArrayOfShortNode) {
                l_pos += deserializeArrayOfShort(src,
                                                 l_pos,
                                                 (ArrayOfShortNode)dst,
                                                 typeElement.getChildType().toBasicType().getType());
            } else if (dst instanceof ArrayOfIntegerNode) {
                l_pos += deserializeArrayOfInt(src,
                                               l_pos,
                                               (ArrayOfIntegerNode)dst,
                                               typeElement.getChildType().toBasicType().getType());
            } else if (dst instanceof ArrayOfLongNode) {
                l_pos += deserializeArrayOfLong(src,
                                                l_pos,
                                                (ArrayOfLongNode)dst,
                                                typeElement.getChildType().toBasicType().getType());
            } else {
                // Any other array recurses element by element, with each element starting where
                // the previous one ended.
                for (int i = 0; i < dst.getArrayLength(); i++) {
                    l_pos += deserialize(src, l_pos, getArrayChild(dst, i), typeElement.getChildType());
                }
            }
        } catch (Exception e) {
            throw createException(e, dst, src, typeElement);
        }
        // The count includes the length prefix, if one was read.
        return l_pos - srcPos;
    }

    private void serializeArray(final IDANode src, final ByteBuffer dst, final ITypeElement typeElement)
            throws SerializerException {
        try {
            // The cast assumes every array type element implements IArrayType.
            IArrayType l_arrayType = (IArrayType)typeElement;
            if (!l_arrayType.isFixedLength()) {
                switch (l_arrayType.getLengthBits()) {
                    case _16:
                        synchronized (m_arrayLengthNode16) {
                            // The length of src is written as the prefix while the node is locked.
                            // The nested serialize call then takes this object's monitor, so the
                            // lock order is always length node first, then serializer.
                            m_arrayLengthNode16.setInt(src.getArrayLength());
                            serialize(m_arrayLengthNode16, dst, ARRAY_LENGTH_TYPE_16);
                            break;
                        }
                    case _32:
                        synchronized (m_arrayLengthNode32) {
                            m_arrayLengthNode32.setInt(src.getArrayLength());
                            serialize(m_arrayLengthNode32, dst, ARRAY_LENGTH_TYPE_32);
                            break;
                        }
                }
            }
            // Typed array nodes write their elements in one loop with a single context; any other
            // array serializes each child through the general path.
            if (src instanceof ArrayOfByteNode) {
                serializeArrayOfByte((ArrayOfByteNode)src, dst, l_arrayType.getChildType().toBasicType().getType());
            } else if (src instanceof ArrayOfShortNode) {
                serializeArrayOfShort((ArrayOfShortNode)src, dst, l_arrayType.getChildType().toBasicType().getType());
            } else if (src instanceof ArrayOfIntegerNode) {
                serializeArrayOfInteger((ArrayOfIntegerNode)src, dst, l_arrayType.getChildType().toBasicType().getType());
            } else if (src instanceof ArrayOfLongNode) {
                serializeArrayOfLong((ArrayOfLongNode)src, dst, l_arrayType.getChildType().toBasicType().getType());
            } else {
                for (int i = 0; i < src.getArrayLength(); i++) {
                    serialize(getArrayChild(src, i), dst, l_arrayType.getChildType());
                }
            }
        } catch (DAException e) {
            throw createException(e, src, dst, typeElement);
        }
    }

    /**
     * Reads node.getArrayLength() consecutive values, which must already be set, letting the
     * transformer advance the position each time; the result is the total byte count. A
     * zero-length array reads nothing and returns 0.
     */
    private int deserializeArrayOfByte(ByteBuffer src, int srcPos, ArrayOfByteNode node, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setPos(srcPos);
            l_transformerContext.setBuffer(src);
            for (int i = 0; i < node.getArrayLength(); i++) {
                // The monitor is taken per element, not for the whole loop, so other threads'
                // transformer calls may run between elements. Each caller works on its own
                // context, so read positions stay separate.
                synchronized (this) {
                    m_trafo.deserialize(l_transformerContext);
                }
                node.setValueAt(i, l_transformerContext.getByteValue());
            }
            return l_transformerContext.getPos() - srcPos;
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Same loop as the byte variant, but childType must decode into the context's short value.
     */
    private int deserializeArrayOfShort(ByteBuffer src, int srcPos, ArrayOfShortNode node, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setPos(srcPos);
            l_transformerContext.setBuffer(src);
            for (int i = 0; i < node.getArrayLength(); i++) {
                synchronized (this) {
                    m_trafo.deserialize(l_transformerContext);
                }
                node.setValueAt(i, l_transformerContext.getShortValue());
            }
            return (l_transformerContext.getPos() - srcPos);
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Same loop as the byte variant, but childType must decode into the context's int value.
     */
    private int deserializeArrayOfInt(ByteBuffer src, int srcPos, ArrayOfIntegerNode node, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setPos(srcPos);
            l_transformerContext.setBuffer(src);
            for (int i = 0; i < node.getArrayLength(); i++) {
                synchronized (this) {
                    m_trafo.deserialize(l_transformerContext);
                }
                node.setValueAt(i, l_transformerContext.getIntValue());
            }
            return (l_transformerContext.getPos() - srcPos);
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Same loop as the byte variant, but childType must decode into the context's long value.
     */
    private int deserializeArrayOfLong(ByteBuffer src, int srcPos, ArrayOfLongNode node, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setPos(srcPos);
            l_transformerContext.setBuffer(src);
            for (int i = 0; i < node.getArrayLength(); i++) {
                synchronized (this) {
                    m_trafo.deserialize(l_transformerContext);
                }
                node.setValueAt(i, l_transformerContext.getLongValue());
            }
            return (l_transformerContext.getPos() - srcPos);
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * No position is set on the context because serializing only appends to buf. Each element
     * value is placed in the context before its transformer call.
     */
    private void serializeArrayOfByte(ArrayOfByteNode node, ByteBuffer buf, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setBuffer(buf);
            for (int i = 0; i < node.getArrayLength(); i++) {
                l_transformerContext.setByteValue(node.getValueAt(i));
                synchronized (this) {
                    m_trafo.serialize(l_transformerContext);
                }
            }
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Writes each short element through the transformer under childType, locking per element as in
     * the byte variant.
     */
    private void serializeArrayOfShort(ArrayOfShortNode node, ByteBuffer buf, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setBuffer(buf);
            for (int i = 0; i < node.getArrayLength(); i++) {
                l_transformerContext.setShortValue(node.getValueAt(i));
                synchronized (this) {
                    m_trafo.serialize(l_transformerContext);
                }
            }
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Writes each int element through the transformer under childType, locking per element as in
     * the byte variant.
     */
    private void serializeArrayOfInteger(ArrayOfIntegerNode node, ByteBuffer buf, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setBuffer(buf);
            for (int i = 0; i < node.getArrayLength(); i++) {
                l_transformerContext.setIntValue(node.getValueAt(i));
                synchronized (this) {
                    m_trafo.serialize(l_transformerContext);
                }
            }
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Writes each long element through the transformer under childType, locking per element as in
     * the byte variant.
     */
    private void serializeArrayOfLong(ArrayOfLongNode node, ByteBuffer buf, IBasicTypeElement childType)
            throws SerializerException {
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setType(childType);
            l_transformerContext.setBuffer(buf);
            for (int i = 0; i < node.getArrayLength(); i++) {
                l_transformerContext.setLongValue(node.getValueAt(i));
                synchronized (this) {
                    m_trafo.serialize(l_transformerContext);
                }
            }
        } catch (DAException e) {
            throw createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Builds one XByteValue per element, in the type's order, from the child of the same name.
     * IntX fields are read as shorts and UIntX fields as ints, through the physical-unit delegate
     * when the element has a unit.
     */
    private List<XByteValue> serializeXByte(IDANode src, final IAbstractXByteType type)
            throws DAInvalidPathException, DAInvalidTypeException {
        ArrayList<XByteValue> l_xbyteValues = new ArrayList<XByteValue>();
        for (IXByteElement l_typeElement : type.getElements()) {
            IDANode l_node = src.getChild(l_typeElement.getName());
            XByteValue l_value;
            if (TypeUtil.isBoolX(l_typeElement)) {
                l_value = XByteValue.createBoolX(l_node.getBoolean());
            } else if (TypeUtil.isEnumX(l_typeElement)) {
                l_value = XByteValue.createEnumX(l_node.getChoice().getValue());
            } else if (TypeUtil.isIntX(l_typeElement)) {
                IDANode l_src = ((INumberType)l_typeElement).hasPhysicalUnit() ? getDelegate(l_node) : l_node;
                l_value = XByteValue.createIntX(getShort(l_src));
            } else if (TypeUtil.isUIntX(l_typeElement)) {
                IDANode l_src = ((INumberType)l_typeElement).hasPhysicalUnit() ? getDelegate(l_node) : l_node;
                l_value = XByteValue.createUIntX(getInt(l_src));
            } else {
                throw new IllegalStateException();
            }
            l_xbyteValues.add(l_value);
        }
        return l_xbyteValues;
    }

    /**
     * Full width in bytes of an xbyte container: byte 1, word 2, dword 4, lword 8. Any other type
     * raises IllegalArgumentException.
     */
    private static int getByteWidth(IAbstractXByteType type) {
        if (type instanceof IByteType) {
            return 1;
        } else if (type instanceof IWordType) {
            return 2;
        } else if (type instanceof IDWordType) {
            return 4;
        } else if (type instanceof ILWordType) {
            return 8;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Sums the elements' bit widths and rounds up to whole bytes. Example: widths 1+3+4 = 8 bits
     * give (8+7)/8 = 1; 9 bits give (9+7)/8 = 2.
     */
    private static final int getByteWidth(final List<IXByteElement> xbyteElements) {
        int l_ret = 0;
        for (IXByteElement l_typeElement : xbyteElements) {
            l_ret += l_typeElement.getWidth();
        }
        return ((l_ret + 7) / 8);
    }

    /**
     * Pairs the decoded value at index i with the type element at the same index and writes it
     * into the child of that name. There must be no more values than elements.
     */
    private void deserializeXByte(List<? extends XByteValue> src, IDANode dst, final IAbstractXByteType type)
            throws DAInvalidTypeException, DAInvalidPathException, DAInvalidValueException {
        for (int i = 0; i < src.size(); i++) {
            IXByteElement l_typeElement = type.getElements().get(i);
            XByteValue l_value = src.get(i);
            IDANode l_node = dst.getChild(l_typeElement.getName());
            if (TypeUtil.isBoolX(l_typeElement)) {
                l_node.setBoolean(l_value.getBoolX());
            } else if (TypeUtil.isEnumX(l_typeElement)) {
                IDAEnum l_enum = l_node.getChoiceAttributes().getEnum();
                l_node.setChoice(l_enum.getChoice(l_value.getEnumX()));
            } else if (TypeUtil.isIntX(l_typeElement)) {
                IDANode l_dst = ((INumberType)l_typeElement).hasPhysicalUnit() ? getDelegate(l_node) : l_node;
                setShort(l_dst, l_value.getIntX());
            } else if (TypeUtil.isUIntX(l_typeElement)) {
                IDANode l_dst = ((INumberType)l_typeElement).hasPhysicalUnit() ? getDelegate(l_node) : l_node;
                setInt(l_dst, l_value.getUIntX());
            } else {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Only a node whose class is exactly ArrayNode uses the index accessor. Every other node,
     * ArrayNode subclasses included, is asked for the child named by the decimal index, e.g. 3
     * becomes "3".
     */
    private static IDANode getArrayChild(IDANode arrayNode, int index)
            throws DAInvalidPathException, DAInvalidTypeException {
        return (arrayNode.getClass() == ArrayNode.class)
               ? ((ArrayNode)arrayNode).getChild(index)
               : arrayNode.getChild(Integer.toString(index));
    }

    /**
     * An exact ByteNode is read without boxing. Other nodes go through Number.byteValue, which
     * keeps the low 8 bits: 300 becomes 44.
     */
    private static byte getByte(IDANode node) throws DAInvalidTypeException {
        return (node.getClass() == ByteNode.class)
               ? ((ByteNode)node).getByte()
               : node.getNumber().byteValue();
    }

    /**
     * An exact ByteNode is set directly; any other node receives the value boxed as a Byte through
     * setNumber.
     */
    private static void setByte(IDANode node, byte value) throws DAInvalidTypeException, DAInvalidValueException {
        if (node.getClass() == ByteNode.class) {
            ((ByteNode)node).setByte(value);
        } else {
            node.setNumber(value);
        }
    }

    /**
     * Narrowing keeps the low 16 bits for nodes that are not exactly ShortNode: 70000 becomes
     * 4464.
     */
    private static short getShort(IDANode node) throws DAInvalidTypeException {
        return (node.getClass() == ShortNode.class)
               ? ((ShortNode)node).getShort()
               : node.getNumber().shortValue();
    }

    /**
     * An exact ShortNode is set directly; other nodes receive a boxed Short.
     */
    private static void setShort(IDANode node, short value) throws DAInvalidTypeException, DAInvalidValueException {
        if (node.getClass() == ShortNode.class) {
            ((ShortNode)node).setShort(value);
        } else {
            node.setNumber(value);
        }
    }

    /**
     * Reads an exact IntegerNode without boxing, otherwise the low 32 bits of the node's Number.
     */
    private static int getInt(IDANode node) throws DAInvalidTypeException {
        return (node.getClass() == IntegerNode.class)
               ? ((IntegerNode)node).getInt()
               : node.getNumber().intValue();
    }

    /**
     * An exact IntegerNode is set directly; other nodes receive a boxed Integer.
     */
    private static void setInt(IDANode node, int value) throws DAInvalidTypeException, DAInvalidValueException {
        if (node.getClass() == IntegerNode.class) {
            ((IntegerNode)node).setInt(value);
        } else {
            node.setNumber(value);
        }
    }

    /**
     * Reads an exact LongNode without boxing, otherwise the node's Number as a long.
     */
    private static long getLong(IDANode node) throws DAInvalidTypeException {
        return (node.getClass() == LongNode.class)
               ? ((LongNode)node).getLong()
               : node.getNumber().longValue();
    }

    private static void setLong(IDANode node, long value) throws DAInvalidTypeException, DAInvalidValueException {
        if (node.getClass() == LongNode.class) {
            ((LongNode)node).setLong(value);
        } else {
            node.setNumber(value);
        }
    }

    /**
     * Reads an exact FloatNode without boxing, otherwise the node's Number converted to float.
     */
    private static float getFloat(IDANode node) throws DAInvalidTypeException {
        return (node.getClass() == FloatNode.class)
               ? ((FloatNode)node).getFloat()
               : node.getNumber().floatValue();
    }

    private static void setFloat(IDANode node, float value) throws DAInvalidTypeException, DAInvalidValueException {
        if (node.getClass() == FloatNode.class) {
            ((FloatNode)node).setFloat(value);
        } else {
            node.setNumber(value);
        }
    }

    /**
     * Reads an exact DoubleNode without boxing, otherwise the node's Number converted to double.
     */
    private static double getDouble(IDANode node) throws DAInvalidTypeException {
        return (node.getClass() == DoubleNode.class)
               ? ((DoubleNode)node).getDouble()
               : node.getNumber().doubleValue();
    }

    private static void setDouble(IDANode node, double value) throws DAInvalidTypeException, DAInvalidValueException {
        if (node.getClass() == DoubleNode.class) {
            ((DoubleNode)node).setDouble(value);
        } else {
            node.setNumber(value);
        }
    }

    /*package*/ static Number convertXCont2Number(IDANode src, IXContType basicType, Class<? extends Number> clazz)
            throws DAException {
        // Packs the named children into one integer, filling from the least significant bit upward
        // in element order, then narrows the result to the requested class. l_offset is the bit
        // position where the next element starts.
        short l_offset = 0;
        long l_scontValue = 0;
        for (IXByteElement l_element : basicType.getElements()) {
            String l_name = l_element.getName();
            long l_value;
            if (l_element instanceof IBoolXType) {
                l_value = src.getChild(l_name).getBoolean() ? 1 : 0;
            } else if (l_element instanceof IIntXType) {
                // Shifting left and then logically right by 64 - width keeps only the low width
                // bits, so a negative IntX becomes its two's-complement field pattern: width 3
                // with -1 gives 7. UIntX and enum values are not masked and must fit their width.
                l_value = src.getChild(l_name).getNumber().longValue() << (64 - l_element.getWidth()) >>> (64 - l_element.getWidth());
            } else if (l_element instanceof IUIntXType) {
                l_value = src.getChild(l_name).getNumber().longValue();
            } else if (l_element instanceof IEnumXType) {
                l_value = src.getChild(l_name).getChoice().getValue();
            } else {
                throw new IllegalStateException();
            }
            // Example: BoolX true (width 1), IntX -1 (width 3) and UIntX 5 (width 4) give 1 | 7<<1
            // | 5<<4 = 95, and l_offset ends at 8.
            l_scontValue |= l_value << l_offset;
            l_offset += l_element.getWidth();
        }
        // The narrowing casts drop any bits above the target width.
        if (Short.class == clazz) {
            return (short)l_scontValue;
        } else if (Integer.class == clazz) {
            return (int)l_scontValue;
        } else if (Long.class == clazz) {
            return l_scontValue;
        } else {
            throw new IllegalArgumentException("Target class must be Short, Integer or Long");
        }
    }

    /*package*/ static void deserializeXCont(long value, IXContType basicType, IDANode dst) throws DAException {
        // Reverses convertXCont2Number: each element's field is cut out of value by its running
        // bit offset and written to the child of the same name.
        short l_offset = 0;
        for (IXByteElement l_element : basicType.getElements()) {
            String l_name = l_element.getName();
            // The left shift moves the field's top bit to bit 63 and drops everything above it.
            // The right shift by 64 - width then brings the field down to bit 0, sign-extending
            // only for IntX. Example with 95: IntX at offset 1, width 3, gives -1; UIntX at offset
            // 4, width 4, gives 5.
            long l_value = value << (64 - (l_offset + l_element.getWidth()));
            if (l_element instanceof IIntXType) {
                l_value = l_value >> (64 - l_element.getWidth());
            } else {
                l_value = l_value >>> (64 - l_element.getWidth());
            }
            if (l_element instanceof IBoolXType) {
                // A BoolX child is set true only when the extracted bit is 1.
                dst.getChild(l_name).setBoolean(l_value == 1);
            } else if (l_element instanceof IIntXType) {
                // IntX fields are stored as Short and UIntX fields as Integer, converted with
                // DAUtils.convertNumber.
                dst.getChild(l_name).setNumber(DAUtils.convertNumber(l_value, Short.class));
            } else if (l_element instanceof IUIntXType) {
                dst.getChild(l_name).setNumber(DAUtils.convertNumber(l_value, Integer.class));
            } else if (l_element instanceof IEnumXType) {
                IDANode l_choiceNode = dst.getChild(l_name);
                // The unsigned field value selects the choice of the child's enum.
                l_choiceNode.setChoice(l_choiceNode.getChoiceAttributes().getEnum().getChoice((int)l_value));
            } else {
                throw new IllegalStateException();
            }
            l_offset += l_element.getWidth();
        }
    }

    /**
     * On an interrupt, the thread's interrupt flag is restored. An existing SerializerException is
     * returned as is, so nested failures are not wrapped twice. Any other exception is wrapped
     * with the context and the node's path.
     */
    private SerializerException createException(final Exception e, final IDANode node, final TransformerContext context) {
        if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            return null;
        } else if (e instanceof SerializerException) {
            return (SerializerException)e;
        } else {
            return new SerializerException(context,
                                           Arrays.toString(node.getPath()),
                                           e);
        }
    }

    private SerializerException createException(final Exception e,
                                               final IDANode node,
                                               final ByteBuffer buf,
                                               final ITypeElement type) {
        // Borrows a temporary context only to describe the failure: the buffer always, and the
        // basic type when there is one. The context goes back to the pool in finally.
        TransformerContext l_transformerContext = m_contextPool.getInstance();
        try {
            l_transformerContext.setBuffer(buf);
            if (type.isBasicType()) {
                l_transformerContext.setType(type.toBasicType().getType());
            }
            return createException(e, node, l_transformerContext);
        } finally {
            m_contextPool.putInstance(l_transformerContext);
        }
    }

    /**
     * Unsigned 16-bit length prefix type with range 0 to 65533, used to encode and decode
     * variable-length array sizes.
     */
    private final static class ArrayLengthType16 extends InternalBasicType {

        static final Number MIN_VALUE = 0;
        static final Number DEFAULT_VALUE = 0;
        static final Number MAX_VALUE = 65533;
        static final Integer FIXED_POINT_POSITION = 0;
        static final String FIXED_POINT_BASE = "";

        private static final TypeElement TYPE_ELEMENT = new TypeElement();

        private ArrayLengthType16() {
            super();
        }

        @Override
        public IBasicTypeElement getType() {
            return TYPE_ELEMENT;
        }

        private static final class TypeElement extends InternalIntegerNumberType implements IUIntType {

            TypeElement() {
                super(MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, FIXED_POINT_POSITION, FIXED_POINT_BASE);
            }

        }
    }

    /**
     * 32-bit length prefix type with range 0 to Integer.MAX_VALUE, so every decoded length fits an
     * int array length.
     */
    private final static class ArrayLengthType32 extends InternalBasicType {

        static final Number MIN_VALUE = 0x00000000;
        static final Number DEFAULT_VALUE = 0x00000000;
        static final Number MAX_VALUE = Integer.MAX_VALUE;
        static final Integer FIXED_POINT_POSITION = 0;
        static final String FIXED_POINT_BASE = "";

        private static final TypeElement TYPE_ELEMENT = new TypeElement();

        private ArrayLengthType32() {
            super();
        }

        @Override
        public IBasicTypeElement getType() {
            return TYPE_ELEMENT;
        }

        private static final class TypeElement extends InternalIntegerNumberType implements IDIntType {

            TypeElement() {
                super(MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, FIXED_POINT_POSITION, FIXED_POINT_BASE);
            }

        }
    }

    /**
     * Signed single-byte type with min, max and default all zero, used only for xbyte filler
     * bytes.
     */
    private final static class ByteElementType extends InternalBasicType {

        static final Number MIN_VALUE = (byte)0x00;
        static final Number DEFAULT_VALUE = (byte)0x00;
        static final Number MAX_VALUE = (byte)0x00;
        static final Integer FIXED_POINT_POSITION = 0;
        static final String FIXED_POINT_BASE = "";

        private static final TypeElement TYPE_ELEMENT = new TypeElement();

        private ByteElementType() {
            super();
        }

        @Override
        public IBasicTypeElement getType() {
            return TYPE_ELEMENT;
        }

        private static final class TypeElement extends InternalIntegerNumberType implements ISIntType {

            TypeElement() {
                super(MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, FIXED_POINT_POSITION, FIXED_POINT_BASE);
            }

        }
    }

    /**
     * Holds at most one idle context. A caller that finds the slot empty gets a new context, so
     * nested or concurrent operations never share one.
     */
    private final static class ContextPool {

        private TransformerContext m_instance;

        ContextPool() {
            // nothing to do
        }

        /**
         * Hands out the stored context and clears the slot, or creates a new context when the slot
         * is empty.
         */
        synchronized TransformerContext getInstance() {
            TransformerContext l_ret;
            if (m_instance != null) {
                l_ret = m_instance;
                m_instance = null;
            } else {
                l_ret = new TransformerContext();
            }
            return l_ret;
        }

        /**
         * Keeps the returned context only if the slot is empty, resetting it for the next user;
         * otherwise the context is simply dropped.
         */
        synchronized void putInstance(final TransformerContext context) {
            if (m_instance == null) {
                m_instance = context;
                m_instance.reset();
            }
        }

    }

    /**
     * Fixed answers for the internal basic types: they are never arrays or structs, and the
     * toArray and toStruct conversions throw.
     */
    private static abstract class InternalBasicType implements IBasicTypeType {

        @Override
        public final boolean isBasicType() {
            return true;
        }

        @Override
        public final IBasicTypeType toBasicType() {
            return this;
        }

        @Override
        public final boolean isArray() {
            return false;
        }

        @Override
        public final IArrayType toArray() {
            throw new IllegalStateException();
        }

        @Override
        public final boolean isStruct() {
            return false;
        }

        @Override
        public final IStructType toStruct() {
            throw new IllegalStateException();
        }

        /**
         * These types have no name, so they must never be used where the type's name is looked up,
         * such as struct children.
         */
        @Override
        public final String getName() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Adds a fixed-point position and base to the number bounds; the internal length and filler
     * types pass 0 and "".
     */
    private static abstract class InternalIntegerNumberType extends InternalNumberType implements IIntegerNumberType {

        private final Integer m_fixedPointPosition;
        private final String m_fixedPointBase;

        public InternalIntegerNumberType(Number minVal, Number maxVal, Number defVal,
                                         Integer fixedPointPosition, String fixedPointBase) {
            super(minVal, maxVal, defVal);
            m_fixedPointBase = fixedPointBase;
            m_fixedPointPosition = fixedPointPosition;
        }

        @Override
        public String getFixedPointBase() {
            return m_fixedPointBase;
        }

        @Override
        public Integer getFixedPointPosition() {
            return m_fixedPointPosition;
        }

    }

    /**
     * Number bounds and default for the internal types. They never have a physical unit, so the
     * length and filler nodes are never resolved through getDelegate.
     */
    private static abstract class InternalNumberType implements INumberType {
        private final Number m_minVal;
        private final Number m_maxVal;
        private final Number m_defVal;

        InternalNumberType(Number minVal, Number maxVal, Number defVal) {
            m_minVal = minVal;
            m_maxVal = maxVal;
            m_defVal = defVal;
        }

        @Override
        public final Number getMaxValue() {
            return m_maxVal;
        }

        @Override
        public final Number getDefaultValue() {
            return m_defVal;
        }

        @Override
        public final Number getMinValue() {
            return m_minVal;
        }

        @Override
        public final String getPhysicalUnit() {
            return null;
        }

        @Override
        public final double getPhysicalUnitFactor() {
            return 0.0;
        }

        /**
         * Always false, which keeps the length prefixes and filler bytes on the direct-node path
         * in serialize and deserializeBasicType.
         */
        @Override
        public final boolean hasPhysicalUnit() {
            return false;
        }

    }

}
