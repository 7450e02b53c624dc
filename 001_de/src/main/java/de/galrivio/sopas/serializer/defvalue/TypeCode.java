package de.galrivio.sopas.serializer.defvalue;

/**
 * The <code>TypeCode</code> helper class.
 * <p>
 * Type names follow IEC 61131-3.
 * </p>
 *
 */
public class TypeCode {
    // some common types for all PLC
    /** void */
	public static final int VOID = 0;
	/** bool */
	public static final int BOOL = 1;

	// integer types
	/** signed byte !!! */
	public static final int SINT = 2;
	/** signed integer 2 bytes */
	public static final int INT = 3;
	/** signed long 4 bytes */
	public static final int DINT = 4;
	/** signed long 8 bytes */
	public static final int LINT = 5;
	/** unsigned byte */
	public static final int USINT = 6;
	/** unsigned integer 2 bytes */
	public static final int UINT = 7;
	/** unsigned long 4 bytes */
	public static final int UDINT = 8;
	// reals
	/** real = float (4 bytes) */
	public static final int REAL = 10;
	/** lreal = double (8 bytes) */
	public static final int LREAL = 11;

	/** enum8 */
	public static final int ENUM8 = 72;
	/** enum16 */
	public static final int ENUM16 = 73;

	/** string */
	public static final int STRING = 17;
	/** byte array - 1 byte */
	public static final int BYTE = 18;
	/** byte array - 2 bytes */
	public static final int WORD = 19;
	/** byte array - 4 bytes */
	public static final int DWORD = 20;
	/** byte array - 8 bytes */
	public static final int LWORD = 21;

	// Default values for each type
    /** Default value for type BOOL */
    public static final Boolean BOOL_DEF = Boolean.FALSE;
    /** Default value for type SINT */
    public static final Byte SINT_DEF = new Byte((byte)0);
    /** Default value for type INT */
    public static final Short INT_DEF = new Short((short)0);
    /** Default value for type DINT */
    public static final Integer DINT_DEF = new Integer(0);
    /** Default value for type LINT */
    public static final Long LINT_DEF = new Long(0L);
    /** Default value for type USINT */
    public static final Short USINT_DEF = new Short((short)0);
    /** Default value for type UINT */
    public static final Integer UINT_DEF = new Integer(0);
    /** Default value for type UDINT */
    public static final Long UDINT_DEF = new Long(0L);
    /** Default value for type REAL */
    public static final Float REAL_DEF = new Float(0.0f);
    /** Default value for type LREAL */
    public static final Double LREAL_DEF = new Double(0.0);
	/** Default value for type ENUM8 */
	public static final Short ENUM8_DEF = TypeCode.USINT_DEF;
	/** Default value for type ENUM16 */
	public static final Integer ENUM16_DEF = TypeCode.UINT_DEF;
    /** Default value for type String */
    public static final String STRING_DEF = "";
    /** Default value for type BYTE */
    public static final byte [] BYTE_DEF = new byte[1];
    /** Default value for type WORD */
    public static final byte [] WORD_DEF = new byte[2];
    /** Default value for type DWORD */
    public static final byte [] DWORD_DEF = new byte[4];
    /** Default value for type LWORD */
    public static final byte [] LWORD_DEF = new byte[8];

    // Minimum values for each type
    /** Minimum value for type SINT */
    public static final Byte SINT_MIN = new Byte(Byte.MIN_VALUE);
    /** Minimum value for type INT */
    public static final Short INT_MIN = new Short(Short.MIN_VALUE);
    /** Minimum value for type DINT */
    public static final Integer DINT_MIN = new Integer(Integer.MIN_VALUE);
    /** Minimum value for type LINT */
    public static final Long LINT_MIN = new Long(Long.MIN_VALUE);
    /** Minimum value for type USINT */
    public static final Short USINT_MIN = new Short((short)0);
    /** Minimum value for type UINT */
    public static final Integer UINT_MIN =  new Integer(0);
    /** Minimum value for type UDINT */
    public static final Long UDINT_MIN = new Long(0L);
    /** Minimum value for type REAL */
    public static final Float REAL_MIN = new Float(-Float.MAX_VALUE);
    /** Minimum value for type LREAL */
    public static final Double LREAL_MIN = new Double(-Double.MAX_VALUE);
	/** Minimum value for type ENUM8 */
	public static final Short ENUM8_MIN = TypeCode.USINT_MIN;
	/** Minimum value for type ENUM16 */
	public static final Integer ENUM16_MIN = TypeCode.UINT_MIN;

