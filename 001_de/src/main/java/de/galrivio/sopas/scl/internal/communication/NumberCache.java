/*
 * Hands out shared boxed Integer and Byte objects from one lazily created instance. Each cache
 * slot is filled on the first request for its value, and later requests for that value return the
 * same object. Values with no slot get a new object on every call.
 */
package de.galrivio.sopas.scl.internal.communication;

/**
 * Singleton class which creates and holds copies of numbers like integer or Byte to minimize the number of object instatiations.
 * 
 */
public class NumberCache
{

	private static final int POSITIVE_INTEGER_LIMIT = 256;

	private static final int NEGATIVE_INTEGER_LIMIT = 0;

	private static final int POSITIVE_BYTE_LIMIT = 127;

	private static final int NEGATIVE_BYTE_LIMIT = 128;

	private final Integer[] m_positiveIntegerContent = new Integer[POSITIVE_INTEGER_LIMIT];

	private final Integer[] m_negativeIntegerContent = new Integer[NEGATIVE_INTEGER_LIMIT];

	private final Byte[] m_positiveByteContent = new Byte[POSITIVE_BYTE_LIMIT];

	private final Byte[] m_negativeByteContent = new Byte[NEGATIVE_BYTE_LIMIT];

	private static NumberCache ms_instance = null;

	private NumberCache()
	{
		// private constructor
	}

	public static NumberCache getInstance()
	{
		if (ms_instance == null)
		{
			ms_instance = new NumberCache();
		}

		return ms_instance;
	}

	public Integer getInteger(int value)
	{
		// Values 0 to 255 index their own slot directly; for example, getInteger(42) creates
		// Integer 42 once at slot 42 and returns it on every later call, while getInteger(300)
		// falls through to a new Integer.
		if ((value >= 0) && (value < POSITIVE_INTEGER_LIMIT))
		{
			if (m_positiveIntegerContent[value] == null)
			{
				m_positiveIntegerContent[value] = new Integer(value);
			}
			return m_positiveIntegerContent[value];
		}
		else if ((value < 0) && (value > NEGATIVE_INTEGER_LIMIT))
		{
			if (m_negativeIntegerContent[-value] == null)
			{
				m_negativeIntegerContent[-value] = new Integer(value);
			}
			return m_negativeIntegerContent[-value];
		}

		return new Integer(value);
	}

	public Byte getByte(byte value)
	{
		// Slots cover 0 to 126 because the limit is exclusive, so getByte((byte) 126) is cached
		// while getByte((byte) 127) returns a new Byte on each call.
		if ((value >= 0) && (value < POSITIVE_BYTE_LIMIT))
		{
			if (m_positiveByteContent[value] == null)
			{
				m_positiveByteContent[value] = new Byte(value);
			}

			return m_positiveByteContent[value];
		}
		else if ((value < 0) && (value > NEGATIVE_BYTE_LIMIT))
		{
			if (m_negativeByteContent[-value] == null)
			{
				m_negativeByteContent[-value] = new Byte(value);
			}

			return m_negativeByteContent[-value];
		}

		return new Byte(value);
	}

}
