/*
 * Reads and writes values in a blank-separated text form inside a byte buffer, guided by the type
 * currently set on a TransformerContext: strings in double quotes, numbers as decimal text,
 * booleans as true or false, and enums as decoded choice names. deserialize and serialize each
 * branch on that type and pass the value through the context's typed getters and setters.
 * deserialize advances the context position as it consumes bytes, while serialize appends to the
 * buffer. XByte types are handled by walking their elements and re-entering the same method once
 * per element, with the context's type temporarily swapped for one of the shared internal types
 * and restored afterwards. Enum names are mapped to and from text by decodeChoice, which replaces
 * colon-wrapped tokens such as :PLUS: with their symbols.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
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
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/** This class implements the {@link IByteArrayTransformer ByteArrayTransformer} interface. From an object of this class, data in Object Description (OD) format can be deserialized, or to Object Description (OD) format can be serialized.
 */
final class ODTransformer implements IByteArrayTransformer {
    private static final char QUOTE = '"';
    private static final char BLANK = ' ';
    private static final char PLUS = '+';
    private static final char MINUS = '-';
    /**
     * The shared formats use English symbols, so the decimal separator is '.' and the minus sign
     * is '-' whatever the default locale is. FLOAT_FORMAT writes exactly four decimals, so 1.5
     * becomes 1.5000 and -0.25 becomes -0.2500. INT_FORMAT writes plain digits without grouping,
     * so -1234 stays -1234.
     */
    private static final java.text.DecimalFormat FLOAT_FORMAT = new java.text.DecimalFormat("0.0000;-0.0000", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ENGLISH));
    private static final java.text.DecimalFormat INT_FORMAT = new java.text.DecimalFormat("0;-0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ENGLISH));
    /**
     * These type instances are placed on the context while one XByte element is processed, so that
     * the scalar branches of deserialize and serialize handle that element. The XByte code pairs
     * INTERNAL_INT_TYPE with short values and INTERNAL_UINT_TYPE with int values.
     */
    private static final InternalBooleanType INTERNAL_BOOLEAN_TYPE = new InternalBooleanType();
    private static final InternalUIntType INTERNAL_UINT_TYPE = new InternalUIntType();
    private static final InternalIntType INTERNAL_INT_TYPE = new InternalIntType();
    /** Delimiter character between the two names in the choice name of an {@link IEnumType}. */
    private static final String ENUM_DELIM = ":";
    /** IEnum choice name token meaning "+" character (plus). */
    private static final String ENUM_TOKEN_PLUS = "PLUS";
    /** The "+" character (plus) matching {@link #ENUM_TOKEN_PLUS}. */
    private static final String ENUM_VALUE_PLUS = "+";
    /** IEnum choice name token meaning "-" character (minus). */
    private static final String ENUM_TOKEN_MINUS = "MINUS";
    /** The "-" character (minus) matching {@link #ENUM_TOKEN_MINUS}. */
    private static final String ENUM_VALUE_MINUS = "-";
    /** IEnum choice name token meaning "/" character (slash). */
    private static final String ENUM_TOKEN_SLASH = "SLASH";
    /** The "/" character (slash) matching {@link #ENUM_TOKEN_SLASH}. */
    private static final String ENUM_VALUE_SLASH = "/";

    /**
     * Reads one value starting at the context position and stores it through the setter that
     * matches the context type. It leaves the position after the value and after at most one
     * following blank. A type that is not XByte, string, number, enum or boolean raises
     * IllegalStateException.
     */
    @Override
    public void deserialize(final TransformerContext context) {
        if (TypeUtil.isXByteType(context.getType())) {
            final IAbstractXByteType xbyteType = (IAbstractXByteType) context.getType();
            final ArrayList<XByteValue> values = new ArrayList<XByteValue>();
            try {
                // Elements are read in declaration order, each from where the previous one
                // stopped, because the recursive call advances the shared position. Each element's
                // value is taken from the context right after its call, before the next element
                // overwrites it.
                for (final IXByteElement element : xbyteType.getElements()) {
                    if (element instanceof IIntXType) {
                        // Retyping the context sends the recursive call into the numeric or
                        // boolean branch, and that branch also skips the blanks around the
                        // element.
                        context.setType(ODTransformer.INTERNAL_INT_TYPE);
                        this.deserialize(context);
                        values.add(XByteValue.createIntX(context.getShortValue()));
                    } else if (element instanceof IUIntXType) {
                        context.setType(ODTransformer.INTERNAL_UINT_TYPE);
                        this.deserialize(context);
                        values.add(XByteValue.createUIntX(context.getIntValue()));
                    } else if (element instanceof IBoolXType) {
                        context.setType(ODTransformer.INTERNAL_BOOLEAN_TYPE);
                        this.deserialize(context);
                        values.add(XByteValue.createBoolX(context.getBooleanValue()));
                    } else if (element instanceof IEnumXType) {
                        // deserializeEnum skips no blanks, so the leading and trailing blanks are
                        // skipped here explicitly.
                        ODTransformer.consumeNextBlank(context);
                        ODTransformer.deserializeEnum(context, (IEnumXType) element);
                        values.add(XByteValue.createEnumX(context.getChoiceValue()));
                        ODTransformer.consumeNextBlank(context);
                    } else {
                        throw new IllegalStateException();
                    }
                }
                context.setXByteValue(values);
            } finally {
                // The original XByte type is put back even when an element fails, so the caller's
                // context does not keep an internal type.
                context.setType(xbyteType);
            }

        } else {
            // One blank before the value is skipped here and one after it in the finally block.
            // This matches the single blank that serialize writes before each value.
            consumeNextBlank(context);
            try {
                if (TypeUtil.isStringType(context.getType())) {
                    int pos = context.getPos();
                    // A variable-length string may have bytes before its opening quote, and these
                    // are skipped by scanning to the first quote. A fixed-length string must start
                    // with the quote at once, otherwise the check below throws
                    // IllegalArgumentException.
                    if (!((IStringType) context.getType()).hasFixedLength()) {
                        while (context.getBuffer().getByteAt(pos) != QUOTE) {
                            pos += 1;
                        }
                    }

                    if (context.getBuffer().getByteAt(pos) != QUOTE) {
                        throw new IllegalArgumentException();
                    }

                    // Bytes after the opening quote are taken one byte per char until the next
                    // quote. There is no escape, so a value cannot contain a quote. Example: the
                    // bytes "ab" give the string ab and leave the position after the closing
                    // quote.
                    pos += 1;
                    final StringBuilder ret = new StringBuilder();
                    while (true) {
                        final char ch = (char) context.getBuffer().getByteAt(pos);
                        pos += 1;
                        if (ch == QUOTE) {
                            break;
                        }
                        ret.append(ch);
                    }
                    context.setStringValue(ret.toString());
                    context.setPos(pos);
                } else
                    if (TypeUtil.isNumberType(context.getType())) {
                        // The token stops before a blank or a sign, so the text -5-3 yields -5 on
                        // this call and -3 on the next.
                        String string = nextToken(context);
                        // Leading blanks and plus signs are dropped before parsing, so +12 is read
                        // as 12, and an empty or blank token is read as zero.
                        while (string.length() > 0 && (string.charAt(0) == BLANK || string.charAt(0) == PLUS)) {
                            string = string.substring(1);
                        }
                        if (string.trim().isEmpty()) {
                            string = "0";
                        }

                        try {
                            // Every numeric type is parsed with INT_FORMAT, and the result is
                            // narrowed to the setter's width by the Number conversion. For
                            // example, 300 read for an ISIntType is stored as the byte 44.
                            // DecimalFormat also reads a fractional part unless it is set to
                            // integer-only, so 1.5 arrives as a Double.
                            if (context.getType() instanceof ISIntType) {
                                context.setByteValue(INT_FORMAT.parse(string).byteValue());
                            } else
                                if (context.getType() instanceof IUSIntType || context.getType() instanceof IIntType) {
                                    context.setShortValue(INT_FORMAT.parse(string).shortValue());
                                } else
                                    if (context.getType() instanceof IUIntType || context.getType() instanceof IDIntType) {
                                        context.setIntValue(INT_FORMAT.parse(string).intValue());
                                    } else
                                        if (context.getType() instanceof IUDIntType || context.getType() instanceof ILIntType) {
                                            context.setLongValue(INT_FORMAT.parse(string).longValue());
                                        } else
                                            if (context.getType() instanceof IRealType) {
                                                context.setFloatValue(INT_FORMAT.parse(string).floatValue());
                                            } else
                                                if (context.getType() instanceof ILRealType) {
                                                    context.setDoubleValue(INT_FORMAT.parse(string).doubleValue());
                                                } else {
                                                    throw new IllegalStateException();
                                                }
                        } catch (final ParseException e) {
                            // DecimalFormat.parse(String) reads only as much leading text as forms
                            // a number, so 12x gives 12. It throws ParseException only when no
                            // number starts the text, and that exception is rethrown here as
                            // NumberFormatException carrying the token.
                            throw new NumberFormatException(string);
                        }
                    } else {
                        if (TypeUtil.isEnumType(context.getType())) {
                            ODTransformer.deserializeEnum(context, (IEnumType) context.getType());
                        } else {
                            if (TypeUtil.isBooleanType(context.getType())) {
                                final String token = nextToken(context);
                                // Boolean.parseBoolean yields true only for the text true in any
                                // letter case; any other token, including an empty one, gives
                                // false.
                                context.setBooleanValue(Boolean.parseBoolean(token));
                            } else {
                                throw new IllegalStateException();
                            }
                        }
                    }
            } finally {
                // This runs even when reading fails, so the position may still move past one blank
                // on error.
                consumeNextBlank(context);
            }
        }
    }

    /**
     * Skips exactly one byte of value 0x20 at the current position, if there is one. Further
     * blanks and other bytes are left alone, and being at the end of the buffer is not an error.
     */
    private static void consumeNextBlank(final TransformerContext context) {
        if (context.getBuffer().getSize() > context.getPos() && context.getBuffer().getByteAt(context.getPos()) == 0x20) {
            context.setPos(context.getPos() + 1);
        }
    }

    /**
     * Reads the next token and matches it against the decoded names of the enum's choices. The
     * numeric value of the first match is stored in the context, and no match raises
     * IllegalArgumentException naming the token.
     */
    private static void deserializeEnum(final TransformerContext context, final IEnumType enumType) {
        final String token = nextToken(context);
        final IChoiceType result = ODTransformer.getChoiceByName(enumType, token);
        if (result != null) {
            context.setChoiceValue(result.getValue());
            return;
        }
        throw new IllegalArgumentException("Unexpected choice value: \"" + token + "\"");
    }

    /**
     * Writes the decoded name of the first choice whose value equals the context's choice value,
     * encoded with the platform default charset. It writes no leading blank, so callers append one
     * first.
     */
    private void serializeEnum(final TransformerContext context, final IEnumType enumType) {
        final IChoiceType choice = ODTransformer.getChoiceByValue(enumType, context.getChoiceValue());
        context.getBuffer().append(decodeChoice(choice).getBytes());
    }

    /**
     * A linear search returning the first choice whose decoded name exactly equals the given text,
     * with case counting, or null when none does.
     */
    private static IChoiceType getChoiceByName(final IEnumType enumType, final String name) {
        for (final IChoiceType choiceType : enumType.getChoices()) {
            if (decodeChoice(choiceType).equals(name)) {
                return choiceType;
            }
        }
        return null;
    }

    /** Decodes the name of the given IChoice to a choice name to be used for encoding. I.e. replaces all {@link ODTransformer#ENUM_TOKEN_PLUS}, {@link ODTransformer#ENUM_TOKEN_MINUS}, {@link ODTransformer#ENUM_TOKEN_SLASH} literal strings (being separated by {@link ODTransformer#ENUM_DELIM}) by the defined constants ({@link ODTransformer#ENUM_VALUE_PLUS}, {@link ODTransformer#ENUM_VALUE_MINUS}, {@link ODTransformer#ENUM_VALUE_SLASH}). */
    private static String decodeChoice(final IChoiceType choice) {
        final StringBuilder ret = new StringBuilder();
        // The tokenizer returns the colons as tokens too, so the name is walked as alternating
        // text and delimiters. Example: m:SLASH:s decodes to m/s and A:PLUS:B to A+B, while an
        // unknown token such as :X: decodes to X with its colons removed.
        final StringTokenizer tok = new StringTokenizer(choice.getName(), ENUM_DELIM, true);
        while (tok.hasMoreTokens()) {
            final String tokenA = tok.nextToken();
            if (ENUM_DELIM.equals(tokenA)) {
                // A colon must be followed by another token; a lone trailing colon makes
                // StringTokenizer throw NoSuchElementException. Two adjacent colons are consumed
                // together and add nothing, so a::b decodes to ab.
                final String tokenB = tok.nextToken();
                if (!ENUM_DELIM.equals(tokenB)) {
                    if (ENUM_TOKEN_PLUS.equals(tokenB)) {
                        ret.append(ENUM_VALUE_PLUS);
                    } else
                        if (ENUM_TOKEN_MINUS.equals(tokenB)) {
                            ret.append(ENUM_VALUE_MINUS);
                        } else
                            if (ENUM_TOKEN_SLASH.equals(tokenB)) {
                                ret.append(ENUM_VALUE_SLASH);
                            } else {
                                ret.append(tokenB);
                            }
                    // After a replaced token the closing colon is required and consumed here.
                    if (!ENUM_DELIM.equals(tok.nextToken())) {
                        throw new IllegalArgumentException();
                    }
                }
            } else {
                ret.append(tokenA);
            }
        }
        return ret.toString();
    }

    /**
     * A linear search by numeric value: with duplicate values the first choice wins, and null
     * comes back when none matches.
     */
    private static IChoiceType getChoiceByValue(final IEnumType enumType, final int value) {
        for (final IChoiceType choiceType : enumType.getChoices()) {
            if (choiceType.getValue() == value) {
                return choiceType;
            }
        }
        return null;
    }

    /**
     * Collects bytes from the current position as chars until the buffer ends or the next byte is
     * a blank, or, for number types, a plus or minus sign. The first byte is taken
     * unconditionally, so a leading sign stays in the token. The finally block moves the position
     * past the token.
     */
    private static String nextToken(final TransformerContext context) {
        int pos = context.getPos();
        try {
            final StringBuilder builder = new StringBuilder();
            // This size check only guards an empty buffer, for which an empty token is returned
            // and the position is unchanged. Otherwise the loop ends through the breaks.
            while (context.getBuffer().getSize() != 0) {
                builder.append((char) context.getBuffer().getByteAt(pos));
                pos += 1;
                if (pos >= context.getBuffer().getSize()) {
                    break;
                }
                final byte nextByte = context.getBuffer().getByteAt(pos);
                // Example for a number type: reading from -12+3 stops before the plus and returns
                // -12, leaving the position at the plus.
                if (nextByte == BLANK || TypeUtil.isNumberType(context.getType()) && (nextByte == PLUS || nextByte == MINUS)) {
                    break;
                }
            }
            return builder.toString();
        } finally {
            context.setPos(pos);
        }
    }

    /**
     * Appends the value held in the context, chosen by its type, to the end of the buffer, without
     * using the position. Each scalar value is preceded by one blank, so an int 5 followed by the
     * string ab produces a blank, 5, a blank, then "ab".
     */
    @Override
    public void serialize(final TransformerContext context) {
        if (TypeUtil.isXByteType(context.getType())) {
            final IAbstractXByteType xbyteType = (IAbstractXByteType) context.getType();
            final List<? extends XByteValue> values = context.getXByteValue();
            try {
                final Iterator<IXByteElement> elementIterator = xbyteType.getElements().iterator();
                // Values and elements are walked in step, so the value list must follow the
                // element order. Each value's own kind selects the branch, and the element is
                // consulted only for enum values.
                for (final XByteValue xByteValue : values) {
                    final IXByteElement element = elementIterator.next();
                    if (xByteValue.isIntX()) {
                        context.setType(ODTransformer.INTERNAL_INT_TYPE);
                        context.setShortValue(xByteValue.getIntX());
                        this.serialize(context);
                    } else
                        if (xByteValue.isUIntX()) {
                            context.setType(ODTransformer.INTERNAL_UINT_TYPE);
                            context.setIntValue(xByteValue.getUIntX());
                            this.serialize(context);
                        } else
                            if (xByteValue.isBoolX()) {
                                context.setType(ODTransformer.INTERNAL_BOOLEAN_TYPE);
                                context.setBooleanValue(xByteValue.getBoolX());
                                this.serialize(context);
                            } else
                                if (xByteValue.isEnumX()) {
                                    // The enum branch writes its own blank because it calls
                                    // serializeEnum directly instead of re-entering serialize.
                                    this.insertBlank(context.getBuffer());
                                    context.setChoiceValue(xByteValue.getEnumX());
                                    this.serializeEnum(context, (IEnumXType) element);
                                } else {
                                    throw new IllegalStateException();
                                }
                }
            } finally {
                // Restores the XByte type and value list after the per-element setters, so the
                // caller sees the context as before, also when an element throws.
                context.setType(xbyteType);
                context.setXByteValue(values);
            }
        } else {
            this.insertBlank(context.getBuffer());
            if (TypeUtil.isStringType(context.getType())) {
                // The string bytes use the platform default charset and are written between the
                // quotes as they are.
                context.getBuffer().append((byte) QUOTE);
                context.getBuffer().append(context.getStringValue().getBytes());
                context.getBuffer().append((byte) QUOTE);
            } else
                if (TypeUtil.isNumberType(context.getType())) {
                    final String text;
                    if (context.getType() instanceof ISIntType) {
                        text = INT_FORMAT.format(context.getByteValue());
                    } else
                        if (context.getType() instanceof IUSIntType || context.getType() instanceof IIntType) {
                            text = INT_FORMAT.format(context.getShortValue());
                        } else
                            if (context.getType() instanceof IUIntType || context.getType() instanceof IDIntType) {
                                text = INT_FORMAT.format(context.getIntValue());
                            } else
                                if (context.getType() instanceof IUDIntType || context.getType() instanceof ILIntType) {
                                    text = INT_FORMAT.format(context.getLongValue());
                                } else
                                    if (context.getType() instanceof IRealType) {
                                        // Real values are rounded to four decimals, e.g. 3.14159
                                        // becomes 3.1416.
                                        text = FLOAT_FORMAT.format(context.getFloatValue());
                                    } else
                                        if (context.getType() instanceof ILRealType) {
                                            text = FLOAT_FORMAT.format(context.getDoubleValue());
                                        } else {
                                            throw new IllegalStateException();
                                        }
                    context.getBuffer().append(text.getBytes());
                } else
                    if (TypeUtil.isBooleanType(context.getType())) {
                        // Booleans are written as true or false, which deserialize reads back with
                        // Boolean.parseBoolean.
                        context.getBuffer().append(Boolean.toString(context.getBooleanValue()).getBytes());
                    } else {
                        if (TypeUtil.isEnumType(context.getType())) {
                            final IEnumType enumType = (IEnumType) context.getType();
                            this.serializeEnum(context, enumType);
                        } else {
                            throw new IllegalStateException();
                        }
                    }
        }
    }

    /**
     * Appends one space byte (0x20), the separator that consumeNextBlank skips when reading.
     */
    private void insertBlank(final ByteBuffer buf) {
        buf.append((byte) 0x20);
    }
}