	// Maximum values for each type
    /** Maximum value for type SINT */
    public static final Byte SINT_MAX = new Byte(Byte.MAX_VALUE);
    /** Maximum value for type INT */
    public static final Short INT_MAX = new Short(Short.MAX_VALUE);
    /** Maximum value for type DINT */
    public static final Integer DINT_MAX = new Integer(Integer.MAX_VALUE);
    /** Maximum value for type LINT */
    public static final Long LINT_MAX = new Long(Long.MAX_VALUE);
    /** Maximum value for type USINT */
    public static final Short USINT_MAX = new Short((short)255);
    /** Maximum value for type UINT */
    public static final Integer UINT_MAX =  new Integer(65535);
    /** Maximum value for type UDINT */
    public static final Long UDINT_MAX = new Long(4294967295L);
    /** Maximum value for type REAL */
    public static final Float REAL_MAX = new Float(Float.MAX_VALUE);
    /** Maximum value for type LREAL */
    public static final Double LREAL_MAX = new Double(Double.MAX_VALUE);
	/** Maximum value for type ENUM8 */
	public static final Short ENUM8_MAX = TypeCode.USINT_MAX;
	/** Maximum value for type ENUM16 */
	public static final Integer ENUM16_MAX = TypeCode.UINT_MAX;


	/** List with defaultvalues for each type */
    private static Object[] ms_defVals;
	/** List with minimum break limits for each type */
	private static Object[] ms_minVals;
	/** List with maximum break limits for each tuype */
	private static Object[] ms_maxVals;

    static {
        /** initialize defaults */
        ms_defVals = new Object [12];
        // The tables have 12 slots, covering codes 0 to 11 only. ENUM8, ENUM16 and the bitset
        // codes lie beyond them and are answered by the getters directly. The VOID slot is never
        // set, so getDefaultValue(VOID) returns null.
        ms_defVals[BOOL] = BOOL_DEF;
        ms_defVals[SINT] = SINT_DEF;
        ms_defVals[INT] = INT_DEF;
        ms_defVals[DINT] = DINT_DEF;
        ms_defVals[LINT] = LINT_DEF;
        ms_defVals[USINT] = USINT_DEF;
        ms_defVals[UINT] = UINT_DEF;
        ms_defVals[UDINT] = UDINT_DEF;
        ms_defVals[REAL] = REAL_DEF;
        ms_defVals[LREAL] = LREAL_DEF;
        // ## ENUM8, ENUM16, BYTE, WORD, DWORD, LWORD are treated in different way

        /** initialize minimum values */
        ms_minVals = new Object [12];
        // BOOL gets no limit entry. getMinValue and getMaxValue reject it, since isScalar excludes
        // code 1.
        ms_minVals[SINT] = SINT_MIN;
        ms_minVals[INT] = INT_MIN;
        ms_minVals[DINT] = DINT_MIN;
        ms_minVals[LINT] = LINT_MIN;
        ms_minVals[USINT] = USINT_MIN;
        ms_minVals[UINT] = UINT_MIN;
        ms_minVals[UDINT] = UDINT_MIN;
        ms_minVals[REAL] = REAL_MIN;
        ms_minVals[LREAL] = LREAL_MIN;
        // ## ENUM8, ENUM16 are treated in different way

        /** initialize maximum values */
        ms_maxVals = new Object [12];
        ms_maxVals[SINT] = SINT_MAX;
        ms_maxVals[INT] = INT_MAX;
        ms_maxVals[DINT] = DINT_MAX;
        ms_maxVals[LINT] = LINT_MAX;
        // Unsigned maxima are held in the next wider Java type (USINT as Short, UINT as Integer,
        // UDINT as Long). This lets 255, 65535 and 4294967295 be stored without sign wrap.
        ms_maxVals[USINT] = USINT_MAX;
        ms_maxVals[UINT] = UINT_MAX;
        ms_maxVals[UDINT] = UDINT_MAX;
        ms_maxVals[REAL] = REAL_MAX;
        ms_maxVals[LREAL] = LREAL_MAX;
        // ## ENUM8, ENUM16 are treated in different way
    }

