package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Static helpers for SOPAS value types: range checks, comparisons, parsing of default-value
 * strings, per-type default values and bounds.
 */
public final class TypeUtils {

	/**
	 * Holds only static methods, so instances are not meant to be created.
	 */
	private TypeUtils() {
	}

	/**
	 * Checks if the given value lies within the minimum and maximum value
	 * of the given type.
	 * 
	 * @param value The value to check.
	 * @param type The type providing the value range.
	 * @return true if the value is neither below the minimum nor above the
	 *    maximum of the type.
	 */
	public static boolean isValid(Number value, INumberType type) {
		// Both bounds are inclusive: compare(min, value) > 0 means the minimum lies above the
		// value. compare throws when one side is an integer class and the other a floating class,
		// so value must use the same kind of Number as the type's bounds.
		boolean l_isBelowMinimum = compare(type.getMinValue(), value) > 0;
		boolean l_isAboveMaximum = compare(type.getMaxValue(), value) < 0;
		return ((!l_isBelowMinimum) && (!l_isAboveMaximum));
	}
	
	public static boolean isValid(String value, IStringType type) {
		// The maximum length is inclusive and compared against String.length(), which counts
		// UTF-16 chars.
		if (type.getMaxLength() >= value.length()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a UDInt type with minimum 10, maximum 20 and default 12, then prints those three
	 * values.
	 */
	public static void main(String[] args) throws ParseException {
		UDIntType.Builder b = new UDIntType.Builder();
		b.minValue(ValueReader.parseNumber("10", b.build()).longValue());
		b.maxValue(ValueReader.parseNumber("20", b.build()).longValue());
		b.defaultValue(ValueReader.parseNumber("12", b.build()).longValue());
		UDIntType l_udIntType = b.build();
		System.out.println(l_udIntType.getMinValue());
		System.out.println(l_udIntType.getMaxValue());
		System.out.println(l_udIntType.getDefaultValue());
	}
	
	/**
	 * Widens every primitive wrapper to Long or Double so compare only has to handle a few pairs.
	 * BigInteger and any other Number subclass are returned unchanged.
	 */
	private static Number promote(Number number) {
		if (
			(number instanceof Byte) ||
			(number instanceof Short) ||
			(number instanceof Integer) ||
			(number instanceof Long)
		) {
			return number.longValue();
		} 
		if (
			(number instanceof Float) ||
			(number instanceof Double)
		) {
			return number.doubleValue();
		}
		return number;
	}
	
	/**
	 * Only integer against integer (Long or BigInteger) or floating against floating is supported.
	 * For example, compare(5, 5L) gives 0, but compare(5, 5.0) throws.
	 */
	public static int compare(Number number1, Number number2) {
		Number l_number1 = promote(number1);
		Number l_number2 = promote(number2);
		
		if ((l_number1 instanceof Long) && (l_number2 instanceof Long)) {
			return ((Long)l_number1).compareTo((Long)l_number2);
		}
		if ((l_number1 instanceof Double) && (l_number2 instanceof Double)) {
			return ((Double)l_number1).compareTo((Double)l_number2);
		}
		if ((l_number1 instanceof BigInteger) && (l_number2 instanceof Long)) {
			return ((BigInteger)l_number1).compareTo(BigInteger.valueOf(l_number2.longValue()));
		}
		if ((l_number1 instanceof Long) && (l_number2 instanceof BigInteger)) {
			return BigInteger.valueOf(l_number1.longValue()).compareTo((BigInteger)l_number2);
		}
		if ((l_number1 instanceof BigInteger) && (l_number2 instanceof BigInteger)) {
			return ((BigInteger)l_number1).compareTo((BigInteger)l_number2);
		}
		throw new RuntimeException(String.format("Cannot compare number types %s and %s.", number1.getClass(), number2.getClass()));
	}
	/**
	 * Converts the given value to the type of the given number type.
	 * 
	 * This method is used to ensure a correct type of the default value.
	 * 
	 * @param value The value to convert into the give type.
	 * @param type The type to which the given value shall be converted to.
	 * 
	 * @return The value converted to the correct type.
	 */
	public static Number convertToType(Number value, INumberType type) {
		// Each branch narrows with Java's primitive conversion, so out-of-range values wrap rather
		// than fail. For example, 300 converted for ISIntType gives byte 44. Unsigned types use
		// the next wider signed class (USInt as short, UInt as int, UDInt as long, ULInt as
		// BigInteger), matching getMaxValue.
		if (type instanceof ISIntType) {
			return value.byteValue();
		}
		
		if ((type instanceof IIntType) || (type instanceof IUSIntType) || (type instanceof IIntXType)) {
			return value.shortValue();
		}
		
		if ((type instanceof IDIntType) || (type instanceof IUIntType) || (type instanceof IUIntXType) ) {
			return value.intValue();
		}
		
		if ((type instanceof ILIntType) || (type instanceof IUDIntType) ) {
			return value.longValue();
		}
		if (type instanceof IULIntType) {
			if (value instanceof BigInteger) {
				return value;
			}
			return BigInteger.valueOf(value.longValue());
		}
		if (type instanceof IRealType) {
			return value.floatValue();
		}
		if (type instanceof ILRealType) {
			return value.doubleValue();
		}
		// Reached for any number type not listed above.
		throw new IllegalStateException("Unknown number type: " + type);
	}
	
	/**
	 * Null or empty input yields defaultIfNull. Text that is malformed or out of range for the
	 * target class does too, after the stack trace is printed. For example, "128" for ISIntType
	 * fails Byte.valueOf. An unknown type still throws IllegalStateException.
	 */
	public static Number toNumber(String defaultValue, INumberType type, Number defaultIfNull) {
		if ( (defaultValue == null) || (defaultValue.isEmpty()) ) {
			return defaultIfNull;
		}
		try {
			if (type instanceof ISIntType) {
				return Byte.valueOf(defaultValue);
			}
			if ((type instanceof IIntType) || (type instanceof IUSIntType) || (type instanceof IIntXType)) {
				return Short.valueOf(defaultValue);
			}
			if ((type instanceof IDIntType) || (type instanceof IUIntType) || (type instanceof IUIntXType)) {
				return Integer.valueOf(defaultValue);
			}
			if ((type instanceof ILIntType) || (type instanceof IUDIntType)) {
				return Long.valueOf(defaultValue);
			}
			if (type instanceof IULIntType) {
				return new BigInteger(defaultValue);
			}
			if (type instanceof IRealType) {
				return Float.valueOf(defaultValue);
			}
			if (type instanceof ILRealType) {
				return Double.valueOf(defaultValue);
			}
			throw new IllegalStateException("Unknown number type: " + type);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return defaultIfNull;
		}
	}
	
	/**
	 * Floating types are compared as doubles. The BigInteger branch requires both arguments to be
	 * BigInteger, otherwise the casts throw. All other types are compared through longValue.
	 */
	public static int compareNumbers(INumberType type, Number n1, Number n2) {
		if (isFloatingPointType(type)) {
			return Double.compare(n1.doubleValue(), n2.doubleValue());
		}
		if (isBigIntegerType(type)) {
			BigInteger l_n1AsBigInteger = (BigInteger) n1;
			BigInteger l_n2AsBigInteger = (BigInteger) n2;
			return l_n1AsBigInteger.compareTo(l_n2AsBigInteger);
		}
		if (n1.longValue() < n2.longValue()) {
			return -1;
		}
		if (n1.longValue() > n2.longValue()) {
			return 1;
		}
		return 0;
	}

	public static boolean isFloatingPointType(INumberType type) {
		return ((type instanceof IRealType) || (type instanceof ILRealType));
	}

	public static boolean isBigIntegerType(INumberType type) {
		return (type instanceof ULIntType);
	}
	
	/**
	 * Returns true for every bool type.
	 */
	public static boolean getDefaultValue(IBoolType type) {
		return Boolean.TRUE;
	}
	
	/**
	 * Returns zero in the same Number class that convertToType and toNumber produce for the type.
	 */
	public static Number getDefaultValue(INumberType type) {
		if (type instanceof ISIntType) {
			return (byte) 0;
		}
		if ((type instanceof IIntType) || (type instanceof IUSIntType) || (type instanceof IIntXType)) {
			return (short) 0;
		}
		if ((type instanceof IDIntType) || (type instanceof IUIntType) || (type instanceof IUIntXType)) {
			return 0;
		}
		if ((type instanceof ILIntType) || (type instanceof IUDIntType)) {
			return (long) 0;
		}
		if (type instanceof IULIntType) {
			return new BigInteger("0");
		}
		if (type instanceof IRealType) {
			return (float) 0.0;
		}
		if (type instanceof ILRealType) {
			return 0.0;
		}
		throw new IllegalStateException("Unknown number type: " + type);
	}
	
	public static Number getDefaultValue(IEnumType type) {
		if ((type instanceof IEnum8Type) || (type instanceof IEnum16Type) || (type instanceof IEnum16Type)) {
			return 0;
		}
		throw new IllegalStateException("Unknown enum type: " + type);
	}
	
	public static String getDefaultValue(IStringType type) {
		if (!type.hasFixedLength()) {
			return "";
		}
		int l_length = type.getMaxLength();
		byte[] l_chars = new byte[l_length];
		Arrays.fill(l_chars, (byte) 0);
		return "";
	}
	
	/**
	 * Returns the minimum value of the given number type (including
	 * unsigned integers and floating point types).
	 * 
	 * @param type The type to get the min value of.
	 * @return The minimum value of the given type as number.
	 */
	public static Number getMinValue(INumberType type) {

		if (type instanceof ISIntType) {
			// The casts give the two's-complement minimums: (byte) 0x80 is -128 and (short) 0x8000
			// is -32768.
			return (byte) 0x80;
		}
		if (type instanceof IIntType) {
			return (short) 0x8000;
		}
		if (type instanceof IDIntType) {
			return Integer.MIN_VALUE;
		}
		if (type instanceof ILIntType) {
			return Long.MIN_VALUE;
		}
		if (type instanceof IUSIntType) {
			return (short) 0x0;
		}
		if (type instanceof IUIntType) {
			return 0x0;
		}
		if (type instanceof IUDIntType) {
			return (long) 0x0;
		}
		if (type instanceof IULIntType) {
			return IULIntType.ULINT_MIN_VALUE;
		}
		if (type instanceof IRealType) {
			// The negated MAX_VALUE is used because Float.MIN_VALUE is the smallest positive
			// float, not the most negative one.
			return -Float.MAX_VALUE;
		}
		if (type instanceof ILRealType) {
			return -Double.MAX_VALUE;
		}
		if (type instanceof IIntXType) {
			int l_bits = ((IIntXType)type).getWidth();
			return (short)(1 << (l_bits - 1));
		}
		if (type instanceof IUIntXType) {
			return 0x0;
		}
		throw new IllegalStateException("Unknown number type: " + type);
	}

	/**
	 * Returns the maximum value of the given number type (including
	 * unsigned integers and floating point types).
	 * 
	 * @param type The type to get the max value of.
	 * @return The maximum value of the given type as number.
	 */
	public static Number getMaxValue(INumberType type) {
		
		if (type instanceof ISIntType) {
			return (byte) 0x7F;
		}
		if (type instanceof IIntType) {
			return (short) 0x7FFF;
		}
		if (type instanceof IDIntType) {
			return Integer.MAX_VALUE;
		}
		if (type instanceof ILIntType) {
			return Long.MAX_VALUE;
		}
		if (type instanceof IUSIntType) {
			// 0xFF is 255, which needs a short; as a byte it would read as -1.
			return (short) 0xFF;
		}
		if (type instanceof IUIntType) {
			return 0xFFFF;
		}
		if (type instanceof IUDIntType) {
			// The L suffix is required, because the int literal 0xFFFFFFFF is -1, while
			// 0xFFFFFFFFL is 4294967295.
			return 0xFFFFFFFFL;
		}
		if (type instanceof IULIntType) {
			return IULIntType.ULINT_MAX_VALUE;
		}
		if (type instanceof IRealType) {
			return Float.MAX_VALUE;
		}
		if (type instanceof ILRealType) {
			return Double.MAX_VALUE;
		}
		if (type instanceof IIntXType) {
			int l_bits = ((IIntXType)type).getWidth();
			return (short)(~(1 << (l_bits-1)));
		}	
		if (type instanceof IUIntXType) {
			int l_bits = ((IUIntXType)type).getWidth();
			return ~(1 << (l_bits-1));
		}
		throw new IllegalStateException("Unknown number type: " + type);
	}

	/**
	 * Returns the boolean value represented in the given string, or
	 * the default value of the parameter defaultIfNull, if the given string
	 * is null or empty.
	 * @param defaultValue The string that holds a boolean value.
	 * @param defaultIfNull The default value if the first string has not some
	 *    meaning full value.
	 * @return The boolean contained in the given string or the defaultIfNull
	 *    value.
	 */
	public static boolean toBoolean(String defaultValue, boolean defaultIfNull) {
		if ( (defaultValue == null) || (defaultValue.isEmpty()) ) {
			return defaultIfNull;
		}
		// Boolean.valueOf gives true only for "true" in any letter case. Every other non-empty
		// string gives false.
		return Boolean.valueOf(defaultValue);
	}

}
