package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.resources.Resources;

import java.math.BigDecimal;
import java.text.ParseException;

/**
 * Contains numeric codes representing the type code of a sopas type element.
 *    <h4>Type codes</h4>
 *
 * <p><table border="1" summary="">
 *     <tbody>
 *         <tr>
 *             <td><b>Type code</b></td>
 *             <td><b>Meaning</b></td>
 *             <td><b>Front-end type</b></td>
 *         </tr>
 *         <tr>
 *             <td>0</td>
 *             <td>VOID</td>
 *             <td>---</td>
 *         </tr>
 *         <tr>
 *             <td>1</td>
 *             <td>BOOL</td>
 *             <td>Boolean</td>
 *         </tr>
 *         <tr>
 *             <td>2</td>
 *             <td>SINT</td>
 *             <td>Byte</td>
 *         </tr>
 *         <tr>
 *             <td>3</td>
 *             <td>INT</td>
 *             <td>Short</td>
 *         </tr>
 *         <tr>
 *             <td>4</td>
 *             <td>DINT</td>
 *             <td>Integer</td>
 *         </tr>
 *         <tr>
 *             <td>5</td>
 *             <td>LINT</td>
 *             <td>Long</td>
 *         </tr>
 *         <tr>
 *             <td>6</td>
 *             <td>USINT</td>
 *             <td>Short</td>
 *         </tr>
 *         <tr>
 *             <td>7</td>
 *             <td>UINT</td>
 *             <td>Integer</td>
 *         </tr>
 *         <tr>
 *             <td>8</td>
 *             <td>UDINT</td>
 *             <td>Long</td>
 *         </tr>
 *         <tr>
 *             <td>10</td>
 *             <td>REAL</td>
 *             <td>Float</td>
 *         </tr>
 *         <tr>
 *             <td>11</td>
 *             <td>LREAL</td>
 *             <td>Double</td>
 *         </tr>
 *         <tr>
 *             <td>17</td>
 *             <td>STRING</td>
 *             <td>String</td>
 *         </tr>
 *         <tr>
 *             <td>72</td>
 *             <td>ENUM8 (USINT)</td>
 *             <td>Short</td>
 *         </tr>
 *         <tr>
 *             <td>73</td>
 *             <td>ENUM16 (UINT)</td>
 *             <td>Integer</td>
 *         </tr>
 *     </tbody>
 * </table>
 * <p>
 *
 * @see SOPASType 
 */
public class TypeCode {
    /**
     * Type code for <tt>VOID</tt>.
     */
    public static final int VOID = 0;

    /**
     * Type code for <tt>BOOL</tt>.
     */
    public static final int BOOL = 1;

    /**
     * Type code for <tt>SINT</tt> (back-end 8-bit signed integer).
     */
    public static final int SINT = 2;
    
    /**
     * Type code for <tt>INT</tt>.
     */
    public static final int INT = 3;

    /**
     * Type code for <tt>DINT</tt>.
     */
    public static final int DINT = 4;

    /**
     * Type code for <tt>LINT</tt>.
     */
    public static final int LINT = 5;

    /**
     * Type code for <tt>USINT</tt> (back-end 8-bit unsigned integer).
     */
    public static final int USINT = 6;

    /**
     * Type code for <tt>UINT</tt>.
     */
    public static final int UINT = 7;

    /**
     * Type code for <tt>UDINT</tt>.
     */
    public static final int UDINT = 8;

    /**
     * Type code for <tt>REAL</tt>.
     */
    public static final int REAL = 10;

    /**
     * Type code for <tt>LREAL</tt>.
     */
    public static final int LREAL = 11;

    /**
     * Enumeration 8-bit value.
     */
    public static final int ENUM8 = USINT + 66;

    /**
     * Enumeration 16-bit value.
     */
    public static final int ENUM16 = UINT + 66;

    /**
     * Type code for <tt>STRING</tt>.
     */
    public static final int STRING = 17;
    
    /** BYTE. */
    public static final int BYTE = 18;

    /** WORD. */
    public static final int WORD = 19;

    /** DWORD. */
    public static final int DWORD = 20;