    /**
     * Hidden Constructor
     */
    private TypeCode() {}

    /**
     * Checks whether the <code>typeCode</code> is a code of a scalar datatype.
     * @param typeCode The code of the type to check.
     * @return The result: <code>true</code> for scalar types,
     *         <code>false</code> otherwise.
     */
    public static boolean isScalar(int typeCode) {
        // Covers SINT through LREAL (codes 2 to 11). BOOL, the enums, STRING and the bitsets are
        // not scalar.
        return (SINT <= typeCode) && (typeCode <= LREAL);
    }

    /**
     * Checks whether the <code>typeCode</code> is a code of string datatype.
     * @param typeCode The code of the type to check.
     * @return The result: <code>true</code> for string types,
     *         <code>false</code> otherwise.
     */
    public static boolean isString(int typeCode) {
        return typeCode == STRING;
    }


    /**
     * Determines whether the <code>typeCode</code> is a code of
     * an signed datatype. The caller of this method must check
     * first whether the data type is integer. For all non integer
     * types this determination is not possible and always false
     * is returned!
     *
     * @param typeCode The code of the type to check.
     * @return The result: <code>true</code> for signed types,
     *         <code>false</code> otherwise.
     */
    public static boolean isSignedType(int typeCode) {
        // True only for codes 2 to 5 (SINT, INT, DINT, LINT). REAL and LREAL pass isScalar but are
        // not below 6, so they report false.
        return isScalar(typeCode) && (typeCode < USINT);
    }

    /**
     * Checks whether the <code>typeCode</code> is a code of a bitset type.
     * @param typeCode The code of the type to check.
     * @return The result: <code>true</code> for bitset types,
     *         <code>false</code> otherwise.
     */
    public static boolean isBitset(int typeCode) {
        return (BYTE <= typeCode) && (typeCode <= LWORD);
    }

    /**
     * Returns the number of bytes that are associated to a bitset type.
     * @param typeCode The typecode to check.
     * @return The corresponding number of bytes. In case of not handleable
     *         typeCode -1 is returned.
     */
    public static int getBitsetByteCount(int typeCode) {
        if (!isBitset(typeCode))
            return -1;
        // Codes 18 to 21 map to 1 << 0..3: BYTE 1, WORD 2, DWORD 4 and LWORD 8 bytes. This depends
        // on the four codes staying consecutive and in this order.
        return (1 << (typeCode - BYTE));
    }

    /**
     * Returns the minimum value for a bitset type
     * @param signed Signed or unsigned
     * @param width  The width of the type
     * @return The minimum value
     */
    public static long getBitsetMinValue(boolean signed, int width) {
    	if (signed) {
    		// width is in bits. Signed width 8 gives -128, and width 64 gives Long.MIN_VALUE.
    		return -(1L << (width - 1L));
    	} else {
    		return 0L;
    	}
    }

