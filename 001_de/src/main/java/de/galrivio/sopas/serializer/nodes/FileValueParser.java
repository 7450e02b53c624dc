package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;

/**
 * This parser should parse Strings like "{"Test1", 42, 54,56, "Test2"}" and parse them to the given IDANode
 * and can also build a String from the given IDANode.
 */
public class FileValueParser {
    /**
     * Growth multiplier for variable-length byte arrays, so appending one value at a time does not
     * resize on every value. parseByteArray trims the array to the exact count at the end.
     */
    static private final int GROW_FACTOR = 2;
    static private final char ESC_CHAR = '\\';
    static private final char QUOTE_CHAR = '\"';

    /**
     * This method parses the src-String and stores the parsed values in the IDANode dst.
     */
    public void parse(String src, IDANode dst)
            throws FileValueParserException {
        // Dispatches on the node kind: scalar, array or struct. Any other kind is an
        // IllegalStateException. DAExceptions from the node setters are rethrown as
        // FileValueParserException with ERROR_CONV_STR_TO_VALUE and the source text.
        if (dst.isBasicType()) {
            // ----------
            // Scalars
            // ----------
            try {
                if (dst.isBoolean()) {
                    // Boolean.parseBoolean never throws. Any text other than "true" (in any case)
                    // becomes false.
                    dst.setBoolean(Boolean.parseBoolean(src));
                } else if (dst.isNumber()) {
                    try {
                        // The boxed class of the current value picks the parser, so the text must
                        // fit that width. For example, "300" for a Byte node throws
                        // NumberFormatException, which is reported as ERROR_CONV_STR_TO_VALUE.
                        Class<? extends Number> l_numberClass = dst.getNumber().getClass();
                        if (l_numberClass.equals(Byte.class))
                            dst.setNumber(DAUtils.convertNumber(Byte.valueOf(src), Byte.class));
                        else if (l_numberClass.equals(Short.class))
                            dst.setNumber(DAUtils.convertNumber(Short.valueOf(src), Short.class));
                        else if (l_numberClass.equals(Integer.class))
                            dst.setNumber(DAUtils.convertNumber(Integer.valueOf(src), Integer.class));
                        else if (l_numberClass.equals(Long.class))
                            dst.setNumber(DAUtils.convertNumber(Long.valueOf(src), Long.class));
                        else if (l_numberClass.equals(Float.class))
                            dst.setNumber(DAUtils.convertNumber(Float.valueOf(src), Float.class));
                        else if (l_numberClass.equals(Double.class))
                            dst.setNumber(DAUtils.convertNumber(Double.valueOf(src), Double.class));
                        else
                            throw new IllegalStateException();
                    } catch (NumberFormatException e) {
                        throw new FileValueParserException(FileValueParserException.ERROR_CONV_STR_TO_VALUE, src);
                    }
                } else if (dst.isChoice()) {
                    // A choice is read as the decimal choice value, the same form build writes. An
                    // unknown value gives ENUM_ILLEGAL_CHOICE.
                    IDAChoice l_newChoice;
                    try {
                        l_newChoice = dst.getChoiceAttributes().getEnum().getChoice(Integer.parseInt(src));
                    } catch (NumberFormatException e) {
                        throw new FileValueParserException(FileValueParserException.ERROR_CONV_STR_TO_VALUE, src);
                    }
                    if (l_newChoice == null)
                        throw new FileValueParserException(FileValueParserException.ENUM_ILLEGAL_CHOICE, src);
                    else
                        dst.setChoice(l_newChoice);
                } else if (dst.isString()) {
                    // Any DAInvalidTypeException here, whether from unwrapping or from setString,
                    // is reported as STRING_TOO_LONG. Other DAExceptions reach the outer catch.
                    try {
                        String l_unwrapped = Tokens.unwrapString(src, dst.getStringAttributes().getCharset());
                        dst.setString(l_unwrapped); // This will check the length
                    } catch (DAInvalidTypeException e) {
                        throw new FileValueParserException(FileValueParserException.STRING_TOO_LONG, src);
                    }
                } else {
                    throw new IllegalStateException();
                }
            } catch (DAException e) {
                throw new FileValueParserException(FileValueParserException.ERROR_CONV_STR_TO_VALUE, src);
            }
        } else if (dst.isArray()) {
            // ----------
            // Array of Byte
            // ----------
            try {
                // Byte arrays are read by their own digit scanner rather than by Tokens.
                if (dst instanceof ArrayOfByteNode) {
                    parseByteArray(src, (ArrayOfByteNode) dst);
                } else {
                    // ----------
                    // General array
                    // ----------
                    Tokens l_tokens = Tokens.parse(src);

                    // Change array length if allowed
                    if (!dst.getArrayAttributes().isFixedLength()) {
                        // We might have to adjust the array length if the file was compressed
                        if (dst.getArrayLength() != l_tokens.getValueCount()) {
                            // Variable-length arrays are resized to the token count first. After
                            // that, checkLength fails only for fixed-length arrays, or when
                            // setArrayLength did not reach the count.
                            dst.setArrayLength(l_tokens.getValueCount());
                        }
                    }
                    checkLength(dst, l_tokens.getValueCount(), src);

                    // and parse the children
                    List<IDANode> l_children = dst.getChildren();
                    // After checkLength the child count equals the token count, so every child
                    // gets exactly one token.
                    for (int i = 0; i < l_children.size(); i++) {
                        // Parse child if its at least part of the source
                        parse(l_tokens.getValueFor(i), l_children.get(i));
                    }
                }
            } catch (DAException e) {
                throw new FileValueParserException(FileValueParserException.ERROR_CONV_STR_TO_VALUE, src);
            }
        } else if (dst.isStruct()) {
            // ----------
            // Struct
            // ----------
            // Tokenize string
            Tokens l_tokens = Tokens.parse(src);
            // Extra tokens beyond the member count are ignored. Too few gives
            // STRUCT_TOO_FEW_MEMBERS with the actual count, then the expected count. For example,
            // 3 tokens for 4 members reports actual 3, expected 4.
            try {
                List<IDANode> l_children = dst.getChildren();
                // Check, that the enough values are available for the struct
                if (l_tokens.getValueCount() < l_children.size()) {
                    throw new FileValueParserException(FileValueParserException.STRUCT_TOO_FEW_MEMBERS, src, new Integer(l_tokens.getValueCount()), new Integer(l_children.size()));
                }
                // Parse children (we don't parse too much at least)
                for (int i = 0; i < l_children.size(); i++) {
                    // Use the i'th value for this child
                    parse(l_tokens.getValueFor(i), l_children.get(i));
                }
            } catch (DAInvalidTypeException e) {
                throw new FileValueParserException(FileValueParserException.ERROR_CONV_STR_TO_VALUE, src);
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Check that the length of the node is the same as the given length.
     *
     * @param expectedLength The length the node should have after parsing
     * @param src            The source string
     * @throws DAInvalidTypeException
     */
    private void checkLength(IDANode node, int expectedLength, String src)
            throws DAInvalidTypeException {
        // expectedLength is the count found in the source and is compared with the node's length.
        // For example, 5 values for a fixed length of 4 gives ARRAY_TOO_LONG with actual 5,
        // expected 4.
        if (expectedLength != node.getArrayLength()) {
            // Length mismatch
            FileValueParserException.Reason l_reason;
            if (expectedLength > node.getArrayLength())
                // Too long
                l_reason = FileValueParserException.ARRAY_TOO_LONG;
            else
                // Too short
                l_reason = FileValueParserException.ARRAY_TOO_SHORT;
            throw new FileValueParserException(l_reason, src, new Integer(expectedLength), new Integer(node.getArrayLength()));
        }
    }

    /**
     * This method parses a byte array string.
     */
    private void parseByteArray(String src, ArrayOfByteNode dst)
            throws DAInvalidValueException, DAInvalidTypeException {
        // Digits accumulate, and '-' marks the current number negative. Any other character ends a
        // number only if the previous character was a digit. A value is stored only when such a
        // character follows it, so input like "{1,-2}" needs its closing '}' for the last value.
        boolean l_fixedLength = dst.getArrayAttributes().isFixedLength();

        // parse the src string
        int l_srcPtr = -1;
        int l_dstIdx = 0;
        byte l_tmpVal = 0;
        boolean l_negative = false;

        while (true) {
            l_srcPtr++;
            if (l_srcPtr >= src.length())
                // End of the string, we are done
                break;

            // Parse the string
            char l_c = src.charAt(l_srcPtr);
            if (isDecimalDigit(l_c)) {
                // We moved a new digit, add its value to the temporary value
                l_tmpVal *= 10;
                // The accumulator is a byte, so arithmetic wraps. For example, "200" is stored as
                // -56.
                l_tmpVal += (l_c - '0');

            } else {
                // No digit
                if (l_c == '-') {
                    // Negative number
                    l_negative = true;
                } else {
                    // Somethings different, probably a separator.
                    // Check if we are in the middle of a number
                    if (l_srcPtr > 0 && isDecimalDigit(src.charAt(l_srcPtr - 1))) {
                        // Last char was a digit, so add this digit to the array
                        if (l_negative) {
                            // Remember its negative
                            l_tmpVal *= -1;
                            // The sign is applied once, when the number ends, then reset for the
                            // next number.
                            l_negative = false;
                        }
                        // Fixed-length arrays are never grown here; their length is checked after
                        // the loop.
                        if (!l_fixedLength)
                            ensureCapacity(dst, l_dstIdx + 1);
                        dst.setValueAt(l_dstIdx, l_tmpVal);
                        // For variable-length arrays this keeps the reported length exact, undoing
                        // the extra capacity added by ensureCapacity.
                        l_dstIdx++;
                        // Start with next number
                        l_tmpVal = 0;
                    }
                }
            }
        }

        // Check, that the length is OK
        if (l_fixedLength)
            checkLength(dst, l_dstIdx, src);
        else
            // Make it as long as we need.
            dst.setArrayLength(l_dstIdx);
    }

    /**
     * Ensure that the array has at least the given length.
     *
     * @param node         array node
     * @param requiredLen  required length
     * @throws DAInvalidTypeException
     * @throws DAInvalidValueException
     */
    private static void ensureCapacity(IDANode node, int requiredLen) throws DAInvalidTypeException, DAInvalidValueException {
        if (node.getArrayLength() < requiredLen) {
            // We have to increase the array size
            int l_newLen = Math.min(node.getArrayAttributes().getMaxLength(), GROW_FACTOR * requiredLen);
            node.setArrayLength(l_newLen);
        }
    }

    private static boolean isDecimalDigit(char c) {
        if (c >= '0' && c <= '9')
            return true;
        else
            return false;
    }


    /**
     * Build a serialized string from the given IDANode
     */
    public void build(IDANode src, StringBuilder dst) {
        // Arrays and structs are written as "{a,b,c}", recursively, and an empty container as
        // "{}". This is the form parse reads back.
        if (!src.isBasicType()) {
            // ----------
            // Array or structure
            // ----------
            if (src.isArray()) {
                try {
                    dst.append('{');
                    int l_numChilds = src.getChildren().size();
                    for (int i = 0; i < l_numChilds; ++i) {
                        IDANode l_child = src.getChildren().get(i);
                        build(l_child, dst);
                        if (i < l_numChilds - 1) {
                            dst.append(',');
                        }
                    }
                    dst.append('}');
                } catch (DAInvalidTypeException e) {
                    throw new FileValueParserException(FileValueParserException.ERROR_CONV_STR_TO_VALUE, src.getName());
                }
            } else if (src.isStruct()) {
                try {
                    dst.append('{');
                    int l_numChilds = src.getChildren().size();
                    for (int i = 0; i < l_numChilds; ++i) {
                        IDANode l_child = src.getChildren().get(i);
                        build(l_child, dst);
                        if (i < l_numChilds - 1) {
                            dst.append(',');
                        }
                    }
                    dst.append('}');
                } catch (DAInvalidTypeException e) {
                    throw new FileValueParserException(FileValueParserException.ERROR_CONV_STR_TO_VALUE, src.toString());
                }
            } else {
                throw new IllegalStateException();
            }
        } else {
            // ----------
            // Base type (primitive)
            // ----------
            if (src.isBoolean()) {
                try {
                    dst.append(String.valueOf(src.getBoolean()));
                } catch (DAInvalidTypeException e) {
                    throw new FileValueParserException(FileValueParserException.ERROR_CONV_VALUE_TO_STR, src.getName());
                }
            } else if (src.isNumber()) {
                try {
                    // Each number is written with String.valueOf on its own primitive type, so
                    // parse's valueOf for the same class can read it back.
                    Class<? extends Number> l_numberClass = src.getNumber().getClass();
                    if (l_numberClass.equals(Byte.class)) {
                        dst.append(String.valueOf(src.getNumber().byteValue()));
                    } else if (l_numberClass.equals(Short.class)) {
                        dst.append(String.valueOf(src.getNumber().shortValue()));
                    } else if (l_numberClass.equals(Integer.class)) {
                        dst.append(String.valueOf(src.getNumber().intValue()));
                    } else if (l_numberClass.equals(Long.class)) {
                        dst.append(String.valueOf(src.getNumber().longValue()));
                    } else if (l_numberClass.equals(Float.class)) {
                        dst.append(String.valueOf(src.getNumber().floatValue()));
                    } else if (l_numberClass.equals(Double.class)) {
                        dst.append(String.valueOf(src.getNumber().doubleValue()));
                    } else
                        throw new IllegalStateException();
                } catch (DAInvalidTypeException e) {
                    throw new FileValueParserException(FileValueParserException.ERROR_CONV_VALUE_TO_STR, src.getName());
                }
            } else if (src.isChoice()) {
                try {
                    // Just write the number value for the choice, as this is the way it is returned back when parsing
                    dst.append(String.valueOf(src.getChoice().getValue()));
                } catch (DAInvalidTypeException e) {
                    throw new FileValueParserException(FileValueParserException.ERROR_CONV_VALUE_TO_STR, src.getName());
                }
            } else if (src.isString()) {
                try {
                    // Strings are quoted and escaped by wrapString, and unwrapped again by
                    // Tokens.unwrapString in parse.
                    dst.append(wrapString(src.getString()));
                } catch (DAInvalidTypeException e) {
                    throw new FileValueParserException(FileValueParserException.ERROR_CONV_VALUE_TO_STR, src.getName());
                }
            } else {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Returns a wrapped string. This means it is quoted and there is no character
     * in it which cannot be used within a xml file (control-characters will be
     * wrapped before they are contents of a xml tag)
     */
    private static String wrapString(String value) {
        // Newline, carriage return, tab, form feed, backspace, both quote kinds and backslash get
        // two-character escapes. Other ISO control characters become a backslash plus three octal
        // digits, for example 0x01 becomes "\001" and 0x7F becomes "\177".
        StringCharacterIterator iterator = new StringCharacterIterator(value);
        StringBuffer result = new StringBuffer();
        // Start and end quotes
        result.append(QUOTE_CHAR);

        for (char c = iterator.current(); c != CharacterIterator.DONE; c = iterator.next()) {
            switch (c) {
                case '\n': // Linefeed
                    result.append(ESC_CHAR);
                    result.append('n');
                    break;
                case '\r': // Carriage Return
                    result.append(ESC_CHAR);
                    result.append('r');
                    break;
                case '\t': // Tab
                    result.append(ESC_CHAR);
                    result.append('t');
                    break;
                case '\f': // Form-Feed
                    result.append(ESC_CHAR);
                    result.append('f');
                    break;
                case '\b': // Backspace
                    result.append(ESC_CHAR);
                    result.append('b');
                    break;
                case QUOTE_CHAR:
                    result.append(ESC_CHAR);
                    result.append('\"');
                    break;
                case '\'':
                    result.append(ESC_CHAR);
                    result.append('\'');
                    break;
                case ESC_CHAR: // Backslash
                    result.append(ESC_CHAR);
                    result.append(ESC_CHAR);
                    break;
                default:
                    if (Character.isISOControl(c)) {
                        // Wrap all characters which cannot be used direcly in a
                        // xml document with their octal numbers
                        if (c < 0 || c > 255) {
                            System.out.println("Character value " + c + " is out of supported bounds!");
                            // We accept, that this character will loose
                            // information.
                        }
                        result.append(ESC_CHAR);
                        String l_octalString = Integer.toString(c, 8); // 8 = radix
                        // of octal
                        // system
                        // Append leading zeros, if required
                        for (int i = l_octalString.length(); i < 3; i++) {
                            result.append('0');
                        }
                        result.append(l_octalString);
                    } else {
                        result.append(c);
                    }
                    break;
            }
        }

        result.append(QUOTE_CHAR);

        return result.toString();
    }

}
