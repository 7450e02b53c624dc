/*
 * Converts default-value text into a normalized string for a given type description, and throws
 * ParseException when the text does not fit the type. A Scanner turns the input into symbols, and
 * the reader keeps one symbol of lookahead through peek, readNext and readSymbol. readAnyType
 * dispatches on the type kind: arrays and structs recurse into their elements, basic types go to
 * the string, boolean, number, enum or bitset readers, and bitsets are decoded from raw bytes into
 * one value per element. The static convertDefaultValue entry points first look in a shared cache
 * keyed by type and input, and parse only on a miss.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDContType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILContType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISContType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance parses one input because it owns a scanner and a single lookahead symbol, so the
 * static convertDefaultValue methods create a fresh reader for every call instead of reusing one.
 */
public final class DefaultValueReader {
    /**
     * Built with default builder settings and used only as range limits: DINT_TYPE bounds resolved
     * enum values, and UINT_TYPE bounds numbers that are read where a char is expected.
     */
    private static final DIntType DINT_TYPE = new DIntType.Builder().build();
    private static final UIntType UINT_TYPE = new UIntType.Builder().build();

    private static final Logger LOG = Logger.getLogger(DefaultValueReader.class.getName());

    /**
     * Source of symbols; it is created once in the constructor and read forward only, through
     * readNext.
     */
    private Scanner m_s;
    /**
     * One-symbol lookahead. It is null until the first peek, and once it holds a symbol of type 8
     * it keeps that symbol, so every later peek sees the end again.
     */
    private Symbol m_symbol;
    /**
     * Static and shared by all readers, so a result computed once for a type and input pair is
     * returned by later calls for the same pair without parsing.
     */
    private static DefaultValueCache ms_cache = DefaultValueCache.getInstance();
    /**
     * Needed by readArray to build the component default; it may be null when no array is parsed.
     */
    private final DefaultValueBuilder m_defValBuilder;

    /**
     * Converts the given parameter to a default value conform to the given type. Doing this for
     * Arrays requires to resolve nested types, which requires a <code>defValBuilder</code>.
     *
     * @param defValBuilder
     *            DefaultValueBuilder instance required for nested Arrays, optional if no nested
     *            Arrays are used. Otherwise <code>null</code>.
     * @param input
     *            the data value which will be parsed
     * @param type
     *            the type to parse
     * @return a default value conform to the type
     * @throws ParseException
     *             if converting failed (check detail exception)
     */
    public static String convertDefaultValue(DefaultValueBuilder defValBuilder, String input, ITypeElement type) throws ParseException {
        // The cache is consulted before parsing. A failed parse throws before addDefaultToCache,
        // so only successful conversions are stored.
        String l_cachedDefault = ms_cache.getCachedDefault(type, input);
        if (l_cachedDefault != null) {
            return l_cachedDefault;
        }
        // readAnyType dispatches on whether the type is an array, a basic type or a struct, so
        // this overload accepts any of them.
        String l_output = new DefaultValueReader(defValBuilder, new StringReader(input)).readAnyType(type);
        ms_cache.addDefaultToCache(type, input, l_output);
        return l_output;
    }

    /**
     * Converts the given String to a default value conform to the given Arraytype.
     *
     * @param defValBuilder
     *            DefaultValueBuilder instance required for nested Arrays, optional if no nested
     *            Arrays are used. Otherwise <code>null</code>.
     * @param input
     *            the data string to be parsed
     * @param type
     *            Type to parse from
     * @return the converted value
     * @throws ParseException
     *             if converting failed (check detail exception)
     */
    public static String convertDefaultValue(DefaultValueBuilder defValBuilder, String input, IArrayType type) throws ParseException {
        // Same cache-then-parse pattern, but parsing starts directly at readArray, so
        // defValBuilder must be non-null because readArray calls it for the component default.
        String l_cachedDefault = ms_cache.getCachedDefault(type, input);
        if (l_cachedDefault != null) {
            return l_cachedDefault;
        }
        String l_output = new DefaultValueReader(defValBuilder, new StringReader(input)).readArray(type);
        ms_cache.addDefaultToCache(type, input, l_output);
        return l_output;
    }

