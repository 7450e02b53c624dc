package de.galrivio.sopas.utils.numberformats;

import de.galrivio.sopas.utils.Assert;

import java.text.CharacterIterator;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.StringCharacterIterator;

/**
 * Format strings hold an optional prefix, an optional '-' for signed values, a run of '#' followed
 * by a run of '0' giving the width in hex digits, and an optional postfix. A prefix or postfix
 * containing '#', '-' or '0' must be quoted.
 */
public class SopasHexFormat extends NumberFormat {

    private static final char QUOTE = '\'';

    private final boolean m_signed;
    private final int m_maxDigits;
    private final int m_fixedZeroDigits;
    private final String m_prefix;
    private final String m_postfix;
    
    public SopasHexFormat(String formatString) {
        super();

        StringCharacterIterator l_formatIterator = new StringCharacterIterator(formatString);
        //read prefix
        m_prefix = readSuffix(l_formatIterator);
        
        //read sign
        m_signed = readSigned(l_formatIterator);

        //read digits
        String l_format = readFormat(l_formatIterator);
       

        //
        // initialize other fields
        //
        int l_maxDigits = l_format.length();
        // The width is in hex digits: 1 to 16 when signed, at most 15 when unsigned, since 16
        // unsigned digits exceed the positive range of a long.
        if (l_maxDigits < 1 || l_maxDigits > 16 || (!isSigned() && l_maxDigits == 16)) {
            String l_msg = l_maxDigits+" characters wide "+((isSigned())? "signed" : "")+" numbers are not supported.";
            throw new IllegalArgumentException(l_msg);
        }
        this.m_maxDigits = l_maxDigits;

        int l_firstZero = l_format.indexOf('0');
        if (l_firstZero > -1) {
            // E.g. "##00" has its first zero at index 2, giving 4-2=2 fixed zero digits.
            this.m_fixedZeroDigits = m_maxDigits-l_firstZero;
        } else {
            this.m_fixedZeroDigits = 0;
        }

        //read postfix
        m_postfix = readSuffix(l_formatIterator);

        //check if we reached the end
        if (l_formatIterator.current() != CharacterIterator.DONE) {
            throw new IllegalArgumentException("Illegal HexFormat String: \""+formatString+"\"");
        }        
    }
    

    public boolean isSigned() {
        return m_signed;
    }


    public int getMaxDigits() {
        return m_maxDigits;
    }


    public int getFixedZeroDigits() {
        return m_fixedZeroDigits;
    }


    public String getPrefix() {
        return m_prefix;
    }


    public String getPostfix() {
        return m_postfix;
    }


    /**
     * Reads a prefix or postfix up to the next '#', '-', '0' or the end of input.
     * Text between single quotes is taken literally, two single quotes stand for one quote.
     * 
     * @param format the iterator over the format string
     * @return the text read, or null if it is empty
     */
    private String readSuffix(StringCharacterIterator format) {
        StringBuilder l_result = new StringBuilder();

        boolean l_continue = true;
        char c = format.current();

        boolean l_quote = false;
        
        
        while (l_continue) {
            if (l_quote) {
                switch (c) {
                // An unclosed quote makes the whole pattern invalid.
                case CharacterIterator.DONE:
                    throw new IllegalArgumentException(
                            "Premature end of input. Expected another single quote character.");

                case QUOTE: {
                    char l_next = format.next();
                    // Inside quotes, a doubled quote stands for one literal quote instead of
                    // closing the quoted text.
                    if (l_next == QUOTE) {
                        l_result.append(QUOTE);
                    } else {
                        // Steps back onto the closing quote so that the shared next() at the end
                        // of the loop moves past it.
                        format.previous();
                        l_quote = false;                        
                    }
                    break;
                }

                default: {
                    l_result.append(c);
                    break;
                }
                }
            } else {
                switch (c) {
                case CharacterIterator.DONE:
                case '#':
                case '-':
                case '0':
                    // Stops without consuming, leaving the iterator on the sign or digit for
                    // readSigned and readFormat.
                    l_continue = false;
                    break;

                case QUOTE: {
                    char l_next = format.next();
                    if (l_next == QUOTE) {
                        l_result.append(QUOTE);
                    } else {
                        format.previous();
                        l_quote = true;
                    }
                    break;
                }

                default: {
                    l_result.append(c);
                    break;
                }
                }
            }

            if (l_continue) {
                c = format.next();
            }
        }

        if (l_result.length() > 0) {
            return l_result.toString();
        } else {
            // Empty text becomes null, which format and parse treat as "no prefix/postfix".
            return null;
        }
    }


