/*
 * Converts typed values held in a TransformerContext to and from an ASCII form in which each value
 * is a blank followed by hexadecimal digits or raw string bytes. serialize appends to the context
 * buffer, and deserialize reads from the context position and advances it; both dispatch on the
 * context type through TypeUtil. Floats, doubles, booleans, enums and string lengths reuse the
 * integer paths by temporarily switching the context to an internal integer type and restoring it
 * in a finally block. Integer parsing goes through one AsciiParser with its context, and XByte
 * values go through a ColaAXByteTransformer, and deserialize locks each of them while it uses
 * them.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance owns its parser context and its XByte transformer, and both keep per-call state,
 * so deserialize holds a lock on each while it uses it.
 */
final class ColaATransformer implements IByteArrayTransformer {

    /**
     * These integer types are set as the context type for a moment so that booleans, enums, reals
     * and string lengths go through the integer serialize and deserialize paths; being static,
     * they are shared by all instances.
     */
    private static final InternalUSIntType INTERNAL_USINT_TYPE = new InternalUSIntType();
    private static final InternalUIntType INTERNAL_UINT_TYPE = new InternalUIntType();
    private static final InternalDIntType INTERNAL_DINT_TYPE = new InternalDIntType();
    private static final InternalLIntType INTERNAL_LINT_TYPE = new InternalLIntType();
    private static final Logger LOG = Logger.getLogger(ColaATransformer.class.getName());
    private static final String EMPTY_STRING = "";
    /**
     * Written before every value token, and required before the string bytes when reading.
     */
    static final byte BLANK = ' ';
    /**
     * Wire values for booleans; deserializing any other value throws.
     */
    private static final byte FALSE = 0;
    private static final byte TRUE = 1;
    private static final String ERR_UNKNOWN_TYPE = "Unknown type: ";
    private static final String ERR_ILLEGAL_XBYTE_ARGS = "Illegal XByte arguments";

    /**
     * The parser and its context are reused for every integer read, so deserializeInteger sets all
     * their inputs while it holds a lock on m_asciiParser.
     */
    private final IAsciiParser m_asciiParser = new AsciiParser();
    private final AsciiParserContext m_ascAsciiParserContext = new AsciiParserContext();
    private final ColaAXByteTransformer m_xByteTransformer;

    ColaATransformer() {
        m_xByteTransformer = new ColaAXByteTransformer(this);
    }