    /**
     * Converts the given String to a default value conform to the given Structtype.
     *
     * @param defValBuilder
     *            DefaultValueBuilder instance required for nested Arrays, optional if no nested
     *            Arrays are used. Otherwise <code>null</code>.
     * @param input
     *            the data string to be parsed
     * @param type
     *            Type to parse from
     * @return the converted value
     * @throws ParseException
     *             if converting failed (check detail exception)
     */
    public static String convertDefaultValue(DefaultValueBuilder defValBuilder, String input, IStructType type) throws ParseException {
        // Parsing starts at readStruct; a builder is needed only if some element, at any depth, is
        // an array.
        String l_cachedDefault = ms_cache.getCachedDefault(type, input);
        if (l_cachedDefault != null) {
            return l_cachedDefault;
        }
        String l_output = new DefaultValueReader(defValBuilder, new StringReader(input)).readStruct(type);
        ms_cache.addDefaultToCache(type, input, l_output);
        return l_output;
    }

    /**
     * Converts the given String to a default value conform to the given BasicType.
     *
     * @param input
     *            the data string to be parsed
     * @param type
     *            Type to parse from
     * @return the converted value
     * @throws ParseException
     *             if converting failed (check detail exception)
     */
    public static String convertDefaultValue(String input, IBasicTypeElement type) throws ParseException {
        String l_cachedDefault = ms_cache.getCachedDefault(type, input);
        if (l_cachedDefault != null) {
            return l_cachedDefault;
        }
        // No builder is passed, which works because readBasicType never reaches readArray.
        String l_output = new DefaultValueReader(null, new StringReader(input)).readBasicType(type);
        ms_cache.addDefaultToCache(type, input, l_output);
        return l_output;
    }

    /**
     * Parses a number for the given numeric type, range-checked by readNumberType, with the same
     * caching as the other overloads.
     */
    public static String convertDefaultValue(String input, INumberType type) throws ParseException {
        String l_cachedDefault = ms_cache.getCachedDefault(type, input);
        if (l_cachedDefault != null) {
            return l_cachedDefault;
        }
        String l_output = new DefaultValueReader(null, new StringReader(input)).readNumberType(type);
        ms_cache.addDefaultToCache(type, input, l_output);
        return l_output;
    }

    /**
     * Parses a single bitset element: boolean, enum and numeric elements are handled by
     * readXByteElement, and any other element gives an empty string.
     */
    public static String convertDefaultValue(String input, IXByteElement type) throws ParseException {
        String l_cachedDefault = ms_cache.getCachedDefault(type, input);
        if (l_cachedDefault != null) {
            return l_cachedDefault;
        }
        String l_output = new DefaultValueReader(null, new StringReader(input)).readXByteElement(type);
        ms_cache.addDefaultToCache(type, input, l_output);
        return l_output;
    }

    /**
     * Both constructors only wrap the source in a Scanner; no symbol is read until the first peek.
     */
    public DefaultValueReader(DefaultValueBuilder defValBuilder, InputStream inputStream) {
        m_defValBuilder = defValBuilder;
        m_s = new Scanner(inputStream);
    }

    public DefaultValueReader(DefaultValueBuilder defValBuilder, Reader reader) {
        m_defValBuilder = defValBuilder;
        m_s = new Scanner(reader);
    }

    /**
     * Rejects the value when TypeUtils.compare places it below getMinValue or above getMaxValue,
     * and values equal to a bound pass. For example, with a range of [0..255], 255 passes and 256
     * yields "The value 256 is not within the allowed range of [0..255]."
     */
    void checkTypeRange(INumberType type, Number value) throws ParseException {
        // Check min
        boolean l_isBelowMinimum = TypeUtils.compare(type.getMinValue(), value) > 0;

        // Check max
        boolean l_isAboveMaximum = TypeUtils.compare(type.getMaxValue(), value) < 0;

        if (!l_isBelowMinimum && !l_isAboveMaximum) {
            return;
        }

        String l_msg = String.format("The value %s is not within the allowed range of [%s..%s].", value,
                        type.getMinValue(), type.getMaxValue());
        throw new ParseException(l_msg);
    }