    /** LWORD. */
    public static final int LWORD = 21;

    /**
     * The highest possible value of a type code.
     */  
    public static final int MAX_TYPECODE = ENUM16;

    /**
     * Unsigned types use the next wider signed wrapper, matching the classes convertToScalar
     * returns.
     */
    public static final Boolean BOOL_DEF = Boolean.FALSE;
    public static final Byte    SINT_DEF = new Byte((byte)0);
    public static final Short   INT_DEF  = new Short((short)0);
    public static final Integer DINT_DEF = new Integer(0);
    public static final Long    LINT_DEF = new Long(0);
    public static final Short   USINT_DEF= new Short((short)0);
    public static final Integer UINT_DEF = new Integer(0);
    public static final Long    UDINT_DEF= new Long(0);
    public static final Float   REAL_DEF = new Float(0);
    public static final Double  LREAL_DEF= new Double(0);
    
    /**
     * The enum defaults share the USINT and UINT instances.
     */
    public static final Short   ENUM8_DEF = USINT_DEF;
    public static final Integer ENUM16_DEF= UINT_DEF;
    public static final String  STRING_DEF= "";
    /**
     * Sizes match getBitsetByteCount: 1, 2, 4 and 8 bytes. They stay private because arrays are
     * mutable; getDefaultValue hands out copies.
     */
    private static final byte   BYTE_DEF[] = new byte [1];
    private static final byte   WORD_DEF[] = new byte [2];
    private static final byte   DWORD_DEF[]= new byte [4];
    private static final byte   LWORD_DEF[]= new byte [8];

    /**
     * Indexed directly by type code, so the size LREAL + 1 covers every code isScalar accepts. The
     * VOID slot stays null, which getDefaultValue returns for VOID.
     */
    private static Object[]     ms_defVals = new Object [LREAL + 1];
    static {
        ms_defVals[BOOL] = BOOL_DEF;
        ms_defVals[SINT] = SINT_DEF;
        ms_defVals[INT]  = INT_DEF;
        ms_defVals[DINT] = DINT_DEF;
        ms_defVals[LINT] = LINT_DEF;
        ms_defVals[USINT]= USINT_DEF;
        ms_defVals[UINT] = UINT_DEF;
        ms_defVals[UDINT]= UDINT_DEF;
        ms_defVals[REAL] = REAL_DEF;
        ms_defVals[LREAL]= LREAL_DEF;
    }

    public static final Byte    SINT_MIN = new Byte(Byte.MIN_VALUE);
    public static final Short   INT_MIN  = new Short(Short.MIN_VALUE);
    public static final Integer DINT_MIN = new Integer(Integer.MIN_VALUE);
    public static final Long    LINT_MIN = new Long(Long.MIN_VALUE);
    /**
     * Unsigned minima are zero, held in the wider wrapper used for the type.
     */
    public static final Short   USINT_MIN= new Short((short)0);
    public static final Integer UINT_MIN = new Integer(0);
    public static final Long    UDINT_MIN= new Long(0);
    /**
     * Float.MIN_VALUE is the smallest positive float, so the negated MAX_VALUE is the lowest
     * value.
     */
    public static final Float   REAL_MIN = new Float(-Float.MAX_VALUE);
    public static final Double  LREAL_MIN= new Double(-Double.MAX_VALUE);

    public static final Short   ENUM8_MIN = USINT_MIN;
    public static final Integer ENUM16_MIN= UINT_MIN;

    /**
     * The BOOL slot stays null; getMinValue never reads it because BOOL is not scalar.
     */
    private static Object[]     ms_minVals = new Object [LREAL + 1];
    static {
        ms_minVals[SINT] = SINT_MIN;
        ms_minVals[INT]  = INT_MIN;
        ms_minVals[DINT] = DINT_MIN;
        ms_minVals[LINT] = LINT_MIN;
        ms_minVals[USINT]= USINT_MIN;
        ms_minVals[UINT] = UINT_MIN;
        ms_minVals[UDINT]= UDINT_MIN;
        ms_minVals[REAL] = REAL_MIN;
        ms_minVals[LREAL]= LREAL_MIN;
    }
    
