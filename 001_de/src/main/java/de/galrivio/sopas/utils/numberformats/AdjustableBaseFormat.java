/*
 * Formats and parses numbers for a chosen boxed target type, either as integers in base 10 or 16
 * or as base-10 decimals with a fixed count of fraction digits. Instances come only from
 * getIntegerFormat and getFloatFormat, which share one static map keyed by the calcHashCode value.
 * A digit count other than -1 builds a SopasDecimalFormat to which both format methods hand their
 * work; with -1 they write Long.toString in the base, hex with a "0x" prefix. parse reads the rest
 * of the source from the parse position, checks integer results against the target type's range
 * and rounds floating results to the digit count.
 */
package de.galrivio.sopas.utils.numberformats;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Prints numbers either as decimal with n digits after the comma or as hex numbers.<br>
 *
 *   For optimization getIntegerFormat() and getFloatFormat() cache instances based on their hashCode value.
 */
public final class AdjustableBaseFormat extends NumberFormat
{

	/**
	 * Base 10 :-)
	 */
	public static final Integer BASE_10 = 10;
	
	/**
	 * Base 16
	 */	
	public static final Integer BASE_16 = 16;
	
	/**
	 * The bases the constructor accepts, checked by supportsBase.
	 */
	private static final Integer[] SUPPORTED_VALUES =
		new Integer[] {AdjustableBaseFormat.BASE_10, AdjustableBaseFormat.BASE_16};
	
	/**
	 * Shared by all callers; when two parameter sets give the same key, the entry holds only
	 * whichever was requested last.
	 */
	private static Map<Integer,NumberFormat> ms_instances = new HashMap<Integer,NumberFormat>();
	private final Integer m_base;
	private final Class<? extends Number> m_targetType;
	private final int m_numberOfDecimalDigits;
	/**
	 * 10 to the power of the digit count when that count is positive, else 1; parse multiplies,
	 * rounds with rint and divides, e.g. 2 digits turns 3.14159 into 314.159, then 314, then 3.14.
	 */
	private final double m_roundingFactor;
	/**
	 * Null for the -1 digit count that getIntegerFormat passes, which sends both format methods
	 * down the base path.
	 */
	private final NumberFormat m_decimalFormat;

	/**
	 * The -1 digit count marks the format as integer, so no decimal pattern is built and parse
	 * rounds nothing for integer types.
	 */
	public static NumberFormat getIntegerFormat(Integer base, Class<? extends Number> targetType)
	{
		return getFormat(base, targetType, -1);
	}

	/**
	 * Always base 10; 0 digits gives the pattern "0", so values print with no fraction part.
	 */
	public static NumberFormat getFloatFormat(Class<? extends Number> targetType, int numberOfDecimalDigits)
	{
		return getFormat(BASE_10, targetType, numberOfDecimalDigits);
	}

	private static NumberFormat getFormat(final Integer base, Class<? extends Number> targetType, int numberOfDecimalDigits)
	{
		// The key mixes all three parameters, but distinct sets can still share a key.
		Integer l_hashCode = calcHashCode(base, targetType, numberOfDecimalDigits);
		// First request for this key builds and stores a new instance.
		if(!AdjustableBaseFormat.ms_instances.containsKey(l_hashCode))
		{
			ms_instances.put(l_hashCode,
					new AdjustableBaseFormat(base, targetType, numberOfDecimalDigits));
		}

		AdjustableBaseFormat l_ret = (AdjustableBaseFormat)ms_instances.get(l_hashCode);
		// A stored instance with other fields means two parameter sets share the key, so a fresh
		// instance replaces it and the map keeps only the latest.
		if(!l_ret.m_base.equals(base) ||
		   !l_ret.m_targetType.equals(targetType) ||
           (l_ret.m_numberOfDecimalDigits != numberOfDecimalDigits))
		{
			//hashcode collision
			l_ret = new AdjustableBaseFormat(base, targetType, numberOfDecimalDigits);
			ms_instances.put(l_hashCode, l_ret);
		}

		return l_ret;
	}

