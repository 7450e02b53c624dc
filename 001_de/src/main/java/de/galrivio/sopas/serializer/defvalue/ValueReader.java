/*
 * Parses textual default values into numbers, strings, booleans and enum choices by pulling
 * symbols from a Scanner over the input string. The static parse methods first consult the shared
 * ValueReaderCache, keyed by the input and, where given, its type. Only on a miss do they build a
 * fresh ValueReader, call one read method and store the result. Each reader keeps a single
 * look-ahead symbol: peek fills it on demand, readSymbol consumes it only when its type matches,
 * and the typed read methods choose a branch by the peeked symbol type. Range, length and
 * null-result checks, and mismatched symbols, all surface as ParseException.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ValueReader {

    private static final Logger LOG = Logger.getLogger(ValueReader.class.getName());
    /**
     * Built with the builder's defaults; readChar checks numeric character codes against this
     * type's range before narrowing them to char.
     */
    private static final UIntType UINT_TYPE = new UIntType.Builder().build();

    /**
     * Shared by every static parse method, so a value parsed once for a given input, and type
     * where one applies, is reused by later calls in the same process.
     */
    private static ValueReaderCache ms_cache = ValueReaderCache.getInstance();

    /**
     * Parse the string data according to the number type.
     * 
     * @param string
     *            the string data of the default value.
     * @param type
     *            the number type that valiates the input and converts it to the
     *            correct type
     * @return a number object representing the data according to the type.
     */
    public static Number parseNumber(String string, INumberType type) throws ParseException {
        // Cache lookup uses the text together with the type; a null result means a miss, so the
        // value is parsed, range-checked by readNumber and then stored.
        Number l_numberFromCache = ms_cache.getNumberFromCache(string, type);
        if (l_numberFromCache != null) {
            return l_numberFromCache;
        } else {
            Number l_number = new ValueReader(string).readNumber(type);
            ms_cache.addNumberToCache(string, type, l_number);
            return l_number;
        }
    }

    /**
     * No type takes part here, so no type range check runs and the cache is keyed by the text
     * alone; a parse that throws leaves nothing cached.
     */
    public static Number parseBigInteger(String string) throws ParseException {
        BigInteger l_bigIntFromCache = ms_cache.getBigIntFromCache(string);
        if (l_bigIntFromCache != null) {
            return l_bigIntFromCache;
        } else {
            BigInteger l_bigInt = new ValueReader(string).readBigInt();
            ms_cache.addBigIntToCache(string, l_bigInt);
            return l_bigInt;
        }
    }

    /**
     * Values outside the signed 64-bit range fail inside readLong before anything is cached; the
     * primitive result is boxed to Long for the cache.
     */
    public static Number parseLong(String string) throws ParseException {
        Long l_longFromCache = ms_cache.getLongFromCache(string);
        if (l_longFromCache != null) {
            return l_longFromCache;
        } else {
            long l_long = new ValueReader(string).readLong();
            ms_cache.addLongToCache(string, l_long);
            return l_long;
        }
    }

    /**
     * Integer, real and character symbols are all accepted and widened to double by readDouble.
     */
    public static Number parseDouble(String string) throws ParseException {
        Double l_doubleFromCache = ms_cache.getDoubleFromCache(string);
        if (l_doubleFromCache != null) {
            return l_doubleFromCache;
        } else {
            double l_double = new ValueReader(string).readDouble();
            ms_cache.addDoubleToCache(string, l_double);
            return l_double;
        }
    }

    /**
     * Parse the string data according to the string type.
     * 
     * @param string
     *            the string data of the default value.
     * @param type
     *            the string type that valiates the input and converts it
     * @return the parsed string value.
     * @throws ParseException
     */
    public static String parseString(String string, IStringType type) throws ParseException {
        // A failed first parse is not cached; the catch block retries once and caches the retried
        // result under the original text, so later lookups of that text skip both attempts.
        try {
            String l_stringFromCache = ms_cache.getStringFromCache(string, type);
            if (l_stringFromCache != null) {
                return l_stringFromCache;
            } else {
                String l_string = new ValueReader(string).readString(type);
                ms_cache.addStringToCache(string, type, l_string);
                return l_string;
            }

        } catch (ParseException e) {
            // Fall back: wrap the raw input and, for flexible strings,
            // prepend its length before parsing again.
            String l_classicString = StringHelper.wrapString(string);
            // Flexible strings expect a leading length, so the length comes from the raw text:
            // input abc, of length 3, is formatted as {3,W}, where W is the wrapped text.
            if (!type.hasFixedLength()) {
                l_classicString = String.format("{%d,%s}", string.length(), l_classicString);
            }
            // A ParseException from this second attempt is not caught and propagates to the
            // caller.
            String l_string = new ValueReader(l_classicString).readString(type);
            ms_cache.addStringToCache(string, type, l_string);
            return l_string;
        }
    }

    /**
     * Parse the default value to a choice. Either the name of the choice or its
     * value can be used.
     * @throws ParseException
     */
    public static IChoiceType parseChoice(String string, IEnumType type) throws ParseException {
        IChoiceType l_choiceFromCache = ms_cache.getChoiceFromCache(string, type);
        if (l_choiceFromCache != null) {
            return l_choiceFromCache;
        } else {
            // readChoice returns null when a number or name matches no choice, which triggers one
            // retry with the text in double quotes; an unexpected-symbol exception is not retried.
            IChoiceType l_choice = new ValueReader(string).readChoice(type);
            if (l_choice == null) {
                String l_quotedString = String.format("\"%s\"", string);
                l_choice = new ValueReader(l_quotedString).readChoice(type);
            }
            // If the quoted retry also finds nothing, this throws, so a null choice is never
            // cached or returned.
            checkRetVal(l_choice, "enum");
            ms_cache.addChoiceToCache(string, type, l_choice);
            return l_choice;
        }
    }

    private Scanner m_s;
    /**
     * Holds the one-symbol look-ahead; it stays null until the first peek or readSymbol call.
     */
    private Symbol m_symbol;

    /**
     * Creates a reader for the given input string.
     */
    public ValueReader(String input) {
        m_s = new Scanner(new StringReader(input));
    }

    /**
     * Delegates the range test to TypeUtils.isValid and reports the type's min and max in the
     * message.
     */
    private void checkTypeRange(INumberType type, Number value) throws ParseException {
        if (!TypeUtils.isValid(value, type)) {
            String l_msg = String.format("The value %s is not within the allowed range of [%s..%s].", value, type.getMinValue(), type.getMaxValue());
            throw new ParseException(l_msg);
        }
    }

    /**
     * Returns the symbol it consumed. On a type mismatch nothing is consumed, and the look-ahead
     * stays in place for the error message.
     */
    public Symbol readSymbol(int symbolType) throws ParseException {
        Symbol l_symbolToRead = peek();
        if (l_symbolToRead.getType() == symbolType) {
            readNext();
        } else {
            throw createUnexpectedSymbolError(null, symbolType);
        }
        return l_symbolToRead;
    }

    /**
     * Loads the first symbol lazily; after that it never advances, so repeated peeks return the
     * same symbol.
     */
    public Symbol peek() throws ParseException {
        if (m_symbol == null) {
            readNext();
        }
        return m_symbol;
    }

    /**
     * Replaces the look-ahead with the scanner's next symbol. Once the look-ahead has type 8,
     * further calls leave it in place, so peek keeps returning that symbol.
     */
    private void readNext() throws ParseException {
        // don't read next symbol if we are now in EOF
        if ((m_symbol == null) || (m_symbol.getType() != 8)) {
            try {
                m_symbol = m_s.nextSymbol();
            } catch (IOException e) {
                String l_msg = "Error reading the next symbol.";
                LOG.log(Level.SEVERE, l_msg, e);
                throw new ParseException(l_msg, e);
            }
        }
    }

    /**
     * Flexible strings take the form symbol 0, a length, the content, then symbol 1; fixed-length
     * strings consist of the content alone.
     */
    public String readString(IStringType type) throws ParseException {
        boolean l_isFlexString = !type.hasFixedLength();
        int l_maxLength = type.getMaxLength();
        int l_length = l_maxLength;
        String l_retVal = null;

        if (l_isFlexString) {
            readSymbol(0);
            long l_lVal = readLong();
            // The declared length must lie between 0 and the type's max length; with a max of 10,
            // a declared length of 12 throws.
            checkLength(l_lVal, 0, l_maxLength);
            l_length = (int) l_lVal;
        }

        switch (peek().getType()) {
        case 0: {
            byte[] l_bytes = readByteArray();
            if (l_isFlexString) {
                // The byte content must hold at least the declared length, and only that many
                // bytes form the string: length 2 with bytes a, b, c gives ab.
                checkLength(l_length, 0, l_bytes.length);
                l_retVal = new String(l_bytes, 0, l_length);
            } else {
                // Fixed-length content is cut at the first zero char, so bytes a, b, 0, 0 give ab.
                String l_sVal = new String(l_bytes);
                int l_idx = l_sVal.indexOf(0);
                if (l_idx >= 0) {
                    l_sVal = l_sVal.substring(0, l_idx);
                }
                l_retVal = l_sVal;
            }
            break;
        }
        case 7: {
            l_retVal = (String) readSymbol(7).getValue();
            break;
        }
        default:
            throw createUnexpectedSymbolError("String", 7, 0);
        }

        if (l_isFlexString) {
            // The closing symbol is required only in the flexible form.
            readSymbol(1);
        }

        checkRetVal(l_retVal, "string");
        return l_retVal;
    }

    /**
     * A boolean symbol is taken directly. A char or integer counts as true when nonzero. A string
     * or identifier goes through Boolean.valueOf, which gives true only for "true" in any letter
     * case and false for every other text.
     */
    public boolean readBoolean(IBoolType type) throws ParseException {
        Boolean l_retVal = null;
        switch (peek().getType()) {
        case 2:
            l_retVal = (Boolean) readSymbol(2).getValue();
            break;
        case 5: {
            char l_cVal = readChar();
            // Code 0 gives false and any other code gives true; for example, 5 gives true.
            l_retVal = l_cVal != 0;
            LOG.log(Level.INFO, "Converted Char 0x{0} to boolean: {1}", new Object[] { Integer.toHexString(l_cVal), l_retVal });
            break;
        }
        case 3: {
            long l_lVal = readLong();
            l_retVal = l_lVal != 0;
            LOG.log(Level.INFO, "Converted Long {0} to boolean: {1}", new Object[] { new Long(l_lVal), l_retVal });
            break;
        }
        case 7: {
            String l_sVal = (String) readSymbol(7).getValue();
            if (l_sVal != null) {
                l_retVal = Boolean.valueOf(l_sVal);
                LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[] { l_sVal, l_retVal });
            }
            break;
        }
        case 6: {
            String l_identVal = (String) readSymbol(6).getValue();
            if (l_identVal != null) {
                l_retVal = Boolean.valueOf(l_identVal);
                LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[] { l_identVal, l_retVal });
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
     * The type decides which reader runs. Unsigned long types keep the full BigInteger. Real types
     * read a double and convert it before the range check. All other types read a long, check it,
     * and only then convert it.
     */
    public Number readNumber(INumberType type) throws ParseException {
        Number l_number = null;
        if (type instanceof IULIntType) {
            BigInteger l_bigIntVal = readBigInt();
            checkTypeRange(type, l_bigIntVal);
            l_number = l_bigIntVal;
        } else if (type instanceof IRealType || type instanceof ILRealType) {
            l_number = TypeUtils.convertToType(readDouble(), type);
            checkTypeRange(type, l_number);
        } else {
            long l_longValue = readLong();
            checkTypeRange(type, l_longValue);
            l_number = TypeUtils.convertToType(l_longValue, type);
        }
        return l_number;
    }

    /**
     * An integer symbol must fit UINT_TYPE's range before the cast to char, which keeps only its
     * low 16 bits.
     */
    private char readChar() throws ParseException {
        Character l_retVal = null;
        switch (peek().getType()) {
        case 3: {
            long l_lVal = readLong();
            checkTypeRange(UINT_TYPE, l_lVal);
            l_retVal = new Character((char) l_lVal);
            break;
        }
        case 5: {
            Character l_cVal = (Character) readSymbol(5).getValue();
            if (l_cVal != null) {
                l_retVal = l_cVal;
            }
            break;
        }
        default:
            throw createUnexpectedSymbolError("char", 5, 3);
        }

        checkRetVal(l_retVal, "char");
        return l_retVal;
    }

    /**
     * A char symbol becomes its numeric code. For any other symbol, zero is returned without
     * consuming anything when the scanner's yylength is zero; otherwise an unexpected-symbol error
     * is built and thrown.
     */
    private BigInteger readBigInt() throws ParseException {
        BigInteger l_retVal = null;
        switch (peek().getType()) {
        case 3:
            l_retVal = (BigInteger) readSymbol(3).getValue();
            break;
        case 5: {
            char c = readChar();
            l_retVal = BigInteger.valueOf(c);
            break;
        }
        default:
            if (m_s.yylength() == 0) {
                // empty input defaults to 0
                return BigInteger.valueOf(0);
            }
            throw createUnexpectedSymbolError("bigInteger", 3, 5);
        }

        checkRetVal(l_retVal, "bigInteger");
        return l_retVal;
    }

    private long readLong() throws ParseException {

        // A ULIntType spanning Long.MIN_VALUE..Long.MAX_VALUE is built on each call to range-check
        // the BigInteger before longValue narrows it, so 9223372036854775808 throws instead of
        // being narrowed.
        ULIntType l_longType = new ULIntType.Builder().minValue(BigInteger.valueOf(Long.MIN_VALUE)).maxValue(BigInteger.valueOf(Long.MAX_VALUE)).build();

        Long l_retVal = null;
        switch (peek().getType()) {
        case 3: {
            BigInteger l_bigIntValue = (BigInteger) readSymbol(3).getValue();
            checkTypeRange(l_longType, l_bigIntValue);
            l_retVal = l_bigIntValue.longValue();
            break;
        }
        case 5: {
            char c = readChar();
            l_retVal = new Long(c);
            break;
        }
        default:
            // As in readBigInt, this early return skips checkRetVal and consumes no symbol.
            if (m_s.yylength() == 0) {
                // empty input defaults to 0
                return 0L;
            }
            throw createUnexpectedSymbolError("long", 3, 5);
        }

        checkRetVal(l_retVal, "long");
        return l_retVal;
    }

    /**
     * Integer symbols pass through longValue before they are widened to double; char symbols
     * become their numeric code.
     */
    private double readDouble() throws ParseException {
        Double l_retVal = null;
        switch (peek().getType()) {
        case 3: {
            Long l_lVal = ((BigInteger) readSymbol(3).getValue()).longValue();
            if (l_lVal != null) {
                l_retVal = new Double(l_lVal);
            }
            break;
        }
        case 4: {
            Double l_dVal = (Double) readSymbol(4).getValue();
            if (l_dVal != null) {
                l_retVal = l_dVal;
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
     * Numbers and chars match a choice by its value, while strings and identifiers match by name.
     * When nothing matches, the method returns null instead of throwing, and the caller decides
     * whether to retry or reject.
     */
    public IChoiceType readChoice(IEnumType type) throws ParseException {
        IChoiceType l_defaultChoice = null;
        switch (peek().getType()) {
        case 3: {
            long l_lVal = readLong();
            l_defaultChoice = resolveChoiceByPreAllocation(type, l_lVal);
            break;
        }
        case 5: {
            char l_cVal = readChar();
            l_defaultChoice = resolveChoiceByPreAllocation(type, l_cVal);
            break;
        }
        case 7: {
            String l_sVal = (String) readSymbol(7).getValue();
            if (l_sVal != null) {
                l_defaultChoice = resolveChoiceByName(type, l_sVal);
            }
            break;
        }
        case 6: {
            String l_idVal = (String) readSymbol(6).getValue();
            if (l_idVal != null) {
                l_defaultChoice = resolveChoiceByName(type, l_idVal);
            }
            break;
        }
        default:
            throw createUnexpectedSymbolError("enum", 3, 5, 7, 6);
        }
        return l_defaultChoice;
    }

    /**
     * Scans the choices in list order, and the first choice whose value equals lVal wins, so a
     * duplicated value resolves to the earlier choice.
     */
    private IChoiceType resolveChoiceByPreAllocation(IEnumType type, long lVal) {
        for (IChoiceType c : type.getChoices()) {
            if (c.getValue() == lVal) {
                return c;
            }
        }
        return null;
    }

    /**
     * Uses equalsIgnoreCase, so RED matches a choice named red; as with values, the first match in
     * list order wins.
     */
    private IChoiceType resolveChoiceByName(IEnumType type, String choice) {
        for (IChoiceType c : type.getChoices()) {
            if (choice.equalsIgnoreCase(c.getName())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Consumes symbol 0, reads char-or-integer elements until symbol 1 is peeked, then consumes
     * symbol 1. Each element is narrowed to a byte, so an element of 300 is stored as 44, its low
     * 8 bits.
     */
    private byte[] readByteArray() throws ParseException {
        byte[] l_retVal = null;
        readSymbol(0);
        ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
        while (peek().getType() != 1) {
            l_bytes.write((byte) readChar());
        }
        l_retVal = l_bytes.toByteArray();
        readSymbol(1);
        checkRetVal(l_retVal, "bytearray");
        return l_retVal;
    }

    /**
     * Only value < 0 and value > maxValue are tested; minValue appears only in the message.
     */
    private void checkLength(long value, long minValue, long maxValue) throws ParseException {
        if ((value < 0) || (value > maxValue)) {
            String l_msg = MessageFormat.format("String/Array Length {0} is not within the allowed range of [{1}..{2}].", value, minValue, maxValue);
            LOG.log(Level.SEVERE, l_msg);
            throw new ParseException(l_msg);
        }
    }

    /**
     * Readers call this last so that a value they could not produce surfaces as an exception
     * naming the expected kind instead of a null result.
     */
    private static void checkRetVal(Object retVal, String expectedType) throws ParseException {
        if (retVal == null) {
            String l_msg = MessageFormat.format("Could not convert the parsed value to {0}.", expectedType);
            LOG.log(Level.SEVERE, l_msg);
            throw new ParseException(l_msg);
        }
    }

    /**
     * Builds the exception without throwing it; callers throw it. The expected types are rendered
     * with Symbol.getSymbolName as a comma-separated list in brackets, and the current look-ahead
     * from peek is shown as the symbol received.
     */
    private ParseException createUnexpectedSymbolError(String parserTarget, int... expectedSymbols) throws ParseException {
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
            // The target fills placeholder {2}, so the first two arguments keep the same positions
            // as in the unqualified message below.
            l_msg = MessageFormat.format("Error while parsing {2}: Expected symbols: {0}, but got [{1}]", l_expectedSymbols, peek(), parserTarget);
        } else {
            l_msg = MessageFormat.format("Expected symbols: {0}, but got [{1}]", l_expectedSymbols, peek());
        }
        return new ParseException(l_msg);
    }
}