    @Override
    public void serialize(final TransformerContext context) {
        // NOTE: if only for the data type checking, the caller should know the data type
        // so that a transformer per data type can be used implementing the serialization algorithm

        final IBasicTypeElement l_type = context.getType();
        // Integers of up to 64 bits are widened to long from the getter that matches their Java
        // width; the hex writer then emits only the type's bit length, so -1 in a 16-bit type
        // becomes FFFF, not sixteen F digits.
        if (TypeUtil.isIntegerType(l_type) && !TypeUtil.isBigIntegerType(l_type)) {

            long l_longValue;
            if (TypeUtil.isByteType(l_type)) {
                l_longValue = (long) context.getByteValue();
            } else if (TypeUtil.isShortType(l_type) || TypeUtil.isSContType(l_type)) {
                l_longValue = (long) context.getShortValue();
            } else if (TypeUtil.isIntType(l_type) || TypeUtil.isContType(l_type)) {
                l_longValue = (long) context.getIntValue();
            } else if (TypeUtil.isLongType(l_type) || TypeUtil.isDContType(l_type) || TypeUtil.isLContType(l_type)) {
                l_longValue = context.getLongValue();
            } else {
                throw new IllegalArgumentException(ERR_UNKNOWN_TYPE + l_type);
            }

            // Leading zero nibbles are dropped, so 10 in a 16-bit type is written as " A".
            context.getBuffer().append(BLANK);
            appendHexString(context.getBuffer(), l_longValue, getBitLength(l_type), true);

        } else if (TypeUtil.isBigIntegerType(l_type)) {

            context.getBuffer().append(BLANK);
            final BigInteger l_bigIntegerValue = context.getBigIntegerValue();
            final byte[] l_bytes = l_bigIntegerValue.toByteArray();
            // toByteArray adds a sign byte when the top bit is set, so 2^63 gives nine bytes, 00
            // 80 00 ... 00; starting at index 1 leaves the eight value bytes and yields
            // "8000000000000000".
            final int l_startIndex = l_bytes.length > 8 ? 1 : 0;
            for (int i = l_startIndex; i < l_bytes.length; i++) {
                // Only the first byte may drop its leading zero nibble, and every later byte gives
                // two digits, so the bytes 01 0A produce "10A"; the sign extension from the long
                // cast is ignored because only the low 8 bits are read.
                appendHexString(context.getBuffer(), (long) l_bytes[i], 8, i == l_startIndex);
            }

        } else if (TypeUtil.isRealType(l_type)) {

            long l_longValue;
            if (TypeUtil.isFloatType(l_type)) {
                // The raw IEEE bits are written in full with leading zeros kept, so 1.0f gives
                // "3F800000" and 1.0 gives "3FF0000000000000"; a negative float's sign extension
                // into the long is ignored because only the low 32 bits are emitted.
                l_longValue = (long) (Float.floatToIntBits(context.getFloatValue()));
            } else if (TypeUtil.isDoubleType(l_type)) {
                l_longValue = Double.doubleToLongBits(context.getDoubleValue());
            } else {
                throw new IllegalArgumentException(ERR_UNKNOWN_TYPE + l_type);
            }

            context.getBuffer().append(BLANK);
            appendHexString(context.getBuffer(), l_longValue, getBitLength(l_type), false);

        } else if (TypeUtil.isBooleanType(l_type)) {

            // Booleans use a 4-bit length, so the token is the single digit 0 or 1.
            final long l_longValue = context.getBooleanValue() ? TRUE : FALSE;
            context.getBuffer().append(BLANK);
            appendHexString(context.getBuffer(), l_longValue, getBitLength(l_type), true);

        } else if (TypeUtil.isEnumType(l_type)) {

            final long l_longValue = context.getChoiceValue();
            context.getBuffer().append(BLANK);
            appendHexString(context.getBuffer(), l_longValue, getBitLength(l_type), true);

        } else if (TypeUtil.isStringType(l_type)) {
            final String l_string = context.getStringValue();
            final IStringType l_stringType = (IStringType) l_type;

            // A variable-length string is preceded by its encoded byte count, written by recursing
            // with the UINT type; the count is in bytes of the encoding, not in characters, and
            // the finally restores the string type even if that write throws.
            if (!l_stringType.hasFixedLength()) {
                context.setType(INTERNAL_UINT_TYPE);
                try {
                    context.setIntValue(context.getStringValue().getBytes(l_stringType.getEncoding()).length);
                    serialize(context);
                } finally {
                    context.setType(l_type);
                }
            }

            // An empty variable-length string is written as just its length token " 0", with no
            // blank or bytes after it, while a fixed-length string always gets a blank and its
            // bytes.
            if (l_stringType.hasFixedLength() || l_string.length() != 0) {

                // A refused character throws before any string byte is appended, though the length
                // token may already be in the buffer.
                for (int i = 0; i < l_string.length(); i++) {
                    validateCharacter(l_string.charAt(i), l_stringType.getEncoding());
                }

                // fill it with the string
                final byte[] l_bytes = l_string.getBytes(l_stringType.getEncoding());

                context.getBuffer().append(BLANK);
                context.getBuffer().append(l_bytes);

                // Padding is zero bytes up to getMaxLength, and deserializeString cuts the text at
                // the first zero, which is why validateCharacter refuses NUL; encoded bytes at or
                // above the maximum get no padding.
                if (l_stringType.hasFixedLength()) {
                    // fill up with null
                    for (int i = l_bytes.length; i < l_stringType.getMaxLength(); i++) {
                        context.getBuffer().append((byte) 0);
                    }
                }
            }
        } else if (TypeUtil.isXByteType(l_type)) {

            final IAbstractXByteType l_xByteType = (IAbstractXByteType) l_type;

            final int l_numberOfElements = l_xByteType.getElements().size();
            // Each element of the type needs exactly one value, and an XByte type with no elements
            // is refused.
            if (l_numberOfElements != context.getXByteValue().size() || l_numberOfElements == 0) {
                throw new IllegalArgumentException(ERR_ILLEGAL_XBYTE_ARGS);
            }

            // Values, type codes and widths are parallel arrays indexed by element position, which
            // is the form fromXByteType takes.
            final Object[] l_values = new Object[l_numberOfElements];
            final int[] l_typeCodes = new int[l_numberOfElements];
            final int[] l_widths = new int[l_numberOfElements];
            for (int i = 0; i < l_numberOfElements; i++) {
                l_values[i] = resolveXByteValue(context.getXByteValue().get(i));
                l_typeCodes[i] = resolveTypeCode(l_xByteType.getElements().get(i));
                l_widths[i] = l_xByteType.getElements().get(i).getWidth();
            }

            m_xByteTransformer.fromXByteType(context.getBuffer(), l_values, l_typeCodes, l_widths);

        } else {
            // unknown type
            throw new IllegalStateException();
        }
    }

