package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.DataTokenizer;

import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.StringCharacterIterator;

/**
 * Basic interface to handle strings containing escape sequences, quotes and the like.
 * 
 *
 */
public final class StringHelper {

    private static final char ESC_CHAR = '\\';
    private static final char QUOTE_CHAR = '\"';


    /**
     * Wrap a string by quotes. If the string contains quotes themselves, they will get escaped so that these will be
     * parsable by {@link #unwrapString(String)}.
     * 
     * @param s,
     *            the string, without leading and trailing quotes
     * @return the string with leading and trailing quotes
     */
    public static String wrapString(String s) {
        // The output is readable by unwrapString. \b \t \n \f \r, both quote characters and the
        // backslash get named escapes; other ISO control characters become octal escapes.
        StringCharacterIterator si = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();
        sb.append(QUOTE_CHAR);
        char c = si.current();
        while (c != CharacterIterator.DONE) {
            switch (c) {
            case '\b':
                sb.append(ESC_CHAR);
                sb.append('b');
                break;
            case '\t':
                sb.append(ESC_CHAR);
                sb.append('t');
                break;
            case '\n':
                sb.append(ESC_CHAR);
                sb.append('n');
                break;
            case '\f':
                sb.append(ESC_CHAR);
                sb.append('f');
                break;
            case '\r':
                sb.append(ESC_CHAR);
                sb.append('r');
                break;
            case '\"':
                sb.append(ESC_CHAR);
                sb.append('\"');
                break;
            case '\'':
                sb.append(ESC_CHAR);
                sb.append('\'');
                break;
            case ESC_CHAR:
                sb.append(ESC_CHAR);
                sb.append(ESC_CHAR);
                break;
            default:
                if (Character.isISOControl(c)) {
                    if (c < 0 || c > 255) {
                        System.out.println("Character value "  + c + " is out of supported bounds!");
                    }
                    sb.append(ESC_CHAR);
                    // The value is padded to three octal digits, so a digit that follows is not
                    // read as part of the escape. Char 7 gives \007 and char 159 gives \237. Every
                    // ISO control character starts with 0 to 2 in three digits, so unwrapString
                    // reads exactly three back.
                    String l_octalString = Integer.toString((int)c, 8);
                    int i;
                    for (i = l_octalString.length(); i < 3; ++i) {
                        sb.append('0');
                    }
                    sb.append(l_octalString);
                } else {
                    sb.append(c);
                }
            }
            c = si.next();
        }
        sb.append(QUOTE_CHAR);
        return sb.toString();
    }

    /**
     * Removes the quot characters from the string and handle escaped quotes.
     * 
     * @param s
     *            the string with leading and trailing quotes
     * @return the string, without the leading and trailing quotes
     */
    public static String unwrapString(String s) throws ParseException {
        StringCharacterIterator si = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();

        // Leading whitespace is skipped. An empty or all-whitespace string throws ParseException.
        char c = si.current();
        while (Character.isWhitespace(c)) {
            c = si.next();
        }
        if (c == CharacterIterator.DONE) {
            throw new ParseException("No quoted string in ''" + s + "''", si.getIndex());
        }
        // c is now the first non-whitespace character, which must be the start quote
        if (c != QUOTE_CHAR) {
            throw new ParseException("''" + s + "'' doesn't start with quotes!", si.getIndex());
        }
        c = si.next();

        while (true) {
            if (c == CharacterIterator.DONE) {
                throw new ParseException("unterminated string", si.getIndex());
            }
            switch (c) {
            // Returns at the first unescaped quote; anything after it is not checked.
            case QUOTE_CHAR:
                // end quote
                return sb.toString();
            case ESC_CHAR:
                // escape sequence handling
                c = si.next();
                if (c == 't') {
                    sb.append('\t');
                    c = si.next();
                } else if (c == 'n') {
                    sb.append('\n');
                    c = si.next();
                } else if (c == 'b') {
                    sb.append('\b');
                    c = si.next();
                } else if (c == 'f') {
                    sb.append('\f');
                    c = si.next();
                } else if (c == 'r') {
                    sb.append('\r');
                    c = si.next();
                } else if (c == '\"') {
                    sb.append('\"');
                    c = si.next();
                } else if (c == '\'') {
                    sb.append('\'');
                    c = si.next();
                } else if (c == ESC_CHAR) {
                    sb.append(ESC_CHAR);
                    c = si.next();
                } else if ("01234567".indexOf(c) >= 0) {
                    // Takes three digits when the first is 0 to 3, else two, so the value never
                    // exceeds 0377 (255). "\101" gives 'A' (65). "\477" gives char 39 ("47")
                    // followed by a literal '7'.
                    int l_maxDigits = "0123".indexOf(c) >= 0 ? 3 : 2;
                    StringBuffer l_oct = new StringBuffer();
                    while ("01234567".indexOf(c) >= 0) {
                        if (l_oct.length() >= l_maxDigits) {
                            break;
                        }
                        l_oct.append(c);
                        c = si.next();
                    }
                    char l_octChar = (char)Integer.parseInt(l_oct.toString(), 8);
                    sb.append(l_octChar);
                } else {
                    // Also reached for a backslash at the end of input, where c is DONE.
                    throw new ParseException("Illegal escape sequence ''\\" + c + "''", si.getIndex());
                }
                break;
            default:
                // simple character
                sb.append(c);
                c = si.next();
            }
        }
    }