    public static final Byte    SINT_MAX  = new Byte(Byte.MAX_VALUE);
    public static final Short   INT_MAX   = new Short(Short.MAX_VALUE);
    public static final Integer DINT_MAX  = new Integer(Integer.MAX_VALUE);
    public static final Long    LINT_MAX  = new Long(Long.MAX_VALUE);
    /**
     * Unsigned maxima need the next wider type: 255 does not fit a Byte, 65535 not a Short,
     * 4294967295 not an Integer.
     */
    public static final Short   USINT_MAX = new Short((short)255);
    public static final Integer UINT_MAX  = new Integer(65535);
    public static final Long    UDINT_MAX = new Long(4294967295l);
    public static final Float   REAL_MAX  = new Float(Float.MAX_VALUE);
    public static final Double  LREAL_MAX = new Double(Double.MAX_VALUE);
    
    public static final Short   ENUM8_MAX = USINT_MAX;
    public static final Integer ENUM16_MAX= UINT_MAX;

    private static Object[]     ms_maxVals = new Object [LREAL + 1];
    static {
        ms_maxVals[SINT] = SINT_MAX;
        ms_maxVals[INT]  = INT_MAX;
        ms_maxVals[DINT] = DINT_MAX;
        ms_maxVals[LINT] = LINT_MAX;
        ms_maxVals[USINT]= USINT_MAX;
        ms_maxVals[UINT] = UINT_MAX;
        ms_maxVals[UDINT]= UDINT_MAX;
        ms_maxVals[REAL] = REAL_MAX;
        ms_maxVals[LREAL]= LREAL_MAX;
    }

    /**
     * Private constructor to prevent creation of object instances.
     */
    private TypeCode() {
    }

    /**
     * Check, if the typecode represents a scalar/number type (exl. BOOL).
     * @param typeCode the typecode to check
     * @return <tt>true</tt>, if the typecode is scalar, <tt>false</tt>, if not.
     */
    public static boolean isScalar(final int typeCode) {
        // The range 2 to 11 covers SINT through LREAL; BOOL, STRING, bitsets and the enum codes 72
        // and 73 are outside it.
        if (SINT <= typeCode && typeCode <= LREAL) {
            return true;
        }

        return false;
    }

    /**
     * Check, if the typecode represents a float/real type.
     * @param typeCode the typecode to check
     * @return <tt>true</tt>, if the typecode represents REAL or LREAL, <tt>false</tt>, if not.
     */
    public static boolean isFloat(final int typeCode) {
        if (REAL != typeCode && LREAL != typeCode) {
            return false;
        }

        return true;
    }

    /**
     * Check, if the typecode represents a string type.
     * @param typeCode the typecode to check
     * @return <tt>true</tt>, if the typecode stands for a string value.
     */
    public static boolean isString(final int typeCode) {
        if (typeCode == STRING) {
            return true;
        }
        return false;
    }

    /**
     * Check, if the given type is an signed integer type.
     * @param typeCode the typecode to check.
     * @return <tt>true</tt>, if the type is signed.
     */
    public static boolean isSignedType(final int typeCode) {
        // Only codes 2 to 5 (SINT, INT, DINT, LINT) qualify; REAL and LREAL lie above USINT and
        // return false.
        if (isScalar(typeCode) && typeCode < USINT) {
            return true;
        }

        return false;
    }

    /**
     * Check if the typecode represents a bitset type. This is one of:
     * <code>BYTE, WORD, DWORD, LWORD</code>
     * @param typeCode the typecode to check
     * @return <code>true</code> if type is bitset.
     */
    public static boolean isBitset(final int typeCode) {
        // Bitset codes are 18 to 21.
        if (BYTE <= typeCode && typeCode <= LWORD ) {
            return true;
        }
        return false;
    }

    public static int getBitsetByteCount(final int typeCode) {
        if ( !isBitset(typeCode)) {
            return -1;
        }
        // Each step doubles the size: BYTE 1, WORD 2, DWORD 4, LWORD 8 bytes. Non-bitset codes
        // give -1.
        return 1 << (typeCode - BYTE);
    }
     
