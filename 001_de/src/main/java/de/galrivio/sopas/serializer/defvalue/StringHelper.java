package de.galrivio.sopas.serializer.defvalue;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Helperclass for String actions.
 */
public final class StringHelper {

    // char for quote symbol
    private static final char QUOTE_CHAR = '\"';
    // char for escape symbol
    private static final char ESC_CHAR = '\\';

    /**
     * Given the <code>string</code>, this method returns a quoted string where
     * all <I>unimportant</I> characters have been replaced with their
     * escaped equivalents.
     * 
     * @param string The string to be wrapped.
     *
     * @return The wrapped result.
     */
     public static String wrapString(String string) {
        // A null string throws NullPointerException from the iterator. An empty string gives just
        // the two quote characters.
        StringCharacterIterator iterator = new StringCharacterIterator(string);
        StringBuffer result = new StringBuffer();
        result.append(QUOTE_CHAR);
        char ch = iterator.current();
        while (ch != CharacterIterator.DONE) {
            switch (ch) {
                case '\b' :
                    result.append(ESC_CHAR);
                    result.append('b');
                    break;
                case '\f' :
                    result.append(ESC_CHAR);
                    result.append('f');
                    break;
                case '\n' :
                    result.append(ESC_CHAR);
                    result.append('n');
                    break;
                case '\r' :
                    result.append(ESC_CHAR);
                    result.append('r');
                    break;
                case '\t' :
                    result.append(ESC_CHAR);
                    result.append('t');
                    break;
                case '\'' :
                    result.append(ESC_CHAR);
                    result.append('\'');
                    break;
                case QUOTE_CHAR:
                    result.append(ESC_CHAR);
                    result.append(QUOTE_CHAR);
                    break;
                case ESC_CHAR:
                    result.append(ESC_CHAR);
                    result.append(ESC_CHAR);
                    break;
                default:
                    // Control characters that have no short escape become a backslash plus three
                    // octal digits, e.g. char 1 -> \001 and char 127 -> \177. isISOControl accepts
                    // nothing above 0x9F (octal 237), so three digits always suffice. unwrapString
                    // reads three digits after a leading 0-3, so it restores these characters.
                    if (Character.isISOControl(ch)) {
                        // output 3 digits with leading zeroes
                        if ((ch < 0) || (ch > 255))
                            System.out.println("Character value " + ch
                                + " is out of supported bounds!");
                        result.append(ESC_CHAR);
                        String octal = Integer.toString(ch, 8);
                        // Pad to exactly three digits, e.g. "12" -> "012". Unpadded, char 10
                        // followed by a literal '5' would read back as \125, which is 'U'.
                        for (int i = octal.length(); i < 3; i++)
                            result.append('0');
                        result.append(octal);
                    } else {
                        result.append(ch);
                    }
            }
            ch = iterator.next();
        }
        result.append(QUOTE_CHAR);
        return result.toString();
    }

    /**
     * Unwraps the <code>wrappedString</code>.
     * @param wrappedString The string to unwrap.
     * @return The result.
     * @throws java.text.ParseException If something went wrong with parsing.
     */
    public static String unwrapString(String wrappedString) throws java.text.ParseException {
        StringCharacterIterator iterator = new StringCharacterIterator(wrappedString);
        StringBuffer result = new StringBuffer();
        char ch = iterator.current();

        // skip whitspacecharacter to get the quotechar
        while (Character.isWhitespace(ch)) {
            ch = iterator.next();
        }

        if (ch == CharacterIterator.DONE) {
            throw new java.text.ParseException("No quoted string in ''" 
                    + wrappedString+ "''", iterator.getIndex());
        }

        if (ch != '\"') {
            throw new java.text.ParseException("''" + wrappedString
                + "'' doesn't start with quotes!", iterator.getIndex());
        }
        ch = iterator.next();

        // Every branch leaves ch on the next unread character. The loop ends only by returning at
        // the closing quote or by throwing when the input runs out.
        while (true) {
            if (ch == CharacterIterator.DONE)
                throw new java.text.ParseException("unterminated string", iterator.getIndex());

            switch (ch) {
                case '\"':
                    // end processing
                    return result.toString();

                case '\\' :
                    // escaped character
                    ch = iterator.next();
                    switch (ch) {
                        case 'b' :
                            result.append('\b');
                            ch = iterator.next();
                            break;
                        case 'f' :
                            result.append('\f');
                            ch = iterator.next();
                            break;
                        case 'n' :
                            result.append('\n');
                            ch = iterator.next();
                            break;
                        case 'r' :
                            result.append('\r');
                            ch = iterator.next();
                            break;
                        case 't' :
                            result.append('\t');
                            ch = iterator.next();
                            break;
                        case '\'' :
                        case QUOTE_CHAR :
                        case ESC_CHAR :
                            result.append(ch);
                            ch = iterator.next();
                            break;
                        default :
                            // assume octal sequence
                            // ie. \012, \002, \000, \012\012
                            if ("01234567".indexOf(ch) >= 0) {
                                String digits = "0123"; // leading digits allowing three digits
                                // A first digit of 0-3 allows three digits, which keeps the value
                                // at or below 0377 = 255. A first digit of 4-7 allows only two.
                                // E.g. \012 gives 10, while \400 reads "40" = 32 and leaves the
                                // final 0 as a literal character.
                                int max = (digits.indexOf(ch) >= 0) ? 3 : 2; // otherwise two digit max
                                StringBuffer octalSequence = new StringBuffer();
                                while ((true)
                                    && ("01234567".indexOf(ch) >= 0)
                                    && (octalSequence.length() < max)) {
                                    octalSequence.append(ch);
                                    ch = iterator.next();
                                }
                                int value = Integer.parseInt(octalSequence.toString(), 8);
                                char character = (char) value;
                                result.append(character);
                            } else {
                                throw new java.text.ParseException(
                                    "Illegal escape sequence ''\\"
                                  + ch + "''", iterator.getIndex());
                            }
                        } // switch
                    // No advance here: each inner case, including the octal loop, has already
                    // moved ch past the escape.
                    break;

                default :
                    result.append(ch);
                    ch = iterator.next();
            } // switch on ch
        }// while
    }