    /**
     * Legacy unwrapping which only understands escaped quotes and escaped backslashes.
     * 
     * @param s
     *            the original
     * @return the string
     * @throws ParseException
     *             parse exception
     */
    static String oldUnwrapString(String s) throws ParseException {
        // Needs a quote at index 0 and the last quote at the final index. Only \\ and \" are
        // understood as escapes.
        if (s.indexOf(QUOTE_CHAR) != 0) {
            throw new ParseException("leading quote is missing", 0);
        }
        if (s.lastIndexOf(QUOTE_CHAR) != s.length() - 1) {
            throw new ParseException("trailing quote is missing", 0);
        }
        s = s.substring(1, s.length() - 1);
        StringCharacterIterator si = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();
        boolean l_escape = false;
        char c = si.current();
        while (c != CharacterIterator.DONE) {
            if (l_escape) {
                if (c == '\\' || c == '"') {
                    sb.append(c);
                } else {
                    throw new ParseException("illegal escape character", si.getIndex() + 1);
                }
                l_escape = false;
            } else if (c == '\\') {
                l_escape = true;
            } else {
                sb.append(c);
            }
            c = si.next();
        }
        // A lone backslash just before the closing quote is rejected.
        if (l_escape) {
            throw new ParseException("incomplete escape sequence", si.getIndex() + 1);
        }
        return sb.toString();
    }

    /**
     * Wrap a string by quotes. If the string contains quotes themselves, these will be escaped so that these will be
     * parsable by {@link #unwrapString(String)}.
     * 
     * @param s,
     *            the string, without leading and trailing quotes
     * @return the string with leading and trailing quotes
     */
    static String oldWrapString(String s) {
        // Only quotes and backslashes are escaped; control characters are copied as they are. The
        // output is readable by both oldUnwrapString and unwrapString.
        StringCharacterIterator si = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();
        sb.append(QUOTE_CHAR);
        char c = si.current();
        while (c != CharacterIterator.DONE) {
            switch (c) {
            case QUOTE_CHAR:
            case '\\':
                sb.append(ESC_CHAR);
                sb.append(c);
                break;
            default:
                sb.append(c);
            }
            c = si.next();
        }
        sb.append(QUOTE_CHAR);
        return sb.toString();
    }