    /**
     * Consumes the lookahead only if its type matches. Otherwise the symbol stays in place, and
     * the error message reports it.
     */
    private Symbol readSymbol(int symbolType) throws ParseException {
        Symbol l_symbolToRead = peek();
        if (l_symbolToRead.getType() == symbolType) {
            readNext();
            return l_symbolToRead;
        }
        throw createUnexpectedSymbolError(null, symbolType);
    }

    /**
     * Loads the first symbol lazily, so the input is only touched once a parse method asks for a
     * symbol.
     */
    private Symbol peek() throws ParseException {
        if (m_symbol == null) {
            readNext();
        }
        return m_symbol;
    }

    private void readNext() throws ParseException {
        // symbol type 8 ends the input; nothing is read after it
        if (m_symbol == null || m_symbol.getType() != 8) {
            // Scanner IO failures are logged and rethrown as ParseException, so callers handle a
            // single exception type.
            try {
                m_symbol = m_s.nextSymbol();
            } catch (IOException e) {
                String l_msg = "Error reading the next symbol.";
                LOG.log(Level.SEVERE, l_msg, e);
                throw new ParseException(l_msg, e);
            }
        }
    }

    private char readChar() throws ParseException {
        Character l_retVal = null;

        // Accepts a number symbol or a char symbol. A number goes through readLong and is checked
        // against UINT_TYPE before the cast to char. Any other symbol, including the end, throws.
        switch (peek().getType()) {
            case 3: {
                long l_lVal = readLong();
                checkTypeRange(UINT_TYPE, l_lVal);
                l_retVal = new Character((char) l_lVal);
                break;
            }
            case 5:
                Character l_cVal = (Character) readSymbol(5).getValue();
                if (l_cVal != null) {
                    l_retVal = l_cVal;
                }
                break;
            default:
                throw createUnexpectedSymbolError("char", 5, 3);
        }

        checkRetVal(l_retVal, "char");
        return l_retVal.charValue();
    }

    /**
     * Output form is '{', then the builder's component default in square brackets, then the parsed
     * elements separated by commas, then '}'. For example, a flexible array of length 2 with
     * values 5 and 6 and component default 0 gives "{[0],5,6}", and length 0 gives "{[0]}".
     */
    private String readArray(IArrayType type) throws ParseException {
        ITypeElement l_componentType = type.getChildType();
        boolean l_isFlexArray = !type.isFixedLength();

        // For fixed arrays the maximum length is the exact number of elements that must be given.
        int l_maxLength = type.getMaxLength();

        int l_length = l_maxLength;
        StringBuffer l_retVal = new StringBuffer();

        // flexible arrays are given as '{' length '{' values '}' '}'
        if (l_isFlexArray) {
            readSymbol(0);
            long l_lVal = readLong();
            // The given length must lie in [0..maxLength]. A negative or larger value throws
            // before any element is read.
            checkLength(l_lVal, 0, l_maxLength);
            l_length = (int) l_lVal;
        }

        readSymbol(0);
        l_retVal.append('{');

        // Requires a non-null m_defValBuilder. The component default is built even when the array
        // has no elements.
        String l_componentDefVal = m_defValBuilder.buildDefValImpl(l_componentType);
        l_retVal.append('[').append(l_componentDefVal).append("]");
        if (l_length > 0) {
            l_retVal.append(',');
        }

        // Each element is parsed recursively with readAnyType, so nested arrays and structs
        // consume their own braces.
        for (int i = 0; i < l_length; i++) {
            String l_arrayValue = readAnyType(l_componentType);
            l_retVal.append(l_arrayValue);
            if (i + 1 < l_length) {
                l_retVal.append(',');
            }
        }
        // The closing brace must follow exactly l_length elements; a surplus value causes an
        // unexpected-symbol error here.
        readSymbol(1);
        l_retVal.append('}');

        // The flexible form also needs its outer closing brace.
        if (l_isFlexArray) {
            readSymbol(1);
        }

        return l_retVal.toString();
    }

