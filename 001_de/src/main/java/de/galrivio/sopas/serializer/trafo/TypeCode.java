package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IULIntType;

import java.math.BigInteger;

/**
 * A typecode is just a continuous range of integers identifying all types in a subsystem of interest.
 * It is easy to implement using switch-statements for the simple scalar (or basic) types while compositional
 * and derived types require some additional effort. The mechanism for the later types is not part if this class.
 *
 */
final class TypeCode
{
	/*
	 * The following TypeCodes are based on the typecodes as defined by IEC 61131.
	 */
	static final int VOID = 0;
	/**
	 * The codes are not contiguous: ENUM8 and ENUM16 sit at 72 and 73, well past LWORD at 21.
	 */
	static final int BOOL = 1;
	static final int SINT = 2;
	static final int INT = 3;
	static final int DINT = 4;
	static final int LINT = 5;
	static final int USINT = 6;
	static final int UINT = 7;
	static final int UDINT = 8;
	static final int ULINT = 9;
	static final int REAL = 10;
	static final int LREAL = 11;
	static final int ENUM8 = 72;
	static final int ENUM16 = 73;
	static final int STRING = 17;
	public static final int BYTE = 18; // Actually a UINT8, but we want a char to string...
	public static final int WORD = 19;
	public static final int DWORD = 20;
	public static final int LWORD = 21;

	/**
	 * This equals the highest code, ENUM16.
	 */
	static final int MAX_TYPECODE = 73;

	/*
	 * Then the following UPPER and LOWER constants are added for convenience: Since we need to check for valid values
	 * in case of ENUMs, INTs and DINTs we need to store the extremum values for those type codes in order
	 * to be able to do all type checking in a single function.
	 */
	static final Byte SINT_MIN = new Byte(Byte.MIN_VALUE);
	static final Short INT_MIN = new Short(Short.MIN_VALUE);
	static final Integer DINT_MIN = new Integer(Integer.MIN_VALUE);
	static final Long LINT_MIN = new Long(Long.MIN_VALUE);
	/**
	 * Unsigned bounds use the next wider Java type, since USINT's 255 does not fit a byte and
	 * UDINT's 4294967295 does not fit an int.
	 */
	static final Short USINT_MIN = new Short((short) 0);
	static final Integer UINT_MIN = new Integer(0);
	static final Long UDINT_MIN = new Long(0);
	static final BigInteger ULINT_MIN = IULIntType.ULINT_MIN_VALUE;
	/**
	 * This is the most negative finite float. Float.MIN_VALUE would instead be the smallest
	 * positive value.
	 */
	static final Float REAL_MIN = new Float(-Float.MAX_VALUE);
	static final Double LREAL_MIN = new Double(-Double.MAX_VALUE);
	/**
	 * Enum bounds reuse the unsigned ones, so ENUM8 spans 0-255 and ENUM16 spans 0-65535.
	 */
	static final Short ENUM8_MIN = USINT_MIN;
	static final Integer ENUM16_MIN = UINT_MIN;

	static final Byte SINT_MAX = new Byte(Byte.MAX_VALUE);
	static final Short INT_MAX = new Short(Short.MAX_VALUE);
	static final Integer DINT_MAX = new Integer(Integer.MAX_VALUE);
	static final Long LINT_MAX = new Long(Long.MAX_VALUE);
	static final Short USINT_MAX = new Short((short) 255);
	static final Integer UINT_MAX = new Integer(65535);
	static final Long UDINT_MAX = new Long(4294967295L);
	static final BigInteger ULINT_MAX = IULIntType.ULINT_MAX_VALUE;
	static final Float REAL_MAX = new Float(Float.MAX_VALUE);
	static final Double LREAL_MAX = new Double(Double.MAX_VALUE);
	static final Short ENUM8_MAX = USINT_MAX;
	static final Integer ENUM16_MAX = UINT_MAX;

	/*
	 * Prevent construction of this class
	 */
	private TypeCode()
	{
		super();
	}

	/**
	 * A scalar is not an enum yet, but all numeric IEC 61131 related types from SINT to LREAL.
	 * 
	 * @param typeCode
	 *            The IEC 61131 typcode.
	 * @return
	 */
	static boolean isScalar(int typeCode)
	{
		// This relies on SINT through LREAL being numbered 2 to 11 without gaps. BOOL, STRING,
		// BYTE, WORD, DWORD, LWORD and the enums fall outside.
		return (SINT <= typeCode && typeCode <= LREAL);
	}

	/**
	 * Check if the typeCode in question is one of the float types.
	 * 
	 * @param typeCode
	 *            The IEC 61131 typecode.
	 * @return Whether the typecode is of type REAL or LREAL.
	 */
	static boolean isFloat(int typeCode)
	{
		return (REAL == typeCode || LREAL == typeCode);
	}
	/**
	 * Redirects to check if the typcode passed in is either of ENUM8 or ENUM16.
	 * 
	 * @param typeCode
	 *            The IEC 61131 typecode.
	 * @return Whether the typecode is of ENUM8 or ENUM16.
	 */
	static boolean isEnumType(int typeCode){
		return (typeCode == ENUM8 || typeCode == ENUM16);	
	}
	
	/**
	 * Return the name of the TypeCode for error messages.
	 * 
	 * @param typeCode
	 *            The IEC 61131 typecode.
	 * @return The name of the typecode, e.g. TypeCode.BOOL will resolve to "BOOL".
	 */
	static String getTypeCodeString(final int typeCode)
	{
		// Codes without a case throw, for example 12 to 16, 22 to 71, negatives, and anything
		// above 73.
		switch (typeCode)
		{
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

		case ULINT:
			return "ULINT";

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
			throw new IllegalArgumentException("Illegal typecode " + typeCode);
		}
	}
}
