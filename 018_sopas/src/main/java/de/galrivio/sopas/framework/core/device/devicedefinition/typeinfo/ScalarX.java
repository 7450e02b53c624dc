package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.util.logging.Level;

/**
 * Represents a bitset element type capable of holding an integer. The size is
 * represented internally as a bit width and the value as long.
 *
 */
public class ScalarX
	extends ScalarType
	implements IBitsetElement
{

	/**
	 * Width of this type in bits
	 */
	private final int m_width;

	/**
	 * Returns information if the given value fits into the given number of bits.
	 *
	 * @param value
	 *          the value to analyze
	 * @param bits
	 *          number of bits to use
	 * @param signed
	 *          if true, the value is signed (modifies the maximum and minimum value)
	 * @return
	 *          true if the value fits, false otherwise
	 */
	private static boolean valueFitsIntoBits(long value, int bits, boolean signed)
	{
		// A signed value gives one bit to the sign. For example, 8 bits allow -128..127 when
		// signed and 0..255 when unsigned.
		int l_valueBits = signed ? bits - 1 : bits;
		long l_minVal, l_maxVal;

		// Java masks long shift distances to 6 bits, so 1L << 64 equals 1. Rejecting more than 63
		// value bits keeps the bounds meaningful: a signed width of 64 is accepted, but an
		// unsigned width of 64 never fits.
		if (l_valueBits > 63)
		{
			return false;
		}

		// calculate values ...
		l_minVal = signed ? -(1L << l_valueBits) : 0L;
		// For a signed width of 64, 1L << 63 is Long.MIN_VALUE. Negating it and subtracting 1 then
		// wrap to exactly Long.MIN_VALUE and Long.MAX_VALUE.
		l_maxVal = (1L << l_valueBits) - 1L;

		if (l_minVal <= value && value <= l_maxVal)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Creates a X-bit scalar type capable of representing integer values (signed and unsigned)
	 *
	 * @param name
	 * @param typeCode
	 * @param width
	 * @param unitSelector
	 * @param defaultValue
	 * @param minValue
	 * @param maxValue
	 */
	protected ScalarX(String name, int typeCode, int width, UnitSelector unitSelector, Comparable<?> defaultValue, Comparable<?> minValue, Comparable<?> maxValue)
	{
		super(name, typeCode, unitSelector, defaultValue, minValue, maxValue);
		m_width = width;
		// The width is also published as a property so that generic property consumers can see it.
		m_properties.put("XByte.Width", new Integer(width));
	}

	/**
	 * Creates a signed scalar type capable of holding the given number of bits.
	 * The minimum value will be represented by all bits 0 except the sign bit
	 * (which is the one bit too much), the maximum value will have all bits set
	 * to 1 except this one bit too much.
	 *
	 * @param name
	 *            name of this type
	 * @param width
	 *            number of bits to use
	 * @param unitSelector
	 *            unit selector to use
	 * @return a new instance of {@link ScalarX}
	 */
	public static ScalarX createIntX(String name, int width, UnitSelector unitSelector)
	{
		return ScalarX.createIntX(name, width, unitSelector, 0L);
	}

	public static ScalarX createIntX(String name, int width, UnitSelector unitSelector, long defaultValue)
	{
		// For width 4 this gives 8, so the legal range is -8..7.
		long l_bitsMax = Math.round(Math.pow(2, width - 1));

		// compute legal values
		long l_minValue = -l_bitsMax;
		long l_maxValue = l_bitsMax - 1;

		return ScalarX.createIntX(name, width, unitSelector, defaultValue, l_minValue, l_maxValue);
	}

	/**
	 * Default, min and max must each fit the signed width, or the call logs a warning and throws
	 * IllegalArgumentException.
	 */
	public static ScalarX createIntX(String name, int width, UnitSelector unitSelector, long defaultValue, long minValue, long maxValue)
	{
		// Validate default, minimum and maximum values ...
		if (!valueFitsIntoBits(defaultValue, width, true))
		{
			LOG.log(Level.WARNING, "Default value {0} does not fit into {1} bits.", new Object[] { new Long(defaultValue), new Integer(width) });
			throw new IllegalArgumentException();
		}
		if (!valueFitsIntoBits(minValue, width, true))
		{
			LOG.log(Level.WARNING, "Min value {0} does not fit into {1} bits.", new Object[] { new Long(minValue), new Integer(width) });
			throw new IllegalArgumentException();
		}
		if (!valueFitsIntoBits(maxValue, width, true))
		{
			LOG.log(Level.WARNING, "Max value {0} does not fit into {1} bits.", new Object[] { new Long(maxValue), new Integer(width) });
			throw new IllegalArgumentException();
		}

		// ... and return result
		return new ScalarX(name, 5, width, unitSelector, new Long(defaultValue), new Long(minValue), new Long(maxValue));
	}

	/**
	 * Creates an unsigned X-Bit integer type
	 *
	 * @param name
	 *            name of this type
	 * @param width
	 *            number of bits to use
	 * @param unitSelector
	 *            unit selector to use
	 * @return a new instance of {@link ScalarX}
	 */
	public static ScalarX createUIntX(String name, int width, UnitSelector unitSelector)
	{
		return ScalarX.createUIntX(name, width, unitSelector, 0L);
	}

	public static ScalarX createUIntX(String name, int width, UnitSelector unitSelector, long defaultValue)
	{
		int l_minValue = 0;
		// For width 12 the maximum is 4095.
		long l_maxValue = Math.round(Math.pow(2, width)) - 1;

		return ScalarX.createUIntX(name, width, unitSelector, defaultValue, l_minValue, l_maxValue);
	}

	/**
	 * All three values must fit the unsigned width. Unlike the signed factory, this throws without
	 * logging.
	 */
	public static ScalarX createUIntX(String name, int width, UnitSelector unitSelector, long defaultValue, long minValue, long maxValue)
	{
		// validate values
		if (valueFitsIntoBits(defaultValue, width, false) && valueFitsIntoBits(minValue, width, false) && valueFitsIntoBits(maxValue, width, false))
		{
			return new ScalarX(name, 8, width, unitSelector, new Long(defaultValue), new Long(minValue), new Long(maxValue));
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void setPos(int pos)
	{
		// The position is stored only as a property. It is not part of equals or hashCode.
		m_properties.put("XByte.Pos", new Integer(pos));
	}

	@Override
	public byte[] buildByteArray(Object value, ILegacyTransformer trafo)
	{
		// A bitset element is never converted on its own, so this method always throws.
		LOG.log(Level.WARNING, "Cannot build ByteArra from Bitset-Subtype");
		throw new UnsupportedOperationException();
	}

	@Override
	public Object buildValue(byte[] data, int startAt, ILegacyTransformer trafo)
		throws TypeCheckException
	{
		LOG.log(Level.WARNING, "Cannot build Value for Bitset-Subtype");
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}

		if (!(obj instanceof ScalarX))
		{
			return false;
		}

		// check bit width
		if (m_width != ((ScalarX) obj).m_width)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int l_ret = 0;

		l_ret = 37 * l_ret + super.hashCode();
		// This combines the same fields that equals compares, so equal types hash alike.
		l_ret = 37 * l_ret + m_width;

		return l_ret;
	}

}