    private boolean readSigned(StringCharacterIterator format) {
        if (format.current() == '-') {
            format.next();
            return true;
        } else {
            return false;
        }
    }


    private String readFormat(StringCharacterIterator format) {
        StringBuilder l_result = new StringBuilder();
        char l_c = format.current();

        while(l_c == '#') {
            l_result.append(l_c);
            l_c = format.next();
        }

        // Every '#' must come before every '0': in "0#" reading stops at '#', the postfix read
        // also stops there, and the end check then rejects the pattern.
        while(l_c == '0') {
            l_result.append(l_c);
            l_c = format.next();
        }

        if (l_result.length() == 0) {
            throw new IllegalArgumentException("The Hex-Format must contain at least one character.");
        }
        return l_result.toString();
    }


    /**
     * Only integral values are supported; format(Object) with a Float or Double lands here.
     */
    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        // Not supported
        throw new UnsupportedOperationException();
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        //is the number in range?
        final long l_minVal;
        final long l_maxVal;
        if (isSigned()) {
            //fill the highest bit with ones
            l_minVal = (0xFFFFFFFFFFFFFFFFL << ((4*getMaxDigits())-1));
            l_maxVal = ~l_minVal;
        } else {
            l_minVal = 0;
            // E.g. 2 unsigned digits leave the lowest 8 bits set: max 0xFF.
            l_maxVal = 0xFFFFFFFFFFFFFFFFL >>> (4*(16-getMaxDigits()));
        }

        if (number<l_minVal || l_maxVal<number) {
            throw new IllegalArgumentException(number+" is out of range of an "+getMaxDigits()+"-Byte number.");
        }

        //Number is in range. Start printing
        if (getPrefix()!=null) {
            toAppendTo.append(getPrefix());
        }

        boolean l_firstNibbleFound = false;
        for (int i = getMaxDigits()-1; i>=0; i--) {
            // The range check already limited the value, so only the low getMaxDigits() nibbles
            // are printed; signed -1 with 2 digits prints "FF".
            int l_theNibble = (int)((number >> (i*4)) & 0xF);
            Assert.evalAssertion(l_theNibble >= 0 && l_theNibble <= 0xF);


            // print a digit if
            // -the first nibble was already found,
            // -the nibble is unequal zero
            // -the nibble is the last one
            // -the nibble lies within the 'fixed zero digits'
            if (l_firstNibbleFound 
                    || l_theNibble != 0
                    || i==0
                    || getFixedZeroDigits() > i) {
                // found the first set bit - regard '0's from now on.
                l_firstNibbleFound = true;

                //translate the nibble to an numeric "char" representation (0-9A-F)
                char l_char = "0123456789ABCDEF".charAt(l_theNibble);

                toAppendTo.append(l_char);
            }
        }

        //append postfix
        if (getPostfix()!=null) {
            toAppendTo.append(getPostfix());
        }

