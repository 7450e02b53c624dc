package de.galrivio.sopas.utils;

import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.StringCharacterIterator;

/**
 * Utility to wrap and unwrap strings for C strings.
 */
public class StringWrapper {

    /** Doublequote character literal */
    private static final char QUOTE_CHAR = '"';

    /** Escape character literal */
    private static final char ESC_CHAR = '\\';

    /**
     * Creates a string wrapped by quotes out of the given string.
     *
     * @param s  The string to wrap whith quotes.
     * @return   		 A string with quotes at the beginning and the end.
     */
    public static String wrap(String s) {
        //ends with CharacterIterator.DONE
        StringCharacterIterator si = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();
        sb.append(QUOTE_CHAR);

        // For an empty string, current() is already DONE, so the result is just two quote
        // characters.
        for (char c = si.current(); c != CharacterIterator.DONE; c = si.next()) {
            //1. handle special escaped characters
            switch (c) {
            // Each continue runs the loop update si.next(), so no case falls through to the next.
            case'\b':
                sb.append(ESC_CHAR);
                sb.append('b');
                continue;
                //no break required

            case '\t':
                sb.append(ESC_CHAR);
                sb.append('t');
                continue;
                //no break required        

            case '\n':
                sb.append(ESC_CHAR);
                sb.append('n');
                continue;
                //no break required

            case '\f':
                sb.append(ESC_CHAR);
                sb.append('f');
                continue;
                //no break required

            case '\r':
                sb.append(ESC_CHAR);
                sb.append('r');
                continue;
                //no break required

            case QUOTE_CHAR:
                sb.append(ESC_CHAR);
                sb.append('"');
                continue;
                //no break required

            case '\'':
                sb.append(ESC_CHAR);
                sb.append('\'');
                continue;
                //no break required

            case ESC_CHAR:
                sb.append(ESC_CHAR);
                sb.append(ESC_CHAR);
                continue;
                //no break required

            default:
                //2. handle octal escaped control characters
                //is a control character inside ISO control char range
                if (Character.isISOControl(c)) {
                    //check bounds of the character value. The maximum code point index is represented by an octal coded escaped string of 3 digits
                    if ((c < 0) || (c > 0xFF)) {
                        System.out.println("Character value " + c + " is out of supported bounds!");
                    }
                    //for octal value
                    sb.append(ESC_CHAR);
                    String l_octalString = Integer.toString(c, 8);

                    //fill the octal string to have at least 3 digits per octal sequence
                    for (int i = l_octalString.length(); i < 3; i++) {
                        sb.append('0');
                    }
                    //append the octal coded string
                    sb.append(l_octalString);
                    continue;
                    //no break required
                } else { 
                    //just append the character if it is not a control character
                    sb.append(c);
                    continue;
                }
            }
            //end of switch
        }
        //end of for loop
        sb.append(QUOTE_CHAR);
        return sb.toString();
    }

    /**
     * Creates a string without quotes created out of the given string wrapped
     * by quotes. If the string doesn't have quotes at the beginning and the end
     * a ParseException will be thrown.
     *
     * @param s  The string to unwrap the quotes.
     * @return  A string without quotes at beginning and end.
     * @throws ParseException
     */
    public static String unwrap(String s) throws ParseException {
        StringCharacterIterator si = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();

        //find the first quotes, before --> skip whitespaces
        char c = si.current();
        // Leading whitespace is skipped. Anything after the closing quote is ignored, because
        // decoding returns at the first unescaped quote.
        while (Character.isWhitespace(c)) {
            c = si.next();
        }

        //check if the iterator reached the end of a string
        if (c == CharacterIterator.DONE) {
            // Thrown for empty or all-whitespace input.
            throw new ParseException("No quoted string in " + "\'\'" + s + "\'\'", si.getIndex());
        }

        //the current character should represent a quote
        if (c != QUOTE_CHAR) {
            throw new ParseException("\'\'" + s + "\'\'" + " doesn't start with quotes!", si.getIndex());
        }

        c = si.next();

        for (;;) {
            //Iterate inside a quoted string
            //no break inside this switch block! keep it simple!
            switch (c) {
            // DONE is the char U+FFFF, so that character inside the input also counts as end of
            // string.
            case CharacterIterator.DONE:
                //the iterator reached the end of a string without a quotes at the end
                throw new ParseException("unterminated string", si.getIndex());
                //no break required

            case QUOTE_CHAR:
                //stop decoding
                return sb.toString();
                //no break required

            case ESC_CHAR:
                //classify an escape character
                c = si.next();
                // These cases mirror the escapes produced by wrap, so unwrap(wrap(s)) yields s.
                switch (c) {
                case '\\':
                    sb.append('\\');
                    c = si.next();
                    continue;
                    //no break

                case '\'':
                    sb.append('\'');
                    c = si.next();
                    continue;
                    //no break

                case '"':
                    sb.append('"');
                    c = si.next();
                    continue;
                    //no break

                case 't':
                    sb.append('\t');
                    c = si.next();
                    continue;
                    //no break

                case 'n':
                    sb.append('\n');
                    c = si.next();
                    continue;
                    //no break

                case 'b':
                    sb.append('\b');
                    c = si.next();
                    continue;
                    //no break

                case 'r':
                    sb.append('\r');
                    c = si.next();
                    continue;
                    //no break

                case 'f':
                    sb.append('\f');
                    c = si.next();
                    continue;
                    //no break

                default:
                	// A backslash at the end of the input reaches here with DONE, which is not a
                	// digit. It is reported as an illegal escape, not as an unterminated string.
                	if ("01234567".indexOf(c) >= 0) {


                        //according to the first digit read in the iterator alter the maximum sequence length of the decoded string.
                        //A first digit of 0..3 allows up to 3 digits, a first digit of 4..7 up to 2 digits
                        int l_maxDigits = "0123".indexOf(c) >= 0 ? 3 : 2;
                        //The the buffer to catch the octal create the string to be decoded from a sequence of digits from 0 .. 7
                        StringBuffer l_oct = new StringBuffer();
                        //create the octal string from the char values in the StringCharacterIterator
                        while (("01234567".indexOf(c) >= 0) && (l_oct.length() < l_maxDigits)) {
                            l_oct.append(c);
                            // Leaves c on the first character after the digits. The loop processes
                            // it without another next().
                            c = si.next();
                        }
                        //cast the string to an integer value, represent the integer value as a character
                        char l_octChar = (char) Integer.parseInt(l_oct.toString(), 8);
                        //append and decode the octal string
                        sb.append(l_octChar);
                        continue;
                    }
                    throw new ParseException("Illegal escape sequence \'\'\\" + c + "\'\'", si.getIndex());
                    //no break required                    
                }
                //end of switch

            default:
                // Reached only by ordinary characters, because every escape case above either
                // continues or throws.
                sb.append(c);
                c = si.next();
                continue;
            }

        }
        //end of for
    }
}