    /**
     * returns the position of the quote after start.
     * 
     * @param s
     *            the string
     * @param start
     *            the start position
     * @return the position
     * @throws ParseException
     *             if quote is missing
     */
    private static int findQuote(String s, int start) throws ParseException {
        // Returns the index of the first unescaped quote at or after start. \\ and \" are skipped
        // over; any other escape throws.
        StringCharacterIterator si = new StringCharacterIterator(s);
        boolean l_escape = false;
        si.setIndex(start);
        char c = si.current();
        while (c != CharacterIterator.DONE) {
            if (l_escape) {
                if (c == '\\' || c == '"') {
                } else {
                    throw new ParseException("illegal escape character", si.getIndex() + 1);
                }
                l_escape = false;
            } else if (c == '\\') {
                l_escape = true;
            } else {
                if (c == '\"') {
                    break;
                }
            }
            c = si.next();
        }
        // The loop ran to the end without a break, so c is DONE here.
        if (c != QUOTE_CHAR) {
            throw new ParseException("missing quote", si.getIndex());
        }
        return si.getIndex();
    }

    /**
     * extracts the quoted string.
     * 
     * @param s
     *            the value
     * @return the quoted string
     * @throws ParseException
     *             if quote is missing
     */
    public static String extractQuotedString(String s) throws ParseException {
        // Returns the first quoted section with its quotes and escapes kept. For x "a\"b" y it
        // returns "a\"b" exactly as written.
        int q1 = findQuote(s, 0);
        int q2 = findQuote(s, q1 + 1);
        return s.substring(q1, q2 + 1);
    }

    /**
     * removes the quoted string from the value.
     * 
     * @param s
     *            the value
     * @return the string without quotes
     * @throws ParseException
     *             is quotes are missing
     */
    public static String removeQuotedString(String s) throws ParseException {
        // Returns everything after the closing quote of the first quoted section. For x "a" y it
        // returns " y".
        int q1 = findQuote(s, 0);
        int q2 = findQuote(s, q1 + 1);
        return s.substring(q2 + 1);
    }

    /**
     * Escapes all xml entities in the given string.
     * 
     * @param s
     *            the string to escape
     * @return the escaped string
     */
    public static String escapeXML(String s) {
        String r = s;
        // '&' must be replaced first. Otherwise the '&' of the entities added below would be
        // escaped again, turning "<" into "&amp;lt;".
        r = r.replaceAll("&", "&amp;");
        r = r.replaceAll("<", "&lt;");
        r = r.replaceAll(">", "&gt;");
        r = r.replaceAll("'", "&apos;");
        r = r.replaceAll("\"", "&quot;");
        return r;
    }

    /**
     * Removes escapes from the xml entities in the given string.
     * 
     * @param s
     *            the string
     * @return the unescaped string
     */
    public static String unescapeXML(String s) {
        String r = s;
        r = r.replaceAll("&lt;", "<");
        r = r.replaceAll("&gt;", ">");
        r = r.replaceAll("&apos;", "'");
        r = r.replaceAll("&quot;", "\"");
        // "&amp;" must be replaced last, so "&amp;lt;" gives "&lt;" rather than "<".
        r = r.replaceAll("&amp;", "&");
        return r;
    }

    /**
     * Flattens the given data into one string separated by the given delimiter. Flattening a non tokenizable value is
     * guaranteed to yield the same result.
     * 
     * @param value
     *            the data to flatten
     * @param delimiter
     *            the delimiter
     * @return the flattened string
     */
    public static String flatten(String value, char delimiter) throws ParseException {
        StringBuilder l_result = new StringBuilder(value.length());
        DataTokenizer l_tokenizer = new DataTokenizer(value);
        for (String l_token = l_tokenizer.nextToken(); l_token != null; l_token = l_tokenizer.nextToken()) {
            // The delimiter only goes between tokens, never before the first or after the last.
            if (l_result.length() > 0) {
                l_result.append(delimiter);
            }
            // Tokens starting with '{' are flattened recursively with the same delimiter. All
            // other tokens are copied as they are.
            if (l_token.startsWith("{")) {
                String l_flatten = flatten(l_token, delimiter);
                l_result.append(l_flatten);
            } else {
                l_result.append(l_token);
            }
        }
        return l_result.toString();
    }

}