    /**
     * Finds position of quote character in <code>wrappedString</code>
     * starting from position <code>start</code> by considering
     * occurrences of escaped quote characters. 
     * 
     * @param wrappedString the string the find the quote character
     * @param start the position to start the search
     * @return the index of the next quote character
     * @throws java.text.ParseException  Something went wrong with parsing.
     */
     private static int findQuote(String wrappedString, int start) 
     throws java.text.ParseException {
         // Returns the index of the first unescaped quote at or after start. Only \\ and \" are
         // accepted as escapes here; any other escaped character throws. If no quote is found,
         // "missing quote" is thrown at the end index.
         CharacterIterator iterator = new StringCharacterIterator(wrappedString);
         boolean inEscapeSequence = false;
         iterator.setIndex(start);
         char ch = iterator.current();
         while(true) {
             if(ch == CharacterIterator.DONE)
                 break;
             if(inEscapeSequence) {
                 if((ch == ESC_CHAR) || (ch == QUOTE_CHAR)) {
                     inEscapeSequence = false;
                 } else {
                     // The reported offset is one past the offending character.
                     throw new java.text.ParseException("illegal escape character",
                         iterator.getIndex() + 1);
                 }
             } else {
                 if(ch == ESC_CHAR) {
                     inEscapeSequence = true;
                 } else {
                     if(ch == QUOTE_CHAR) {
                         break;
                     }
                 }
             }
             ch = iterator.next();
         }
         if(ch != QUOTE_CHAR)
             throw new java.text.ParseException("missing quote", iterator.getIndex());
         return iterator.getIndex();
     }

    /**
     * Extracts a quoted string.
     * @param wrappedString The string containing the quoted string.
     * @return The quoted string.
     * @throws java.text.ParseException If something went wrong with parsing.
     */
    public static String extractQuotedString(String wrappedString) throws java.text.ParseException {
        // Text before the opening quote is not checked, but a backslash there still counts as an
        // escape. Example: for two spaces followed by "a\"b" rest, begin is 2 and end is 7, so the
        // result is "a\"b" including its quotes.
        int begin = findQuote(wrappedString, 0);
        int end = findQuote(wrappedString, begin + 1);
        return wrappedString.substring(begin, end + 1);
    }

    /**
     * Removes a quoted string.
     * @param wrappedString The string containing the quoted string.
     * @return The remaining string.
     * @throws java.text.ParseException If something went wrong with parsing.
     */
    public static String removeQuotedString(String wrappedString) throws java.text.ParseException {
        int begin = findQuote(wrappedString, 0);
        int end = findQuote(wrappedString, begin + 1);
        // Everything up to and including the closing quote is dropped, including any text before
        // the opening quote. The example above leaves " rest".
        return wrappedString.substring(end + 1);
    }

    /**
     * Escapes a string so that it can be used within an XML stream.
     * @param unescapedString The unescaped string.
     * @return The escaped string.
     */
     public static String escapeXML(String unescapedString) {
         String result = unescapedString;
         // & must be replaced first. Otherwise the & in each entity added below would be escaped
         // again, turning < into &amp;lt;.
         result = result.replaceAll("&", "&amp;");
         result = result.replaceAll("<", "&lt;");
         result = result.replaceAll(">", "&gt;");
         result = result.replaceAll("\'", "&apos;");
         result = result.replaceAll("\"", "&quot;");
         return result;
     }

    /**
     * Unescapes a string that was escaped for use within an XML stream.
     * @param unescapedString The escaped string.
     * @return The unescaped string.
     */
     public static String unescapeXML(String unescapedString) {
         String result = unescapedString;
         result = result.replaceAll("&lt;", "<");
         result = result.replaceAll("&gt;", ">");
         result = result.replaceAll("&apos;", "\'");
         result = result.replaceAll("&quot;", "\"");
         // &amp; must be replaced last. Otherwise escaped text such as &amp;lt; would become &lt;
         // and then <, instead of the literal &lt;.
         result = result.replaceAll("&amp;", "&");
         return result;
     }

}