    /**
     * The instanceof checks run in order and the first match wins, so a type implementing more
     * than one of these interfaces is read by the earlier branch.
     */
    private String readBasicType(IBasicTypeElement type) throws ParseException {
        if (type instanceof IStringType) {
            return readString((IStringType) type);
        }
        if (type instanceof IBoolType) {
            return String.valueOf(readBoolean());
        }
        if (type instanceof INumberType) {
            return readNumberType((INumberType) type);
        }
        if (type instanceof IEnumType) {
            return readEnumType((IEnumType) type);
        }

        // bitset and container types
        if (type instanceof IAbstractXByteType) {
            return readXByteType(type);
        }
        if (type instanceof IXContType) {
            return readXByteType(type);
        }
        throw new ParseException("Unknown BasicType " + type);
    }

    /**
     * Elements are read recursively in the order getElements returns them. The result is '{', then
     * the values joined by commas, then '}'; a struct with no elements gives "{}".
     */
    private String readStruct(IStructType type) throws ParseException {
        StringBuffer l_retVal = new StringBuffer();

        readSymbol(0);
        l_retVal.append('{');

        List<ITypeElement> l_elements = type.getElements();

        for (ITypeElement l_elem : l_elements) {
            // The buffer already holds '{', so a length above one means a value was written and a
            // separator is needed.
            if (l_retVal.length() > 1) {
                l_retVal.append(',');
            }
            String l_elemValue = readAnyType(l_elem);
            l_retVal.append(l_elemValue);
        }

        readSymbol(1);

        l_retVal.append('}');

        return l_retVal.toString();
    }

    private String readAnyType(ITypeElement type) throws ParseException {
        if (type.isArray()) {
            return readArray(type.toArray());
        }
        if (type.isBasicType()) {
            return readBasicType(type.toBasicType().getType());
        }
        if (type.isStruct()) {
            return readStruct(type.toStruct());
        } else {
            throw new ParseException("The given Type is no ComplexType.");
        }
    }

    /**
     * Flexible strings are given as '{' length value '}', and fixed strings give the value alone.
     * The value may be a string symbol or a byte array in braces.
     */
    private String readString(IStringType type) throws ParseException {
        boolean l_isFlexString = !type.hasFixedLength();
        int l_maxLength = type.getMaxLength();
        int l_length = l_maxLength;
        String l_retVal = null;

        if (l_isFlexString) {
            readSymbol(0);
            long l_lVal = readLong();
            // Same bound as for arrays: a length from 0 to getMaxLength.
            checkLength(l_lVal, 0, l_maxLength);
            l_length = (int) l_lVal;
        }

        switch (peek().getType()) {
            case 7: {
                // A string symbol is taken as-is. The declared flexible length is not compared
                // with it; only the maximum-length check below applies.
                l_retVal = (String) readSymbol(7).getValue();
                break;
            }
            case 0: {
                byte l_bytes[] = readByteArray();
                // In the flexible case the first l_length bytes form the string, extra bytes are
                // dropped, and too few bytes throw. For example, length 3 with four bytes keeps
                // the first three.
                if (l_isFlexString) {
                    if (l_bytes.length < l_length) {
                        throw new ParseException(String.format("String length is %d but only %d bytes are given",
                                        l_length, l_bytes.length));
                    }
                    l_retVal = new String(l_bytes, 0, l_length);
                } else {
                    // In the fixed case all bytes are decoded with the platform default charset,
                    // and the text is cut at the first NUL character, so zero padding after the
                    // value is dropped.
                    String l_sVal = new String(l_bytes);
                    int l_idx = l_sVal.indexOf(0);
                     if (l_idx >= 0) {
                         l_sVal = l_sVal.substring(0, l_idx);
                     }
                    l_retVal = l_sVal;
                }
                break;
            }
            default:
                throw createUnexpectedSymbolError("String", 7, 0);
        }

        // The closing brace of the flexible form is expected only after the value.
        if (l_isFlexString) {
            readSymbol(1);
        }

        checkRetVal(l_retVal, "string");
        // This check applies to both forms, so a fixed string longer than its maximum is rejected
        // too.
        if (l_retVal.length() > type.getMaxLength()) {
            throw new ParseException(String.format("String is too long: should be <= %d but is %d",
                            type.getMaxLength(), l_retVal.length()));
        }

        return StringHelper.wrapString(l_retVal);
    }