    @Override
    public void deserialize(final TransformerContext context) {

        // Checking the level first avoids building the message string when FINE logging is off.
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "deserialize: " + context);
        }

        // Integer and XCont types of up to 64 bits are parsed as hex; the other types go either to
        // their own helper or through an internal integer type that is then converted.
        if ((TypeUtil.isIntegerType(context.getType()) || TypeUtil.isXContType(context.getType()))
            && !TypeUtil.isBigIntegerType(context.getType())) {

            deserializeInteger(context);

        } else if (TypeUtil.isBigIntegerType(context.getType())) {

            deserializeBigInteger(context);

        } else if (TypeUtil.isStringType(context.getType())) {

            deserializeString(context);

        } else {

            final IBasicTypeElement l_type = context.getType();
            final ByteBuffer l_buf = context.getBuffer();

            // The float is read as a 32-bit integer holding its IEEE bits and converted back, the
            // reverse of floatToIntBits in serialize, and the context type is restored whether or
            // not parsing throws.
            if (TypeUtil.isFloatType(l_type)) {
                context.setType(INTERNAL_DINT_TYPE);
                try {
                    deserialize(context);
                    context.setFloatValue(Float.intBitsToFloat(context.getIntValue()));
                } finally {
                    context.setType(l_type);
                }
            } else if (TypeUtil.isDoubleType(l_type)) {
                context.setType(INTERNAL_LINT_TYPE);
                try {
                    deserialize(context);
                    context.setDoubleValue(Double.longBitsToDouble(context.getLongValue()));
                } finally {
                    context.setType(l_type);
                }
            } else if (TypeUtil.isBooleanType(l_type)) {

                context.setType(INTERNAL_USINT_TYPE);
                try {
                    deserialize(context);
                } finally {
                    context.setType(l_type);
                }

                // Only 0 and 1 are accepted; any other parsed value, such as 2, throws
                // IllegalArgumentException.
                switch ((byte) (context.getShortValue())) {
                    case FALSE:
                        context.setBooleanValue(false);
                        break;
                    case TRUE:
                        context.setBooleanValue(true);
                        break;
                    default:
                        throw new IllegalArgumentException("Illegal value: " + context.getShortValue());
                }

            } else if (TypeUtil.isEnum8Type(l_type)) {
                // Enum8 choices are read as 8-bit and Enum16 choices as 16-bit unsigned integers,
                // the same 8 and 16 bit lengths that serialize writes.
                context.setType(INTERNAL_USINT_TYPE);
                try {
                    deserialize(context);
                    context.setChoiceValue(context.getShortValue());
                } finally {
                    context.setType(l_type);
                }

            } else if (TypeUtil.isEnum16Type(l_type)) {
                context.setType(INTERNAL_UINT_TYPE);
                try {
                    deserialize(context);
                    context.setChoiceValue(context.getIntValue());
                } finally {
                    context.setType(l_type);
                }

            } else if (TypeUtil.isXByteType(l_type)) {

                // XByte
                final IAbstractXByteType l_xByteType = (IAbstractXByteType) l_type;
                final int l_numberOfElements = l_xByteType.getElements().size();
                final int[] l_typeCodes = new int[l_numberOfElements];
                final int[] l_widths = new int[l_numberOfElements];
                for (int i = 0; i < l_numberOfElements; i++) {
                    l_typeCodes[i] = resolveTypeCode(l_xByteType.getElements().get(i));
                    l_widths[i] = l_xByteType.getElements().get(i).getWidth();
                }

                final Object[] l_objValues;

                // getBytesUsed reports what the latest toXByteType call consumed, so that call and
                // the read of the count must share one lock, or a call from another thread could
                // replace the count in between.
                synchronized (m_xByteTransformer) {
                    // need a synchronized context here since the transformation needs to know about its context
                    l_objValues = m_xByteTransformer.toXByteType(l_buf, context.getPos(), l_typeCodes, l_widths);

                    // move position
                    context.setPos(context.getPos() + m_xByteTransformer.getBytesUsed());
                }

                // A count mismatch or an empty XByte is detected only after the position has
                // already moved.
                if (l_numberOfElements != l_objValues.length || l_numberOfElements == 0) {
                    throw new IllegalArgumentException(ERR_ILLEGAL_XBYTE_ARGS);
                }

                final ArrayList<XByteValue> l_xByteValue = new ArrayList<>();
                for (int i = 0; i < l_numberOfElements; i++) {
                    // Each decoded object is turned back into an XByteValue with the same type
                    // code that was used to decode it.
                    l_xByteValue.add(createXByteValue(l_objValues[i], l_typeCodes[i]));
                }
                context.setXByteValue(l_xByteValue);
            } else {
                throw new RuntimeException("NYI");
            }
        }
    }

    private void deserializeString(final TransformerContext context) {
        final IStringType l_stringType = (IStringType) context.getType();
        final ByteBuffer l_buf = context.getBuffer();

        int l_len;
        // A fixed-length string takes its length from the type; a variable-length one first parses
        // a UINT length token, which also moves the position past that token.
        if (l_stringType.hasFixedLength()) {
            l_len = l_stringType.getMaxLength();
        } else {
            context.setType(INTERNAL_UINT_TYPE);
            try {
                deserialize(context);
                l_len = context.getIntValue();
            } finally {
                context.setType(l_stringType);
            }
        }

        // startPos must point at the blank before the string bytes, and that blank plus len bytes
        // must fit in the buffer; with startPos 2 and len 3 the size must be at least 6.
        final int l_startPos = context.getPos();

        // An empty variable-length string has no blank or bytes after its length, as in serialize,
        // so the position stays just after the length token.
        if (!l_stringType.hasFixedLength() && l_len == 0) {
            // empty variable-length string

            context.setStringValue(EMPTY_STRING);

        } else if (BLANK != l_buf.getByteAt(l_startPos) || l_buf.getSize() - (l_startPos + 1) < l_len) {
            throw new IllegalArgumentException("Illegal value: ");
        } else {
            // skip the space
            final byte[] l_bytes = new byte[l_len];
            // The bytes start one past the blank, and each is checked against the values 2 and 3
            // that serialize also refuses.
            l_buf.copyInto(l_bytes, l_startPos + 1, 0, l_len);

            for (int i = 0; i < l_len; i++) {
                validateByte(l_bytes[i]);
            }

            // When the type has no encoding, Constants.DEFAULT_CHARSET is used.
            Charset l_encoding = l_stringType.getEncoding();
            if (l_encoding == null) {
                l_encoding = Constants.DEFAULT_CHARSET;
            }

            final String l_string = new String(l_bytes, 0, l_len, l_encoding);

            // The text is cut at the first NUL, which drops the zero padding of fixed-length
            // strings; "ab" padded to 4 bytes reads back as "ab".
            final int l_zeroPos = l_string.indexOf(0);
            if (l_zeroPos == -1) {
                context.setStringValue(l_string);
            } else {
                context.setStringValue(l_string.substring(0, l_zeroPos));
            }

            // readjust the position
            if (l_stringType.hasFixedLength()) {
                // The position moves past the blank and the len bytes; for a fixed-length string
                // len already equals getMaxLength, so both branches advance by the same amount.
                context.setPos(l_startPos + 1 + l_stringType.getMaxLength());
            } else {
                context.setPos(l_startPos + 1 + l_len);
            }
        }
    }

    private void deserializeInteger(final TransformerContext context) {
        final IBasicTypeElement l_type = context.getType();

        // The shared parser context gets the buffer, the position and the type's byte width, and
        // its result and new position are read before the lock is released.
        synchronized (m_asciiParser) {
            // need a synchronized context here since the transformation needs to know about its context
            m_ascAsciiParserContext.setBuf(context.getBuffer());
            m_ascAsciiParserContext.setPos(context.getPos());
            m_ascAsciiParserContext.setMaxWidth(getByteWidth(l_type));
            m_asciiParser.parse(m_ascAsciiParserContext);

            // The parser's long result is narrowed to the Java width of the type, keeping only its
            // low bits.
            if (TypeUtil.isByteType(l_type)) {
                context.setByteValue((byte) m_ascAsciiParserContext.getResult());
            } else if (TypeUtil.isShortType(l_type) || TypeUtil.isSContType(l_type)) {
                context.setShortValue((short) m_ascAsciiParserContext.getResult());
            } else if (TypeUtil.isIntType(l_type) || TypeUtil.isContType(l_type)) {
                context.setIntValue((int) m_ascAsciiParserContext.getResult());
            } else if (TypeUtil.isLongType(l_type) || TypeUtil.isDContType(l_type) || TypeUtil.isLContType(l_type)) {
                context.setLongValue(m_ascAsciiParserContext.getResult());
            } else {
                throw new IllegalArgumentException(ERR_UNKNOWN_TYPE + l_type);
            }

            // readjust the position
            context.setPos(m_ascAsciiParserContext.getPos());
        }
    }

    private void deserializeBigInteger(final TransformerContext context) {
        // Reads the whole buffer from index 1 to its end as hex digits, skipping the leading blank
        // and ignoring the current position, so the big integer must be the buffer's only token; "
        // 1F" gives 31 and the position advances by 3. new String uses the platform default
        // charset.
        final byte[] l_bytes = new byte[context.getBuffer().getSize() - 1];
        context.getBuffer().copyInto(l_bytes, 1, 0, context.getBuffer().getSize() - 1);

        context.setBigIntegerValue(new BigInteger(new String(l_bytes), 16));

        // move pos
        context.setPos(context.getPos() + context.getBuffer().getSize());
    }

    /**
     * Largest number of value bytes per type, given to the parser as its width limit; SCont, Cont,
     * DCont and LCont map to 1, 2, 4 and 8.
     */
    private static int getByteWidth(final IBasicTypeElement type) {
        if (TypeUtil.isByteType(type) || TypeUtil.isSContType(type)) {
            return 1;
        } else if (TypeUtil.isShortType(type) || TypeUtil.isContType(type)) {
            return 2;
        } else if (TypeUtil.isIntType(type) || TypeUtil.isDContType(type)) {
            return 4;
        } else if (TypeUtil.isLongType(type) || TypeUtil.isBigIntegerType(type) || TypeUtil.isLContType(type)) {
            return 8;
        } else {
            throw new IllegalArgumentException(ERR_UNKNOWN_TYPE + type);
        }
    }

    /**
     * Number of bits that appendHexString writes, always a multiple of 4; each 4 bits give one hex
     * digit, so a 32-bit type yields at most eight digits.
     */
    private static int getBitLength(final IBasicTypeElement type) {
        if (type instanceof IBooleanType) {
            return 4;
        }
        if (type instanceof ISIntType || type instanceof IUSIntType || type instanceof IEnum8Type) {
            return 8;
        } else if (type instanceof IIntType || type instanceof IUIntType || type instanceof IEnum16Type) {
            return 16;
        } else if (type instanceof IDIntType || type instanceof IUDIntType || type instanceof IRealType) {
            return 32;
        } else if (type instanceof ILIntType || type instanceof ILRealType || type instanceof IULIntType) {
            return 64;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Walks the nibbles from the most significant down, starting at bit length-4; with
     * skipLeadingZeros, zero nibbles are dropped until the first non-zero one, but the last nibble
     * is always written, so zero becomes "0". Bits above length are ignored, so 0x00A5 with length
     * 16 gives "A5", or "00A5" when zeros are not skipped.
     */
    private static void appendHexString(final ByteBuffer retBuf, final long val, final int length, final boolean skipLeadingZeros) {
        boolean l_processingLeadingZero = skipLeadingZeros;
        for (int i = length - 4; i >= 0; i -= 4) {
            final byte l_byte = (byte) ((val >> i) & 0xF);

            if (!l_processingLeadingZero || l_byte != 0 || i == 0) {
                l_processingLeadingZero = false;
                // Nibbles 0 to 9 map to '0'..'9', and 10 to 15 map to uppercase 'A'..'F'.
                if (l_byte <= 9) {
                    retBuf.append((byte) (l_byte + '0'));
                } else {
                    retBuf.append((byte) (l_byte - 0xA + 'A'));
                }
            }
        }
    }

    /**
     * Type codes handed to the XByte transformer; createXByteValue must use the same four codes to
     * map decoded objects back.
     */
    private static int resolveTypeCode(final IXByteElement element) {
        if (element instanceof IBoolXType) {
            return 1;
        } else if (element instanceof IEnumXType) {
            return 73;
        } else if (element instanceof IIntXType) {
            return 5;
        } else if (element instanceof IUIntXType) {
            return 8;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * IntX values are passed on as int; boolean, enum and unsigned values are passed on as their
     * getters return them.
     */
    private static Object resolveXByteValue(final XByteValue xByteValue) {
        if (xByteValue.isBoolX()) {
            return xByteValue.getBoolX();
        } else if (xByteValue.isEnumX()) {
            return xByteValue.getEnumX();
        } else if (xByteValue.isIntX()) {
            return (int) xByteValue.getIntX();
        } else if (xByteValue.isUIntX()) {
            return xByteValue.getUIntX();
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * The reverse of resolveXByteValue: IntX arrives as an Integer and is narrowed to short, and
     * an unknown code throws.
     */
    private static XByteValue createXByteValue(final Object value, final int typeCode) {
        switch (typeCode) {
            case 1:
                return XByteValue.createBoolX((boolean) value);
            case 5:
                return XByteValue.createIntX(((Integer) value).shortValue());
            case 8:
                return XByteValue.createUIntX((int) value);
            case 73:
                return XByteValue.createEnumX((int) value);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * With ISO_8859_15 any char above 0xFF is refused; NUL and the values 2 and 3 are refused for
     * every encoding.
     */
    private static void validateCharacter(final char c, final Charset encoding) throws IllegalArgumentException {
        if ((encoding == Constants.ISO_8859_15 && c > 0xFF) || c == 0 || c == 2 || c == 3) {
            throw new IllegalArgumentException("Invalid character");
        }
    }

    /**
     * Applied to the raw bytes when reading, so the values 2 and 3 are refused in both directions;
     * zero is allowed here because it marks padding.
     */
    private static void validateByte(final byte b) throws IllegalArgumentException {
        if (b == 2 || b == 3) {
            throw new IllegalArgumentException("Invalid character");
        }
    }
}
