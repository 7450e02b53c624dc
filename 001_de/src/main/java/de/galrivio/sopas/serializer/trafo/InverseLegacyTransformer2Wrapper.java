/*
 * Adapts an IByteArrayTransformer delegate to the ILegacyTransformer2 calls, which identify values
 * by an integer type code instead of a type descriptor. Each from* method loads a shared
 * TransformerContext with a descriptor, the value and the destination buffer, then calls the
 * delegate's serialize. Each to* method loads the descriptor, buffer and start position, calls
 * deserialize, records how far the position moved in m_bytesUsed and reads the value back out.
 * Every use of the context runs inside synchronized(m_context) and ends with reset in finally,
 * even when a cast or the delegate throws. The nested classes are minimal descriptors carrying
 * only width, length, encoding or kind; several of their accessors, such as default values, throw
 * UnsupportedOperationException.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// ======================================
/// The type Inverse legacy transformer 2 wrapper.
final class InverseLegacyTransformer2Wrapper implements ILegacyTransformer2
// ======================================
{
    /**
     * Slots are legacy type codes: 1 boolean, 2 to 5 signed integers backed by byte, short, int
     * and long, 6 to 9 unsigned integers up to 0xff, 0xffff, 0xffffffff and a BigInteger range, 10
     * and 11 float and double, 72 and 73 enums. Slot 0 and slots 12 to 71 stay null, and a size of
     * 74 makes 73 the highest index, so a code of 74 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final IBasicTypeElement[] TYPES = new IBasicTypeElement[74];
    private final IByteArrayTransformer m_delegate;
    private final TransformerContext    m_context;
    /**
     * Set only by the to* methods, as the context's end position minus the start position; from*
     * calls leave it unchanged.
     */
    private       int                   m_bytesUsed;

    // Type descriptors indexed by legacy type code
    static
    {
        // Slot 1 and slots 72 and 73 use the nested descriptors below; the other slots use the
        // package's number types, whose ranges come from their constants.
        TYPES[1]  = new InternalBoolType();
        TYPES[2]  = new InternalSIntType();
        TYPES[3]  = new InternalIntType();
        TYPES[4]  = new InternalDIntType();
        TYPES[5]  = new InternalLIntType();
        TYPES[6]  = new InternalUSIntType();
        TYPES[7]  = new InternalUIntType();
        TYPES[8]  = new InternalUDIntType();
        TYPES[9]  = new InternalULIntType();
        TYPES[10] = new InternalRealType();
        TYPES[11] = new InternalLRealType();
        TYPES[72] = new InternalEnum8Type();
        TYPES[73] = new InternalEnum16Type();
    }

    /**
     * The context is created once per wrapper and reused by every call, so calls on one wrapper
     * take turns on its lock while separate wrappers do not block each other.
     */
    public InverseLegacyTransformer2Wrapper(IByteArrayTransformer delegate)
    {
        m_delegate = delegate;
        m_context = new TransformerContext();
    }

    /**
     * Code 0 writes nothing. Otherwise the boxed type must match the code: 3 and 6 take a Short, 4
     * and 7 an Integer, 5 and 8 a Long, so an unsigned value travels in the next wider signed box,
     * e.g. 200 for code 6 arrives as a Short. A mismatched box throws ClassCastException.
     */
    @Override
    public void fromBasicType(ByteBuffer dest, Object value, int typeCode)
    {
        if (typeCode == 0)
        {
            return;
        }

        synchronized (m_context)
        {
            try
            {
                // The type is set before the switch, so a code whose slot is null stores null here
                // before the default branch throws.
                m_context.setType(TYPES[typeCode]);

                switch (typeCode)
                {
                case 1:
                    m_context.setBooleanValue((Boolean) value);
                    break;
                case 2:
                    m_context.setByteValue((Byte) value);
                    break;
                case 3:
                case 6:
                    m_context.setShortValue((Short) value);
                    break;
                case 4:
                case 7:
                    m_context.setIntValue((Integer) value);
                    break;
                case 5:
                case 8:
                    m_context.setLongValue((Long) value);
                    break;
                case 9:
                    m_context.setBigIntegerValue((BigInteger) value);
                    break;
                case 10:
                    m_context.setFloatValue((Float) value);
                    break;
                case 11:
                    m_context.setDoubleValue((Double) value);
                    break;
                case 72:
                case 73:
                    // Both enum widths accept any Number and pass its int value, so a Short or an
                    // Integer choice index works for either code.
                    m_context.setChoiceValue(((Number) value).intValue());
                    break;
                default:
                    throw new IllegalStateException("Unsupported type: " + typeCode);
                }

                m_context.setBuffer(dest);

                m_delegate.serialize(m_context);
            }
            finally
            {
                // Runs after success, after the default branch throws and after a failing
                // delegate, so the next call starts after a reset.
                m_context.reset();
            }
        }
    }

    /**
     * The descriptor's maximum length is the string's own length(), counted in chars; the two
     * branches differ only in the fixed-length flag. A null value throws NullPointerException at
     * value.length() inside the try, so the reset still runs.
     */
    @Override
    public void fromStringType(ByteBuffer dest, String value, boolean fixedLength, Charset encoding)
    {
        synchronized (m_context)
        {
            try
            {
                if (fixedLength)
                {
                    m_context.setType(new InternalStringType(value.length(), true, encoding));
                }
                else
                {
                    m_context.setType(new InternalStringType(value.length(), false, encoding));
                }

                m_context.setStringValue(value);

                m_context.setBuffer(dest);

                m_delegate.serialize(m_context);
            }
            finally
            {
                m_context.reset();
            }
        }
    }

    /**
     * Values are converted before the lock, so a bad code or cast throws before the shared context
     * is touched. Code 5 narrows the Long with shortValue, e.g. 70000L becomes 4464, and code 8
     * narrows with intValue; widths are not used here but go to createXByteType. typeCodes must be
     * at least values.length long, and createXByteType walks all of typeCodes.
     */
    @Override
    public void fromXByteType(ByteBuffer dest, Object[] values, int[] typeCodes, int[] widths)
    {
        ArrayList<XByteValue> l_xByteValues = new ArrayList<XByteValue>();
        for (int i = 0; i < values.length; i++)
        {
            switch (typeCodes[i])
            {
            case 1:
                l_xByteValues.add(XByteValue.createBoolX(((Boolean) values[i]).booleanValue()));
                break;
            case 5:
                l_xByteValues.add(XByteValue.createIntX(((Long) values[i]).shortValue()));
                break;
            case 8:
                l_xByteValues.add(XByteValue.createUIntX(((Long) values[i]).intValue()));
                break;
            case 73:
                l_xByteValues.add(XByteValue.createEnumX(((Integer) values[i]).intValue()));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + typeCodes[i]);
            }
        }

        synchronized (m_context)
        {
            try
            {
                m_context.setType(createXByteType(typeCodes, widths));

                m_context.setXByteValue(l_xByteValues);

                m_context.setBuffer(dest);

                m_delegate.serialize(m_context);
            }
            finally
            {
                m_context.reset();
            }
        }
    }

    @Override
    public int getBytesUsed()
    {
        return m_bytesUsed;
    }

    /**
     * Code 0 reads nothing and returns null without changing m_bytesUsed. The switch after
     * decoding picks the typed getter for the same code groups fromBasicType uses for setters.
     */
    @Override
    public Object toBasicType(ByteBuffer data, int startAt, int typeCode) throws ArrayIndexOutOfBoundsException
    {
        if (typeCode == 0)
        {
            return null;
        }

        synchronized (m_context)
        {
            try
            {
                m_context.setType(TYPES[typeCode]);

                m_context.setBuffer(data);
                m_context.setPos(startAt);

                m_delegate.deserialize(m_context);

                // Bytes consumed are taken from the position change, e.g. a start of 10 and an end
                // position of 14 give 4.
                m_bytesUsed = m_context.getPos() - startAt;

                switch (typeCode)
                {
                case 1:
                    return m_context.getBooleanValue();
                case 2:
                    return m_context.getByteValue();
                case 3:
                case 6:
                    return m_context.getShortValue();
                case 4:
                case 7:
                    return m_context.getIntValue();
                case 5:
                case 8:
                    return m_context.getLongValue();
                case 9:
                    return m_context.getBigIntegerValue();
                case 10:
                    return m_context.getFloatValue();
                case 11:
                    return m_context.getDoubleValue();
                case 72:
                    // Code 72 comes back as a Short and code 73 as an Integer, although
                    // fromBasicType accepts any Number for both.
                    return (short) m_context.getChoiceValue();
                case 73:
                    return m_context.getChoiceValue();
                default:
                    throw new IllegalStateException("Unsupported type: " + typeCode);
                }
            }
            finally
            {
                m_context.reset();
            }
        }
    }

    /**
     * len becomes the descriptor's maximum length; the string read and the bytes consumed come
     * from the delegate, and m_bytesUsed is again the end position minus startAt.
     */
    @Override
    public String toStringType(ByteBuffer data, int startAt, int len, boolean fixedLength, Charset encoding)
    {
        synchronized (m_context)
        {
            try
            {
                if (fixedLength)
                {
                    m_context.setType(new InternalStringType(len, true, encoding));
                }
                else
                {
                    m_context.setType(new InternalStringType(len, false, encoding));
                }

                m_context.setBuffer(data);
                m_context.setPos(startAt);

                m_delegate.deserialize(m_context);

                m_bytesUsed = m_context.getPos() - startAt;

                return m_context.getStringValue();
            }
            finally
            {
                m_context.reset();
            }
        }
    }

    /**
     * The result holds one entry per decoded XByteValue, and each entry's conversion is chosen by
     * typeCodes at the same index, so typeCodes must be at least that long. Codes 5 and 8 come
     * back widened to Long, matching the Long inputs fromXByteType accepts.
     */
    @Override
    public Object[] toXByteType(ByteBuffer data, int startAt, int[] typeCodes, int[] widths)
    {
        synchronized (m_context)
        {
            try
            {
                m_context.setType(createXByteType(typeCodes, widths));

                m_context.setBuffer(data);
                m_context.setPos(startAt);

                m_delegate.deserialize(m_context);

                m_bytesUsed = m_context.getPos() - startAt;

                Object[] l_ret = new Object[m_context.getXByteValue().size()];
                for (int i = 0; i < l_ret.length; i++)
                {
                    final XByteValue l_xByteValue = m_context.getXByteValue().get(i);
                    switch (typeCodes[i])
                    {
                    case 1:
                        l_ret[i] = l_xByteValue.getBoolX();
                        break;
                    case 5:
                        l_ret[i] = (long) l_xByteValue.getIntX();
                        break;
                    case 8:
                        l_ret[i] = (long) l_xByteValue.getUIntX();
                        break;
                    case 73:
                        l_ret[i] = l_xByteValue.getEnumX();
                        break;
                    default:
                        throw new IllegalStateException("Unsupported type: " + typeCodes[i]);
                    }
                }
                return l_ret;
            }
            finally
            {
                m_context.reset();
            }
        }
    }

    /**
     * Returns the wrapper itself; the methods of this class lock m_context instead, which is a
     * different object.
     */
    @Override
    public Object getSync()
    {
        return this;
    }

    /**
     * Builds one element descriptor per code from cached instances. Code 1 ignores widths and
     * always uses width 1, while 5, 8 and 73 take widths[i], which must lie between 1 and 16 for
     * the cache lookup to succeed.
     */
    private static InternalXByteType createXByteType(int[] typeCodes, int[] widths)
    {
        ArrayList<InternalXByteElement> l_ret = new ArrayList<InternalXByteElement>(typeCodes.length);
        for (int i = 0; i < typeCodes.length; i++)
        {
            switch (typeCodes[i])
            {
            case 1:
                l_ret.add(InternalBoolXType.getInstance());
                break;
            case 5:
                l_ret.add(InternalIntXType.getInstance(widths[i]));
                break;
            case 8:
                l_ret.add(InternalUIntXType.getInstance(widths[i]));
                break;
            case 73:
                l_ret.add(InternalEnumXType.getInstance(widths[i]));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + typeCodes[i]);
            }
        }

        return new InternalXByteType(l_ret);
    }

    /**
     * Describes a string by maximum length, fixed-length flag and charset; the length prefix is
     * always reported as 16 bits, and asking for a default value throws.
     */
    private static final class InternalStringType implements IStringType
    {

        private final int     m_length;
        private final boolean m_fixedLength;
        private final Charset m_encoding;

        InternalStringType(int length, boolean fixedLength, Charset encoding)
        {
            m_length = length;
            m_fixedLength = fixedLength;
            m_encoding = encoding;
        }

        @Override
        public String getDefaultValue()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getMaxLength()
        {
            return m_length;
        }

        @Override
        public boolean hasFixedLength()
        {
            return m_fixedLength;
        }

        @Override
        public IArrayType.LengthBits getLengthBits()
        {
            return IArrayType.LengthBits._16;
        }

        @Override
        public Charset getEncoding()
        {
            return m_encoding;
        }

    }

    /**
     * Only marks code 1 as boolean; there is no default value to report.
     */
    private static final class InternalBoolType implements IBooleanType
    {

        @Override
        public boolean getDefaultValue()
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Shared base for codes 72 and 73; choices and defaults are unavailable, and final keeps the
     * two subclasses from supplying them.
     */
    private static abstract class InternalEnumType implements IEnumType
    {

        @Override
        public final List<IChoiceType> getChoices()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int getDefaultValue()
        {
            throw new UnsupportedOperationException();
        }

    }

    private static final class InternalEnum8Type extends InternalEnumType implements IEnum8Type
    {

    }

    private static final class InternalEnum16Type extends InternalEnumType implements IEnum16Type
    {

    }

    /**
     * The list is held as List<?>; createXByteType passes only InternalXByteElement objects, which
     * implement IXByteElement, so the unchecked cast in getElements holds for lists built here.
     */
    private static final class InternalXByteType implements IXByteType
    {

        private final List<?> m_elements;

        InternalXByteType(List<?> elements)
        {
            m_elements = elements;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final List<IXByteElement> getElements()
        {
            return (List<IXByteElement>) m_elements;
        }

    }

    /**
     * Element descriptors are cached per concrete class in an array of MAX_WIDTH slots indexed by
     * width minus one, so each pair of class and width yields one shared instance.
     */
    private static abstract class InternalXByteElement implements IXByteElement
    {
        private static final int MAX_WIDTH = 16;

        private static final Class<?>[] CONSTRUCTOR_ARGS = { int.class };

        private final int m_width;

        /**
         * Keyed by subclass; each value is a 16-slot array filled lazily by getInstance.
         */
        private static HashMap<Class<?>, InternalXByteElement[]> ms_instances = new HashMap<Class<?>, InternalXByteElement[]>();

        InternalXByteElement(int width)
        {
            m_width = width;
        }

        @Override
        public final String getName()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int getWidth()
        {
            return m_width;
        }

        /**
         * The first request for a class stores an empty 16-slot array. A width outside 1 to 16
         * throws ArrayIndexOutOfBoundsException, e.g. width 0 reaches slot -1 and width 17 slot
         * 16. An empty slot is filled by calling the subclass's (int) constructor through
         * reflection, and any reflective failure is rethrown as IllegalStateException.
         */
        static InternalXByteElement getInstance(Class<?> klazz, int width)
        {
            if (!ms_instances.containsKey(klazz))
            {
                ms_instances.put(klazz, new InternalXByteElement[MAX_WIDTH]);
            }

            InternalXByteElement[] l_instances = ms_instances.get(klazz);
            if (l_instances[width - 1] == null)
            {
                try
                {
                    Constructor<?> l_constructor = klazz.getDeclaredConstructor(CONSTRUCTOR_ARGS);

                    l_instances[width - 1] = (InternalXByteElement) l_constructor.newInstance(width);
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            }

            return l_instances[width - 1];
        }

    }

    /**
     * Always uses the width-1 instance; the public (int) constructor exists so the reflective
     * lookup can create it.
     */
    private static final class InternalBoolXType extends InternalXByteElement implements IBoolXType
    {
        static InternalBoolXType getInstance()
        {
            return (InternalBoolXType) getInstance(InternalBoolXType.class, 1);
        }

        public InternalBoolXType(int width)
        {
            super(width);
        }

        @Override
        public final boolean getDefaultValue()
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * One cached instance per width, used for code 73; choices and the default value throw.
     */
    private static final class InternalEnumXType extends InternalXByteElement implements IEnumXType
    {
        static InternalEnumXType getInstance(int width)
        {
            return (InternalEnumXType) getInstance(InternalEnumXType.class, width);
        }

        public InternalEnumXType(int width)
        {
            super(width);
        }

        @Override
        public final int getDefaultValue()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final List<IChoiceType> getChoices()
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Number element with no range or unit: min, max and unit report null, the unit factor is 0.0,
     * and only getDefaultValue throws.
     */
    private static abstract class InternalNumberXType extends InternalXByteElement
    {
        InternalNumberXType(int width)
        {
            super(width);
        }

        public final Number getDefaultValue()
        {
            throw new UnsupportedOperationException();
        }

        public final Number getMaxValue()
        {
            return null;
        }

        public final Number getMinValue()
        {
            return null;
        }

        public final String getPhysicalUnit()
        {
            return null;
        }

        public final double getPhysicalUnitFactor()
        {
            return 0.0;
        }

        public final boolean hasPhysicalUnit()
        {
            return false;
        }

    }

    /**
     * Element for code 5, with no fixed-point scaling: an empty base and position 0.
     */
    private static final class InternalIntXType extends InternalNumberXType implements IIntXType
    {
        static InternalIntXType getInstance(int width)
        {
            return (InternalIntXType) getInstance(InternalIntXType.class, width);
        }

        public InternalIntXType(int width)
        {
            super(width);
        }

        @Override
        public String getFixedPointBase()
        {
            return "";
        }

        @Override
        public Integer getFixedPointPosition()
        {
            return 0;
        }

    }

    /**
     * Element for code 8, with the same empty fixed-point settings as the code 5 element.
     */
    private static final class InternalUIntXType extends InternalNumberXType implements IUIntXType
    {
        static InternalUIntXType getInstance(int width)
        {
            return (InternalUIntXType) getInstance(InternalUIntXType.class, width);
        }

        public InternalUIntXType(int width)
        {
            super(width);
        }

        @Override
        public String getFixedPointBase()
        {
            return "";
        }

        @Override
        public Integer getFixedPointPosition()
        {
            return 0;
        }

    }

}