    /**
     * Returns the maximum value for a bitset type
     * @param signed Signed or unsigned
     * @param width  The width of the type
     * @return The maximum value
     */
    public static long getBitsetMaxValue(boolean signed, int width) {
    	if (signed) {
    		return (1L << (width - 1L)) - 1L;
    	} else {
    		// Unsigned width 8 gives 255. Java masks long shift counts to six bits, so unsigned
    		// width 64 gives (1L << 0) - 1 = 0. Usable unsigned widths are 1 to 63.
    		return (1L << width) - 1L;
    	}
    }

	/**
	 * Takes a number and converts in to an Object instance of the corresponding
	 * Java internal type.
	 * @param number The number to convert.
	 * @param typeCode The type code of the number.
	 * @return The converted value.
	 */
	public static Number convertToScalar(Number number, int typeCode) {
		// There is no range check: values are narrowed by the Number accessors and wrap, e.g. 300
		// as SINT becomes 44. Unsigned and enum codes get the same wider Java types as their limit
		// constants.
		switch (typeCode) {
			case SINT:
				return new Byte(number.byteValue());
			case INT :
			case USINT:
			case ENUM8:
				return new Short(number.shortValue());
			case DINT:
			case UINT :
			case ENUM16:
				return new Integer(number.intValue());
			case LINT:
			case UDINT:
				return new Long(number.longValue());
			case REAL :
				return new Float(number.floatValue());
			case LREAL :
				return new Double(number.doubleValue());
			default :
                throw new IllegalArgumentException(typeCode + " is not a scalar type code.");
		}
	}

    /**
     * Returns a string representation for the <code>typeCode</code>.
     * @param typeCode The typecode.
     * @return The corresponding stringrepresentation.
     */
    public static String getTypeCodeString(int typeCode) {
        // Unknown codes throw here. getDefaultValue, getMinValue and getMaxValue call this method
        // to build their messages, so an unknown code surfaces as "Illegal typecode" instead of
        // their own message.
        switch ( typeCode ) {
            case VOID : return "VOID";
            case BOOL : return "BOOL";
            case SINT : return "SINT";
            case INT : return "INT";
            case DINT : return "DINIT";
            case LINT : return "LINT";
            case USINT : return "USINT";
            case UINT : return "UINT";
            case UDINT : return "UDINT";
            case REAL : return "REAL";
            case LREAL : return "LREAL";

            case ENUM8: return "ENUM8";
			case ENUM16: return "ENUM16";

            case STRING : return "STRING";
            case BYTE  : return "BYTE";
            case WORD : return "WORD";
            case DWORD : return "DWORD";
            case LWORD : return "LWORD";

            default:
                throw new IllegalArgumentException("Illegal typecode " + typeCode);
        }
    }

    /**
     * Returns the default value for the <code>typeCode</code>.
     * @param typeCode The typecode.
     * @return The default value. A cloned intance of the associated array is
     * returned for bitset types!
     */
    public static Object getDefaultValue(int typeCode) {
        // Scalar defaults are shared immutable wrappers and are returned as is.
        if ((typeCode == VOID) || (typeCode == BOOL) || isScalar(typeCode))
            return ms_defVals[typeCode];
        if (typeCode == ENUM8) 
            return ENUM8_DEF; // enum8 / 16
        if (typeCode == ENUM16) 
            return ENUM16_DEF; // enum8 / 16
        if (typeCode == STRING)
            return STRING_DEF; // string
        // Bitset defaults are cloned, so each caller gets a fresh zeroed array and cannot alter
        // the shared constant.
        if (typeCode == BYTE)
            return BYTE_DEF.clone(); // byte array
        if (typeCode == WORD)
            return WORD_DEF.clone(); // byte array
        if (typeCode == DWORD)
            return DWORD_DEF.clone(); // byte array
        if (typeCode == LWORD)
            return LWORD_DEF.clone(); // byte array

        throw new IllegalArgumentException(getTypeCodeString(typeCode)
                + " has no DefaultValue!");
    }