	/**
	 * Private, so every instance is created through getFormat and its cache.
	 */
	private AdjustableBaseFormat(Integer base, Class<? extends Number> targetType, int numberOfDecimalDigits)
	{
		super();

		//check integrity
		if(!supportsBase(base))
		{
			throw new IllegalArgumentException("base not supported: " + base);
		}

		// Accepts only the four integer and two floating boxed types, by exact class.
		if(!isValidIntegerType(targetType) && !isValidFloatType(targetType))
		{
			throw new IllegalArgumentException("Illegal target type: " + targetType);
		}

		m_targetType = targetType;
		m_base = base;
		m_numberOfDecimalDigits = numberOfDecimalDigits;

		// E.g. 3 digits gives 1000.0; 0 and -1 give 1.0, so parse rounds to whole numbers.
		m_roundingFactor = (numberOfDecimalDigits > 0) ? Math.pow(10D, numberOfDecimalDigits) : 1D;

		/*constructing prototypical pattern for format-object*/
		if(numberOfDecimalDigits != -1)
		{
			// Any count other than -1 builds "0" followed, for positive counts, by "." and one "0"
			// per digit, e.g. 3 gives "0.000"; counts below -1 also give just "0".
			StringBuffer l_pattern = new StringBuffer("0");
			if(numberOfDecimalDigits > 0)
			{
				l_pattern.append(".");
				for(int i = 0; i < numberOfDecimalDigits; i++)
				{
					l_pattern.append("0");
				}
			}

			m_decimalFormat = new SopasDecimalFormat(l_pattern.toString());
		}
		else
		{
			m_decimalFormat = null;
		}
	}

	/* (non-Javadoc)
	 * @see java.text.NumberFormat#parse(java.lang.String, java.text.ParsePosition)
	 */
	@Override
	public Number parse(String source, ParsePosition parsePosition)
	{
		// Only a lowercase "0x" at the very start of the source is skipped, by moving the index
		// two places past it.
		if(m_base.equals(BASE_16) && source.startsWith("0x"))
		{
			//strip of 0x prefix
			parsePosition.setIndex(parsePosition.getIndex() + 2);
		}

		// The whole remainder must be the number; any trailing text makes the parse below fail.
		String s = source.substring(parsePosition.getIndex());
		if(isValidIntegerType(m_targetType))
		{
			long l;
			try
			{
				// Long.parseLong reads a sign and reads hex digits as a positive value, e.g.
				// "FFFFFF01" gives 4294967041, which checkRange accepts for Integer.
				l = Long.parseLong(s, m_base);
			}
			catch(NumberFormatException e)
			{
				// Resets the index to 0, which makes NumberFormat.parse(String) throw
				// ParseException.
				markParseError(parsePosition, 0);
				return null;
			}

			if(!checkRange(l))
			{
				markParseError(parsePosition, 0);
				return null;
			}

			// On success the index moves to the end of the source.
			parsePosition.setIndex(parsePosition.getIndex() + s.length());

			if(m_targetType.equals(Byte.class))
			{
				// The narrowing cast wraps hex values above the signed maximum, e.g. 0xFF for Byte
				// becomes -1.
				return Byte.valueOf((byte)l);
			}
			else if(m_targetType.equals(Short.class))
			{
				return Short.valueOf((short)l);
			}
			else if(m_targetType.equals(Integer.class))
			{
				return Integer.valueOf((int)l);
			}
			else if(m_targetType.equals(Long.class))
			{
				return Long.valueOf(l);
			}
		}
		else if(isValidFloatType(m_targetType))
		{
			double d;
			// A comma is read as the decimal point, so "1,5" parses as 1.5.
			s = s.replace(',', '.');

			try
			{
				d = Double.parseDouble(s);
			}
			catch(NumberFormatException e)
			{
				markParseError(parsePosition, 0);
				return null;
			}
			// Rounds to the digit count with rint, which takes the even neighbour on an exact
			// half.
			d = Math.rint(d * m_roundingFactor) / m_roundingFactor;

			parsePosition.setIndex(parsePosition.getIndex() + s.length());
			if(m_targetType.equals(Float.class))
			{
				return Float.valueOf((float)d);
			}
			else if(m_targetType.equals(Double.class))
			{
				return Double.valueOf(d);
			}
		}
		// The constructor's type checks leave no target type that reaches this.
		throw new RuntimeException();
	}

	/**
	 * @param l
	 * @return true if the value is in the range of the {@link AdjustableBaseFormat#m_targetType}
	 */
	private boolean checkRange(long l)
	{
		// Bounds of the signed target type, set per type below.
		long l_typeMinValue;
		long l_typeMaxValue;

		if(m_targetType.equals(Byte.class))
		{
			l_typeMinValue = -128;
			l_typeMaxValue = 127;
		}
		else if(m_targetType.equals(Short.class))
		{
			l_typeMinValue = -32768;
			l_typeMaxValue = 32767;
		}
		else if(m_targetType.equals(Integer.class))
		{
			// 0x80000000 is the int Integer.MIN_VALUE, which is then sign-extended into the long.
			l_typeMinValue = 0x80000000;
			l_typeMaxValue = 0x7FFFFFFF;
		}
		else if(m_targetType.equals(Long.class))
		{
			l_typeMinValue = 0x8000000000000000L;
			l_typeMaxValue = 0x7FFFFFFFFFFFFFFFL;
		}
		else
		{
			throw new RuntimeException();
		}

		// Base 10 text carries its own sign, so the signed bounds apply directly.
		if(m_base.equals(BASE_10))
		{
			return (l >= l_typeMinValue && l <= l_typeMaxValue);
		}
		else if(m_base.equals(BASE_16))
		{
			final boolean l_rangeValid;
			//range of true unsigned value was reduced
			//-> x < 0 <-> x > 0x7FFFFFFF 
			l_rangeValid = (l >= 0);

			if(m_targetType.equals(Long.class))
			{
				// Long takes any non-negative result, since parseLong already stops at
				// Long.MAX_VALUE.
				return l_rangeValid;
			}
			else if(l_rangeValid && l <= (2 * l_typeMaxValue + 1))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			throw new RuntimeException();
		}
	}