    /**
     * Accepts several symbol kinds. A boolean symbol is used directly, and a number or char is
     * true when nonzero. A string or identifier goes through Boolean.valueOf, which gives true
     * only for "true" in any case and false for any other text.
     */
    private boolean readBoolean() throws ParseException {
        Boolean l_retVal = null;
        switch (peek().getType()) {
            case 2:
                l_retVal = (Boolean) readSymbol(2).getValue();
                break;
            case 3: {
                long l_lVal = readLong();
                // For example, 2 gives true and 0 gives false; the conversion is logged at INFO.
                l_retVal = l_lVal != 0;
                LOG.log(Level.INFO, "Converted Long {0} to boolean: {1}", new Object[] {new Long(l_lVal), l_retVal});
                break;
            }
            case 5: {
                char l_cVal = readChar();
                l_retVal = l_cVal != 0;
                LOG.log(Level.INFO, "Converted Char 0x{0} to boolean: {1}", new Object[] {Integer.toHexString(l_cVal), l_retVal});
                break;
            }
            case 7: {
                String l_sVal = (String) readSymbol(7).getValue();
                if (l_sVal != null) {
                    l_retVal = Boolean.valueOf(l_sVal);
                    LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[] {l_sVal, l_retVal});
                }
                break;
            }
            case 6: {
                String l_identVal = (String) readSymbol(6).getValue();
                if (l_identVal != null) {
                    l_retVal = Boolean.valueOf(l_identVal);
                    LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[] {l_identVal, l_retVal});
                }
                break;
            }
            default:
                throw createUnexpectedSymbolError("boolean", 2, 3, 5, 7);
        }

        checkRetVal(l_retVal, "boolean");
        return l_retVal;
    }

    /**
     * ULInt values stay BigInteger throughout, so values beyond the long range are range-checked
     * without being cut to 64 bits.
     */
    private String readNumberType(INumberType type) throws ParseException {
        if (type instanceof IULIntType) {
            BigInteger l_bigIntVal = readBigInt();
            checkTypeRange(type, l_bigIntVal);
            return String.valueOf(l_bigIntVal);
        }
        // For REAL and LREAL read a double instead of a Long.
        if (type instanceof IRealType || type instanceof ILRealType) {
            // REAL and LREAL accept a double, integer or char symbol through readDouble.
            // TypeUtils.convertToType then converts the value to the target type before the range
            // check.
            Number l_number = TypeUtils.convertToType(readDouble(), type);
            checkTypeRange(type, l_number);
            return String.valueOf(l_number);
        }
        // Every other numeric type reads a long, converts it to the type, and range-checks the
        // converted value.
        Number l_number = TypeUtils.convertToType(readLong(), type);
        checkTypeRange(type, l_number);
        return String.valueOf(l_number);
    }

    /**
     * Integer symbols keep only the low 64 bits of their BigInteger value (BigInteger.longValue),
     * so very large literals wrap before any range check. Char symbols give their numeric char
     * value.
     */
    private long readLong() throws ParseException {
        Long l_retVal = null;
        switch (peek().getType()) {
            case 3: {
                l_retVal = ((BigInteger) readSymbol(3).getValue()).longValue();
                break;
            }
            case 5: {
                char c = readChar();
                l_retVal = new Long(c);
                break;
            }
            default:
                // If the scanner reports a zero length for its current match, the unexpected
                // symbol is treated as 0 instead of an error.
                if (m_s.yylength() == 0) {
                    return 0L;
                }
                throw createUnexpectedSymbolError("long", 3, 5);
        }

        checkRetVal(l_retVal, "long");
        return l_retVal.longValue();
    }

    /**
     * Works like readLong but keeps the full BigInteger instead of narrowing to a long.
     */
    BigInteger readBigInt() throws ParseException {
        BigInteger l_retVal = null;
        switch (peek().getType()) {
            case 3: {
                l_retVal = (BigInteger) readSymbol(3).getValue();
                break;
            }
            case 5: {
                char c = readChar();
                l_retVal = BigInteger.valueOf(c);
                break;
            }
            default:
                if (m_s.yylength() == 0) {
                    return BigInteger.valueOf(0);
                }
                throw createUnexpectedSymbolError("bigInteger", 3, 5);
        }

        checkRetVal(l_retVal, "bigInteger");
        return l_retVal;
    }

    /**
     * Accepts a double, an integer (narrowed to long first, then widened to double) or a char
     * symbol.
     */
    private double readDouble() throws ParseException {
        Double l_retVal = null;
        switch (peek().getType()) {
            case 4: {
                Double l_dVal = (Double) readSymbol(4).getValue();
                if (l_dVal != null) {
                    l_retVal = l_dVal;
                }
                break;
            }
            case 3: {
                Long l_lVal = ((BigInteger) readSymbol(3).getValue()).longValue();
                if (l_lVal != null) {
                    l_retVal = new Double(l_lVal);
                }
                break;
            }
            case 5: {
                Character l_cVal = (Character) readSymbol(5).getValue();
                if (l_cVal != null) {
                    l_retVal = new Double(l_cVal);
                }
                break;
            }
            default:
                throw createUnexpectedSymbolError("double", 4, 3, 5);
        }

        checkRetVal(l_retVal, "double");
        return l_retVal;
    }

    /**
     * Enums can be given as String, as number, as char, or as Identifier. When given by name they
     * must be part of the given type's Enumchoices.
     */
    private String readEnumType(IEnumType type) throws ParseException {
        // The resolved value must match a declared choice. An unknown name or number leaves it
        // null, and the check below throws.
        Integer l_preAlloc = null;

        switch (peek().getType()) {
            case 7: {
                String l_sVal = (String) readSymbol(7).getValue();
                if (l_sVal != null) {
                    // Names given as a string or identifier symbol are matched case-insensitively
                    // by resolveChoiceByName.
                    l_preAlloc = resolveChoiceByName(type, l_sVal);
                }
                break;
            }

            case 3: {
                long l_lVal = readLong();
                // Numbers must equal a declared choice value exactly. For example, with choices 1
                // and 4, the number 4 resolves and 2 throws.
                l_preAlloc = resolveChoiceByPreAllocation(type, l_lVal);
                break;
            }
            case 5: {
                char l_cVal = readChar();
                l_preAlloc = resolveChoiceByPreAllocation(type, l_cVal);
                break;
            }
            case 6: {
                String l_idVal = (String) readSymbol(6).getValue();
                if (l_idVal != null) {
                    l_preAlloc = resolveChoiceByName(type, l_idVal);
                }
                break;
            }
            default:
                throw createUnexpectedSymbolError("enum", 3, 5, 7, 6);
        }

        if (l_preAlloc == null) {
            throw new ParseException("PreAllocation must not be null! EnumType: " + type);
        }

        // Resolved values are finally checked against the DINT_TYPE range.
        checkTypeRange(DINT_TYPE, l_preAlloc);
        checkRetVal(l_preAlloc, "enum");
        return String.valueOf(l_preAlloc);
    }

    /**
     * Returns the value of the first choice equal to lVal, or null when none matches.
     */
    private Integer resolveChoiceByPreAllocation(IEnumType type, long lVal) {
        for (IChoiceType c : type.getChoices()) {
            if (c.getValue() == lVal)
                return c.getValue();
        }
        return null;
    }

    /**
     * Returns the value of the first choice whose name equals the given text ignoring case, or
     * null.
     */
    private Integer resolveChoiceByName(IEnumType type, String choice) {
        for (IChoiceType c : type.getChoices()) {
            if (choice.equalsIgnoreCase(c.getName()))
                return c.getValue();
        }
        return null;
    }

    /**
     * This method is used for all bitsets (XByte, Word, LWord...) and containers. Single-byte
     * bitsets may also be given as a number.
     *
     * @param type
     *            Either a IAbstractXByteType or a IXContType
     */
    private String readXByteType(Object type) throws ParseException {
        // Expected byte count, taken from the type kind; the given bytes must match it exactly.
        int l_bitsetSize = getBitsetSize(type);
        byte[] bs = null;
        switch (peek().getType()) {
            // A brace-enclosed list of bytes, where each item is read by readChar and stored as
            // its low eight bits.
            case 0:
                bs = readByteArray();
                break;
            case 3:
                // A plain number is allowed only for one-byte types. readChar checks it against
                // UINT_TYPE, and the byte cast keeps its low eight bits.
                if (l_bitsetSize == 1) {
                    bs = new byte[] {(byte) readChar()};
                } else {
                    String l_msg = "Bitsets longer than one byte must be initialized with a byte-array.";
                    LOG.log(Level.SEVERE, l_msg);
                    throw new ParseException(l_msg);
                }
                break;
            // For a type that is neither IXContType nor IAbstractXByteType, nothing is thrown
            // here; bs stays null, and the size check below reports a size of 0.
            default:
                if (type instanceof IXContType) {
                    throw createUnexpectedSymbolError("XCont", 0, 3);
                } else if (type instanceof IAbstractXByteType) {
                    throw createUnexpectedSymbolError("XByte", 0, 3);
                }
        }

        // Decoding starts at offset 0 and reads one value per element in declaration order, using
        // each element's width for enum and integer fields. The values are listed in braces; for
        // example, a bool, an enum and a signed field might give "{true,3,-1}".
        if (bs != null && bs.length == l_bitsetSize) {
            EnhancedXByteArrayInputStream l_stream = null;
            StringBuffer l_result = new StringBuffer();
            try {
                l_stream = new EnhancedXByteArrayInputStream();
                l_stream.replaceBuffer(bs, 0);

                l_result.append('{');
                List<IXByteElement> l_elements = Collections.emptyList();
                if (type instanceof IXContType) {
                    l_elements = ((IXContType) type).getElements();
                } else if (type instanceof IAbstractXByteType) {
                    l_elements = ((IAbstractXByteType) type).getElements();
                }

                for (IXByteElement l_ixByteElement : l_elements) {
                    if (l_result.length() > 1) {
                        l_result.append(',');
                    }

                    if (l_ixByteElement instanceof IBoolXType) {
                        boolean l_boolVal = l_stream.readBool();
                        l_result.append(String.valueOf(l_boolVal));
                    } else if (l_ixByteElement instanceof IEnumXType) {
                        long l_enumVal = l_stream.readUnsigned(l_ixByteElement.getWidth());
                        l_result.append(String.valueOf(l_enumVal));
                    } else if (l_ixByteElement instanceof IIntXType) {
                        long l_signedVal = l_stream.readSigned(l_ixByteElement.getWidth());
                        l_result.append(String.valueOf(l_signedVal));
                    } else if (l_ixByteElement instanceof IUIntXType) {
                        long l_unsignedVal = l_stream.readUnsigned(l_ixByteElement.getWidth());
                        l_result.append(String.valueOf(l_unsignedVal));
                    }
                }
                l_result.append('}');
            } finally {
                if (l_stream != null) {
                    try {
                        l_stream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
            return l_result.toString();
        } else {
            // Reached for a wrong byte count or for missing bytes; a null bs is reported as size
            // 0.
            int l_bsLength = bs == null ? 0 : bs.length;
            String l_msg = MessageFormat.format("The bitset size is {0} but should be {1}.", new Integer(
                            l_bsLength), new Integer(l_bitsetSize));
            LOG.log(Level.SEVERE, l_msg);
            throw new ParseException(l_msg);
        }
    }

    /**
     * Returns the size in bytes of the given bitset or container type.
     */
    private int getBitsetSize(Object type) throws ParseException {
        // The named bitset and container kinds have fixed sizes. For XByte types the element
        // widths are summed and rounded up to whole bytes.
        if (type instanceof IByteType) {
            return 1;
        }
        if (type instanceof IWordType) {
            return 2;
        }
        if (type instanceof IDWordType) {
            return 4;
        }
        if (type instanceof ILWordType) {
            return 8;
        }
        if (type instanceof IXByteType) {
            int l_result = 0;
            List<IXByteElement> l_elements = ((IXByteType) type).getElements();
            for (IXByteElement l_elem : l_elements) {
                l_result += l_elem.getWidth();
            }
            // For example, widths 3, 5 and 2 sum to 10 bits, and (10 + 7) / 8 gives 2 bytes.
            return (l_result + 7) / 8;
        }
        if (type instanceof ISContType) {
            return 1;
        }
        if (type instanceof IContType) {
            return 2;
        }
        if (type instanceof IDContType) {
            return 4;
        }
        if (type instanceof ILContType) {
            return 8;
        }

        String l_msg = MessageFormat.format("Invalid Bitset type {0}.", type);
        LOG.log(Level.SEVERE, l_msg);
        throw new ParseException(l_msg);
    }

    /**
     * Boolean and enum elements reuse the full readers. Numeric elements return the long as read,
     * without a range check against their width.
     */
    private String readXByteElement(IXByteElement type) throws ParseException {
        String l_result = "";
        if (type instanceof IBoolXType) {
            return String.valueOf(readBoolean());

        } else if (type instanceof IEnumXType) {
            // Enum elements are resolved against their choices through readEnumType, so names and
            // numbers are accepted as for enum types.
            return readEnumType((IEnumType) type);

        } else if (type instanceof INumberType) {
            return String.valueOf(readLong());
        }

        return l_result;
    }

    /**
     * Reads '{' items '}', where each item goes through readChar, so numbers and chars may be
     * mixed. If the input ends before the closing brace, readChar meets the end symbol and throws,
     * which stops the loop.
     */
    private byte[] readByteArray() throws ParseException {
        byte l_retVal[] = null;
        readSymbol(0);

        ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
        while (peek().getType() != 1) {
            // ByteArrayOutputStream.write stores only the low eight bits of the char.
            l_bytes.write((byte) readChar());
        }
        l_retVal = l_bytes.toByteArray();
        readSymbol(1);

        checkRetVal(l_retVal, "bytearray");
        return l_retVal;
    }

    /**
     * Accepts 0 to maxValue inclusive; the lower bound tested is zero, and minValue appears only
     * in the message. For example, with maxValue 10, the value 10 passes while 11 and -1 throw.
     */
    private void checkLength(long value, long minValue, long maxValue) throws ParseException {
        if (value >= 0 && value <= maxValue) {
            return; // VALID
        }
        String l_msg = MessageFormat.format(
                        "String/Array Length {0} is not within the allowed range of [{1}..{2}].",
                        new Long(value), new Long(minValue), new Long(maxValue));
        LOG.log(Level.SEVERE, l_msg);
        throw new ParseException(l_msg);
    }

    /**
     * Turns a null parsed value into a logged ParseException that names the expected type.
     */
    private void checkRetVal(Object retVal, String expectedType) throws ParseException {
        if (retVal == null) {
            String l_msg = MessageFormat.format("Could not convert the parsed value to {0}.",
                            expectedType);
            LOG.log(Level.SEVERE, l_msg);
            throw new ParseException(l_msg);

        }
    }

    /**
     * Builds the exception but does not throw it, so callers write "throw
     * createUnexpectedSymbolError(...)". peek does not consume, so the reported symbol is the one
     * still in the lookahead, and the expected types are named through Symbol.getSymbolName.
     */
    private ParseException createUnexpectedSymbolError(String parserTarget, int ... expectedSymbols) throws ParseException {
        StringBuilder l_expectedSymbols = new StringBuilder();
        l_expectedSymbols.append('[');
        for (int i = 0; i < expectedSymbols.length; i++) {
            l_expectedSymbols.append(Symbol.getSymbolName(expectedSymbols[i]));
            if (i + 1 < expectedSymbols.length) {
                l_expectedSymbols.append(',');
            }
        }
        l_expectedSymbols.append(']');
        String l_msg;
        if (parserTarget != null) {
            // The target is the third argument, so it fills {2} even though it appears first in
            // the text.
            l_msg = MessageFormat.format("Error while parsing {2}: Expected symbols: {0}, but got [{1}]",
                            l_expectedSymbols, peek(), parserTarget);
        } else {
            l_msg = MessageFormat.format("Expected symbols: {0}, but got [{1}]", l_expectedSymbols, peek());

        }
        return new ParseException(l_msg);
    }
}