    /**
     * Returns the minimum value for the <code>typeCode</code>.
     * @param typeCode The typecode.
     * @return The minimum value.
     */
    public static Comparable<?> getMinValue(int typeCode) {
        // Only scalars and enums have limits. BOOL, VOID, STRING and the bitsets throw.
        if (isScalar(typeCode))
            return (Comparable<?>) ms_minVals[typeCode]; // all scalars
        if (typeCode == ENUM8) 
            return ENUM8_MIN; // enum8/16
        if (typeCode == ENUM16) 
            return ENUM16_MIN; // enum8/16

        throw new IllegalArgumentException(getTypeCodeString(typeCode)
                + " has no MinValue!");
    }

    /**
     * Returns the maximum value for the <code>typeCode</code>.
     * @param typeCode The typecode.
     * @return The maximum value.
     */
    public static Comparable<?> getMaxValue(int typeCode) {
        if (isScalar(typeCode))
            return (Comparable<?>) ms_maxVals[typeCode]; // all scalars
        if (typeCode == ENUM8) 
            return ENUM8_MAX; // enum8/16
        if (typeCode == ENUM16) 
            return ENUM16_MAX; // enum8/16

        throw new IllegalArgumentException(getTypeCodeString(typeCode)
                + " has no MaxValue!");
    }

    /**
     * Checks whether the given <code>typeCode</code> is an enum datatype.
     * @param typeCode The code of the type to check.
     * @return <code>true</code> for ENUM8 or ENUM16 type codes,
     *         <code>false</code> otherwise.
     */
    public static boolean isEnumType(int typeCode) {
        return (typeCode == ENUM8) || (typeCode == ENUM16);
    }

    /**
     * Checks whether the <code>typeCode</code> is a code of an integer datatype.
     * @param typeCode The code of the type to check.
     * @return The result: <code>true</code> for interger types,
     *         <code>false</code> otherwise.
     */
     public static boolean isIntegerType(int typeCode) {
         // Scalar codes other than REAL and LREAL, i.e. SINT through UDINT.
         return isScalar(typeCode) && !isFloatType(typeCode);
     }

    /**
     * Checks whether the <code>typeCode</code> is a float datatype.
     * @param typeCode The typeCode to check.
     * @return The result: <code>true</code> for float datatypes,
     *         <code>false</code> otherwise.
     */
     public static boolean isFloatType(int typeCode) {
         return (typeCode == REAL) || (typeCode == LREAL);
     }

    /**
     * Checks whether the <code>value</code> fits into the range of the
     * <code>typeCode</code>.
     * @param typeCode The typeCode.
     * @param value The value to check.
     * @return <code>true</code> if the value fits,
     *         <code>false</code> otherwise.
     */
     public static boolean isInTypeRange(int typeCode, long value) {
         // The assert runs only when assertions are enabled. The limits are widened to long, which
         // holds every integer range here, including UDINT's 4294967295. For LINT the range is all
         // of long, so every value fits.
         assert (isIntegerType(typeCode));
         long minVal = ((Number) (TypeCode.getMinValue(typeCode))).longValue();
         long maxVal = ((Number) (TypeCode.getMaxValue(typeCode))).longValue();
         return (minVal <= value) && (value <= maxVal);
     }

    /**
     * Checks whether the <code>value</code> fits into the range of the
     * <code>typeCode</code>.
     * @param typeCode The typeCode.
     * @param value The value to check.
     * @return <code>true</code> if the value fits,
     *         <code>false</code> otherwise.
     */
     public static boolean isInTypeRange(int typeCode, double value) {
         assert (isFloatType(typeCode));
         double minVal = ((Number) (TypeCode.getMinValue(typeCode))).doubleValue();
         double maxVal = ((Number) (TypeCode.getMaxValue(typeCode))).doubleValue();
         // NaN fails both comparisons and is reported as out of range. Infinities lie beyond
         // ±MAX_VALUE and also fail. For REAL, any double beyond Float.MAX_VALUE fails as well.
         return (minVal <= value) && (value <= maxVal);
     }
}