	/**
	 * marks an Parse Error in the parsePosition argument as demanded
	 * in the NumberFormat.parse()-JavaDoc
	 * 
	 * @param parsePosition
	 * @param errorIndex
	 */
	private static void markParseError(ParsePosition parsePosition, int errorIndex)
	{
		// Index 0 is the failure signal that NumberFormat.parse(String) checks.
		parsePosition.setIndex(0);
		parsePosition.setErrorIndex(errorIndex);
	}

	/* (non-Javadoc)
	 * @see java.text.NumberFormat#format(double, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	@Override
	public StringBuffer format(final double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Float formats hand the value to the decimal pattern unchanged.
		if(m_decimalFormat != null)
		{
			return toAppendTo.append(m_decimalFormat.format(number));
		}

		// Integer formats round half away from zero before writing, e.g. 2.5 gives 3 and -2.5
		// gives -3.
		long l_longVal = (new BigDecimal(number)).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
		return format(l_longVal, toAppendTo, pos);
	}

	/* (non-Javadoc)
	 * @see java.text.NumberFormat#format(long, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
	{
		// A float format also writes long values through its decimal pattern.
		if(m_decimalFormat != null)
		{
			return toAppendTo.append(m_decimalFormat.format(number));
		}

		//handling hex numbers
		if(m_base.equals(BASE_16))
		{
			toAppendTo.append("0x");
			// A negative value is written as its two's complement in the width of the target type,
			// the form parse reads back, e.g. -255 as Integer gives "0xFFFFFF01". A negative Long,
			// which parse rejects in base 16, keeps its minus sign after the prefix.
			if(number < 0 && m_targetType.equals(Byte.class))
			{
				number &= 0xFFL;
			}
			else if(number < 0 && m_targetType.equals(Short.class))
			{
				number &= 0xFFFFL;
			}
			else if(number < 0 && m_targetType.equals(Integer.class))
			{
				number &= 0xFFFFFFFFL;
			}
		}
		// Upper case turns hex letters into A to F and leaves base 10 digits unchanged.
		toAppendTo.append(Long.toString(number, m_base).toUpperCase());
		return toAppendTo;
	}

	/**
	 * @return {@link AdjustableBaseFormat#m_base}
	 */
	public Integer getBase()
	{
		return m_base;
	}

	public static boolean supportsBase(Integer base)
	{
		// Compares by Integer value, so any Integer equal to 10 or 16 passes; null gives false.
		return Arrays.asList(SUPPORTED_VALUES).contains(base);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o == null)
		{
			return false;
		}
		else if(!o.getClass().equals(AdjustableBaseFormat.class))
		{
			return false;
		}

		AdjustableBaseFormat f = (AdjustableBaseFormat)o;
		// Compares the same three fields that calcHashCode combines, keeping equals and hashCode
		// consistent.
		if(m_base.equals(f.m_base) &&
		   m_targetType.equals(f.m_targetType) &&
		   (m_numberOfDecimalDigits == f.m_numberOfDecimalDigits))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.text.NumberFormat#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return calcHashCode(m_base, m_targetType, m_numberOfDecimalDigits);
	}

	private static Integer calcHashCode(Integer base, Class<? extends Number> targetType, int numberOfDecimalDigits)
	{
		int l_ret = 0;

		// A null target type or base throws NullPointerException here.
		l_ret = 37 * l_ret + targetType.hashCode();
		l_ret = 37 * l_ret + base.hashCode();
		l_ret = 37 * l_ret + numberOfDecimalDigits;

		return Integer.valueOf(l_ret);
	}

	/**
	 * Exact class match, so subclasses and primitive class objects are rejected; null throws
	 * NullPointerException.
	 */
	public static boolean isValidIntegerType(Class<? extends Number> type)
	{
		if(!type.equals(Byte.class) &&
		   !type.equals(Short.class) &&
		   !type.equals(Integer.class) &&
		   !type.equals(Long.class))
		{
			return false;
		}

		return true;
	}

	/**
	 * Only the boxed Float and Double classes qualify.
	 */
	public static boolean isValidFloatType(Class<? extends Number> type)
	{
		if(!type.equals(Float.class) && !type.equals(Double.class))
		{
			return false;
		}

		return true;
	}

}