    public static long getBitsetMinValue(boolean signed, int bitCount) {
        if (signed) {
            // Two's complement lower bound: bitCount 8 gives -128.
            return -(1l << (bitCount - 1));
        } else {
            return 0;
        }
    }
    
    public static long getBitsetMaxValue(boolean signed, int bitCount) {
        if (signed) {
            // bitCount 8 gives 127 when signed and 255 when unsigned.
            return ((1l << (bitCount - 1)) - 1);
        } else {
            return ((1l << bitCount) - 1);
        }
    }

    /**
     * Convert a number into the value class of the given type code.
     * For scalar type codes the value range is checked first.
     * @param number value to convert
     * @param typeCode the resulting (narrow) type code
     * @return Number
     * @throws TypeCheckException if the value given is not inside the range of
     *          the scalar type.
    **/
    public static Number convertToScalar(Number number, int typeCode) throws TypeCheckException {      
        // Only codes 2 to 11 are range-checked; ENUM8 and ENUM16 are converted by the switch below
        // without a check.
        if (TypeCode.isScalar(typeCode)) {
            Number l_minValue = (Number) TypeCode.getMinValue(typeCode);
            Number l_maxValue = (Number) TypeCode.getMaxValue(typeCode);

            // Float types compare as double, so a Double above Float.MAX_VALUE is rejected for
            // REAL.
            if (TypeCode.isFloat(typeCode)) {
                if (l_minValue.doubleValue() > number.doubleValue()) {
                    throw new TypeCheckException(Resources.getText("TYPE_SCALAR_VALUE_TOO_LOW")); 
                }
                if (l_maxValue.doubleValue() < number.doubleValue()) {
                    throw new TypeCheckException(Resources.getText("TYPE_SCALAR_VALUE_TOO_HIGH"));
                }
            } else {
                // Integer types compare as long, which holds every bound including UDINT's
                // 4294967295.
                if (l_minValue.longValue() > number.longValue()) {
                    throw new TypeCheckException(Resources.getText("TYPE_SCALAR_VALUE_TOO_LOW"));
                }
                if (l_maxValue.longValue() < number.longValue()) {
                    throw new TypeCheckException(Resources.getText("TYPE_SCALAR_VALUE_TOO_HIGH"));
                }
                if (number instanceof  Float || number instanceof Double) {
                    // round the data value
                    double l_dblVal = number.doubleValue();
                    // BigDecimal rounds half away from zero, e.g. 2.5 gives 3 and -2.5 gives -3,
                    // where a plain cast would truncate 2.5 to 2.
                    double l_dblValRounded = new BigDecimal(l_dblVal).setScale(0, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    number = l_dblValRounded;
                }
            }
        }

        // Unsigned and enum codes yield the wider wrapper (USINT and ENUM8 as Short, UINT and
        // ENUM16 as Integer, UDINT as Long); any other code throws IllegalArgumentException.
        switch (typeCode) {
        case SINT:
            return new Byte(number.byteValue());
        case USINT:
        case INT:
        case ENUM8:
            return new Short(number.shortValue());
        case UINT:
        case DINT:
        case ENUM16:
            return new Integer(number.intValue());
        case UDINT:
        case LINT:
            return new Long(number.longValue());
        case REAL:
            return new Float(number.floatValue());
        case LREAL:
            return new Double(number.doubleValue());
        default:
            throw new IllegalArgumentException(typeCode + " is not a scalar type code.");
    	}        
	}

    /**
     * Convert a value of the defined typecode to a string suitable for sending to the sensor device.
     * @param value the value to convert.
     * @param typeCode the typecode of the value
     * @return a string containing the string representation of the value.
     */
    public static String valueToString(Object value, int typeCode) {
        switch (typeCode) {
        case VOID:
            return "";
        case BOOL: 
        case INT:
        case DINT:
        case LINT:
        case USINT:
        case UINT:
        case UDINT:
        case REAL:
        case LREAL:
        case ENUM8:
        case ENUM16:
            return value.toString();
        case SINT:   // string representations are cached per byte value
            // Masking maps the signed byte to a table index 0 to 255, e.g. -1 goes to 255.
            int l_idx = (((Byte) value).byteValue() & 0xff);
            // The table is filled lazily, one entry per byte value on first use.
            if (BYTE_TO_STRING_TABLE[l_idx] == null) {
                BYTE_TO_STRING_TABLE[l_idx] = Byte.toString(((Byte) value).byteValue());
            }
            return BYTE_TO_STRING_TABLE[l_idx];
        case STRING:
            return StringHelper.wrapString((String) value);
        case BYTE:
        case WORD: 
        case DWORD:
        case LWORD:
            // Convert value in byte[] to chain of numbers
            byte l_byteArray[] = (byte[]) value;
            // The array length must equal the type's byte count, e.g. 4 for DWORD; otherwise a
            // ClassCastException is thrown.
            if (l_byteArray.length != TypeCode.getBitsetByteCount(typeCode)) {
                throw new ClassCastException("illegal byte[] has illegal size ");
            }
            StringBuilder l_result = new StringBuilder("0x");
            // starting with the highest byte
            for (int i = 0; i < l_byteArray.length; ++i) {
                // The bit offset runs from the last byte downwards: for a 4-byte array, i = 0
                // reads offset 24.
                long l_lValue = BitsetHelper.getLong(l_byteArray, (l_byteArray.length - (1 + i)) * 8, 8, false);
                StringBuilder l_hexVal = new StringBuilder(Long.toString(l_lValue, 16));
                // Pads to two hex digits so each byte takes a fixed width: 5 becomes "05", and a
                // WORD always yields "0x" plus four digits.
                if (l_hexVal.length() < 2) {
                    l_hexVal = l_hexVal.insert(0, '0');
                }
                l_result.append(l_hexVal);
            }
            return l_result.toString();
        default:
            throw new IllegalArgumentException("Illegal typecode " + typeCode);
        }
    }


    /**
     * Convert a String to a value of the defined typecode.
     * Failures get reported by a NumberFormatException.
     * @param string the string to convert.
     * @param typeCode the typecode (internal typecode used here).
     * @return a Object containing the representation of the string for the given typecode.
     */
    public static Object stringToValue(String string, int typeCode) {
        switch (typeCode) {
        case VOID:
            return null;
        case BOOL:
            // Boolean.valueOf yields true only for "true" in any case; anything else, null
            // included, gives false.
            return Boolean.valueOf(string);
        case SINT:
            // Narrowing casts keep only the low bits: "300" as SINT gives 44.
            return new Byte((byte) Util.convertToLong(string));
        case USINT:
        case INT:
        case ENUM8:
            return new Short((short) Util.convertToLong(string));
        case UINT:
        case DINT:
        case ENUM16:
            return new Integer((int) Util.convertToLong(string));
        case UDINT:
        case LINT:
            return new Long(Util.convertToLong(string));
        case REAL:
            return new Float(Util.convertToDouble(string));
        case LREAL:
            return new Double(Util.convertToDouble(string));
        case STRING:
            try {
                return StringHelper.unwrapString(string);
            } catch (ParseException e) {
                // Rethrown as NumberFormatException so callers handle one failure type.
                throw new NumberFormatException();
            }
        case BYTE:
        case WORD:
        case DWORD:
        case LWORD:
            // Requires a lowercase "0x" prefix and exactly two hex digits per byte, e.g. "0x1a2b"
            // for WORD; anything else throws NumberFormatException.
            if (string.startsWith("0x") 
                    && (string.length() - 2) == TypeCode.getBitsetByteCount(typeCode) * 2) {
                // skip the "0x"
                string = string.substring(2);
                byte l_result[] = new byte[string.length() / 2];
                for (int i = 0; i < l_result.length; ++i) {
                    // parse two hex digits per byte
                    String l_hexVal = string.substring(i * 2, i * 2 + 2);
                    // The first digit pair goes to index 0; a non-hex pair makes parseLong throw
                    // NumberFormatException.
                    long l_lVal = Long.parseLong(l_hexVal, 16);
                    l_result[i] = (byte) l_lVal;
                }
                return l_result;
            }
            throw new NumberFormatException();
        default:
            throw new IllegalArgumentException("Illegal typecode " + typeCode);
        }
    }


    /**
     * For displaying the typecodes as String this function returns the type name to a given typecode.
     * @param typecode the typecode to convert to a string
     * @return String representation for the typecode
     */
    public static String getTypeCodeString(int typecode) {
        switch (typecode) {
        case VOID:
            return "VOID";
        case BOOL:
            return "BOOL";
        case SINT:
            return "SINT";
        case INT:
            return "INT";
        case DINT:
            return "DINIT";
        case LINT:
            return "LINT";
        case USINT:
            return "USINT";
        case UINT:
            return "UINT";
        case UDINT:
            return "UDINT";
        case REAL:
            return "REAL";
        case LREAL:
            return "LREAL";
        case STRING:
            return "STRING";
        case BYTE:
            return "BYTE";
        case WORD:
            return "WORD";
        case DWORD:
            return "DWORD";
        case LWORD:
            return "LWORD";
        case ENUM8:
            return "ENUM8";
        case ENUM16:
            return "ENUM16";
        default:
            throw new IllegalArgumentException("Illegal typecode " + typecode);
       }
    }

    public static Object getDefaultValue(int type) {
        // VOID returns null from the table. Codes with no default throw IllegalArgumentException;
        // for codes getTypeCodeString does not know, its own exception is thrown first with a
        // different message.
        if (type == VOID || type == BOOL || isScalar(type) ) {
            return ms_defVals[type];
        } else {
            switch(type) {
            case ENUM8:
                return ENUM8_DEF;
            case ENUM16:
                return ENUM16_DEF;
            case STRING:
                return STRING_DEF;
            case BYTE:
                // Copies, so a caller writing into the returned array cannot change later
                // defaults.
                return BYTE_DEF.clone();
            case WORD:
                return WORD_DEF.clone();
            case DWORD:
                return DWORD_DEF.clone();
            case LWORD:
                return LWORD_DEF.clone();
            default:
                throw new IllegalArgumentException(getTypeCodeString(type) + " has no DefaultValue!");
            }
        }
    }

    /**
     * Get the minimum value for a data type scalar code.
     *
     * The minimum value is needed to check the range of a value to be transmitted to the sensor.
     * @param scalarTypecode the typecode of the value
     * @return the minimum value of the given typecode.
     */
    public static Comparable<?> getMinValue(int scalarTypecode) {
        // Only scalars and the two enums have bounds; BOOL, STRING and bitsets throw.
        if (isScalar(scalarTypecode) ) {
            return (Comparable<?>) ms_minVals[scalarTypecode];
        } else {
            switch (scalarTypecode) {
            case ENUM8:
                return ENUM8_MIN;
            case ENUM16:
                return ENUM16_MIN;
            default:
                throw new IllegalArgumentException(getTypeCodeString(scalarTypecode) + " has no MinValue!");
            }
        }
    }

    /**
     * Get the maximum value for a data type scalar code. 
     *
     * The maximum value is needed to check the range of a value to be transmitted to the sensor.
     * @param scalarTypecode the typecode of the value
     * @return the maximum value of the given typecode.
     */
    public static Comparable<?> getMaxValue(int scalarTypecode) {
        if (isScalar(scalarTypecode)) {
            return (Comparable<?>) ms_maxVals[scalarTypecode];
        } else {
            switch(scalarTypecode) {
            case ENUM8:
                return ENUM8_MAX;
            case ENUM16:
                return ENUM16_MAX;
            default:
                throw new IllegalArgumentException(getTypeCodeString(scalarTypecode) + " has no MaxValue!");
            }
        }
    }
    /**
     * Check if the typecode represents an enumeration type.
     * This is one of: ENUM8|16.
     * @param typeCode the typecode to check
     * @return <code>true</code> if the type is an ENUM8 or ENUM16.
     */
    public static boolean isEnumType(final int typeCode) {
        if (typeCode == ENUM8 || typeCode == ENUM16) {
            return true;
        }
        return false;
    }
    /*
     * Cache of string representations of SINT values, indexed by unsigned byte value.
     */
    private static final String[] BYTE_TO_STRING_TABLE = new String[256];
}