        return toAppendTo;
    }

    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        //check for occurrence of prefix
        if (getPrefix()!=null && source.startsWith(getPrefix(), parsePosition.getIndex())) {
            // parsePosition.index is the index of the first character of the text to be parsed.
            parsePosition.setIndex(parsePosition.getIndex()+getPrefix().length());
        }

        //take everthing until the first no-hex-digit
        int l_totalDigits = 0;
        int l_validDigits = 0;
        long l_result = 0;
        mainloop: while (parsePosition.getIndex() < source.length()) {
            char l_currentChar = source.charAt(parsePosition.getIndex());
            l_currentChar = Character.toUpperCase(l_currentChar);

            int l_nibbleValue = "0123456789ABCDEF".indexOf(l_currentChar);

            if (l_nibbleValue == -1) {
                // The first non-hex character ends the number; only when no digit was read is it
                // an error.
                if (l_totalDigits == 0) {
                    // we were unable to parse even one digit 
                    parsePosition.setErrorIndex(parsePosition.getIndex());    // the position of the error
                    parsePosition.setIndex(0);
                }

                //we reached the end of the hex
                break mainloop;
            }

            l_totalDigits++;

            //exclude leading zeros
            if (l_nibbleValue != 0 || l_validDigits>0) {
                l_validDigits++;
            }

            //shift value
            l_result <<= 4;
            l_result |= l_nibbleValue;

            // Leading zeros are not counted, so "000FF" fits 2 digits; one significant digit too
            // many fails at that character.
            if (l_validDigits > getMaxDigits()) {
                //return errors
                parsePosition.setErrorIndex(parsePosition.getIndex());    // the position of the error
                parsePosition.setIndex(0);
                return null;
            }

            //get next character
            parsePosition.setIndex(parsePosition.getIndex() + 1);
        }

        //handle sign-bit of long
        if (isSigned()) {
            long l_signBitMask = 0x1;
            // Sign extension: with 2 signed digits, "80" has bit 7 set and becomes -128, and "FF"
            // becomes -1.
            l_signBitMask <<= (getMaxDigits()*4)-1;
            if ((l_result & l_signBitMask)!=0) {
                //number is negative => fill with ones
                for (int i = getMaxDigits(); i<16; i++) {
                    long l_addedBits = 0xFL << (i*4);
                    
                    l_result |= l_addedBits;
                }
            }
        }

        if (getPostfix()!=null &&
                source.startsWith(getPostfix(), parsePosition.getIndex())) {
            parsePosition.setIndex(parsePosition.getIndex()+getPostfix().length());                
        }

        // Any text left after the digits and postfix marks an error at its position.
        if (parsePosition.getIndex() != source.length()) {
            parsePosition.setErrorIndex(parsePosition.getIndex());    // the position of the error
            parsePosition.setIndex(0);
        }

        return l_result;
    }


    /**
     * Converts a long value to a hexadecimal-String with the prefix "0x".
     * Leading zero nibbles are omitted, but at least one digit is printed.
     * 
     * @param signed shows if the Value is signed.
     * @param widthInBytes the format-width of the Number, Unsigned: 1-7 | signed: 1-8 
     * @param value the value, that is to convert to HexString
     * @return hex-String of value
     * @throws IllegalArgumentException {@code value} is out of range of an {@code widthInBytes}-Byte number
     */
    public static String toHexString(long value, int widthInBytes, boolean signed) {
        // The width here is in bytes, not hex digits: signed 1 to 8, unsigned 1 to 7.
        if (widthInBytes < 1 || widthInBytes > 8 || (!signed && widthInBytes == 8)) {
            String l_msg = widthInBytes +" byte wide "+ ((signed)? "signed" : "") +" numbers are not supported.";
            throw new IllegalArgumentException(l_msg);
        }

        //is the number in range?
        final long l_minVal;
        final long l_maxVal;
        if (signed) {
            //fill the highest bit with ones
            l_minVal = (0xFFFFFFFFFFFFFFFFL << ((8*widthInBytes)-1));
            l_maxVal = ~l_minVal;
        } else {
            l_minVal = 0x0;
            // E.g. 2 unsigned bytes give max 0xFFFF.
            l_maxVal = 0xFFFFFFFFFFFFFFFFL >>> (8*(8-widthInBytes));
        }

        if (value<l_minVal || l_maxVal<value) {
            throw new IllegalArgumentException(value+" is out of range of an "+widthInBytes+"-Byte number.");
        }

        //Number is in range. Start printing
        StringBuilder l_result = new StringBuilder();
        l_result.append("0x");

        boolean l_firstNibbleFound = false;
        // Two nibbles per byte, with no fixed zero digits: 5 in 1 byte gives "0x5", and -1 signed
        // in 1 byte gives "0xFF".
        for (int i = (widthInBytes*2)-1; i>=0; i--) {
            int l_theNibble = (int)((value >> (i*4)) & 0xF);
            Assert.evalAssertion(l_theNibble >= 0 && l_theNibble <= 0xF);


            // print a digit if
            // -the first nibble was already found,
            // -the nibble is unequal zero
            // -the nibble is the last one
            if ( l_firstNibbleFound 
              || l_theNibble != 0
              || i==0) {
                // found the first set bit - regard '0's from now on.
                l_firstNibbleFound = true;

                //translate the nibble to an numeric "char" representation (0-9A-F)
                char l_char = "0123456789ABCDEF".charAt(l_theNibble);

                l_result.append(l_char);
            }
        }

        return l_result.toString();
    }


    /**
     * Converts a hexadecimal-String to an long value
     * In the signed mode the longValue uses the high bit as sign-bit 
     * 
     * @param value hex value
     * @param widthInBytes the width of the number in bytes
     * @param signed is the value signed must be set for 8 byte values
     * @return long
     * @throws IllegalArgumentException {@code value} doesn't fit into {@code widthInBytes} Bytes
     * @throws NumberFormatException {@code value} doesn't contain a valid hex-literal 
     */
    public static long parseHexString(String value, int widthInBytes, boolean signed) {
        
        if (widthInBytes < 1 || widthInBytes > 8 || (!signed && widthInBytes == 8)) {
            String l_msg = widthInBytes +" byte wide "+ ((signed)? "signed" : "") +" numbers are not supported.";
            throw new IllegalArgumentException(l_msg);
        }
        
        String l_value = value.toUpperCase();  
        
        if (l_value.startsWith("0X")) l_value = l_value.substring(2);
        while (l_value.startsWith("0")) l_value = l_value.substring(1);
        
        int l_length = l_value.length();
        
        // Too many significant digits is reported before any character is checked, so an overlong
        // invalid string throws IllegalArgumentException, not NumberFormatException.
        if (l_length > (widthInBytes*2)) {
            throw new IllegalArgumentException("\'"+value+"\' doesn't fit into "+widthInBytes+" Bytes. ");
        }
        
        long l_result = 0x0;
        long l_nibbleValue;
        
        for (int i=0;i<l_length;i++){
       
            char l_currentChar = l_value.charAt(i);
            l_nibbleValue = "0123456789ABCDEF".indexOf(l_currentChar);
            
            // A leading '-' is not a hex digit, so negative values must be written as their bit
            // pattern, e.g. "80" signed in 1 byte.
            if (l_nibbleValue==-1){
                throw new NumberFormatException("\'"+l_currentChar+"\' is not a valid hex literal."); 
            }
          
            //shift value
            l_result <<= 4;
            l_result |= l_nibbleValue;            
        }                   
                
        //sign handling
        if (signed) {
            long l_signBitMask = 0x1;
            l_signBitMask <<= (widthInBytes*8)-1;
            if ((l_result & l_signBitMask)!=0) {
                //number is negative => fill with ones
                for (int i = widthInBytes; i<8; i++) {
                    // Sign extension one byte at a time: "80" signed in 1 byte becomes -128.
                    long l_addedBits = 0xFFL << (i*8);
                    
                    l_result |= l_addedBits;
                }
            }
        }

        return l_result;
        
    }

}
