package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.nio.charset.Charset;
import java.util.logging.Level;

public class StringType
	extends BasicType
{
	private final int m_maxLength;

	private final boolean m_fixedLength;

	private final ScalarType m_stringLengthType;

	private Charset m_encoding;

	// instances are created through the static factory methods
	protected StringType(String name, int maxLength, boolean fixedLength, String defaultValue, Charset encoding)
	{
		// The properties are filled in before the length check. Any maxLength of 0 or less,
		// including 0, throws NegativeArraySizeException.
		super(name, 17, defaultValue);

		// set internal state
		m_maxLength = maxLength;
		m_fixedLength = fixedLength;
		m_encoding = encoding;

		// add properties.
		m_properties.put("ArrayType.MaxLength", new Integer(maxLength));
		m_properties.put("ArrayType.FixedLength", fixedLength);
		// The charset is looked up again by its display name before being stored as a property.
		m_properties.put("Encoding", Charset.forName(m_encoding.displayName()));

		// error checks
		if (maxLength <= 0)
		{
			throw new NegativeArraySizeException();
		}

		// create our own ScalarType to encode the stringLength. This is done to
		// decouple the storage aspect from the type itself so we dont have to
		// remember the actual kind of encoding.
		if (!fixedLength)
		{
			// Only variable-length strings get a length-prefix type. For fixed-length strings it
			// stays null and is used only when m_fixedLength is false.
			m_stringLengthType = ScalarType.createUInt(null, 0);
		}
		else
		{
			m_stringLengthType = null;
		}
	}

	/**
	 * Creates a StringType with an anonymous type.
	 *
	 * @param maxLen
	 *            maximum length of the string
	 * @return a new instance of {@link StringType}
	 */
	public static final StringType createString(final int maxLen, final String defVal, final Charset charset)
	{
		return new StringType(null, maxLen, false, defVal, charset);
	}

	public static final StringType createString(final int maxLen, final String defVal)
	{
		// Overloads without a charset default to ISO-8859-15.
		return new StringType(null, maxLen, false, defVal, Charset.forName("ISO-8859-15"));
	}

	/**
	 * Creates a string with a special type name.
	 *
	 * @param name
	 *            name of the type
	 * @param maxLen
	 *            maximum length of the string
	 * @return a new instance of {@link StringType}
	 */
	public static final StringType createString(final String name, final int maxLen, final String defVal, final Charset charset)
	{
		return new StringType(name, maxLen, false, defVal, charset);
	}

	public static final StringType createString(final String name, final int maxLen, final String defVal)
	{
		return new StringType(name, maxLen, false, defVal, Charset.forName("ISO-8859-15"));
	}

	/**
	 * Creates a fixed size StringType with an anonymous type.
	 *
	 * @param maxLen
	 *            maximum length of the string
	 * @return a new instance of {@link StringType}
	 */
	public static final StringType createFixedString(final int maxLen, final String defVal, final Charset charset)
	{
		return new StringType(null, maxLen, true, defVal, charset);
	}

	public static final StringType createFixedString(final int maxLen, final String defVal)
	{
		return new StringType(null, maxLen, true, defVal, Charset.forName("ISO-8859-15"));
	}

	/**
	 * Creates a fixed size string with a special type name.
	 *
	 * @param name
	 *            name of the type
	 * @param maxLen
	 *            maximum length of the string
	 * @return a new instance of {@link StringType}
	 */
	public static final StringType createFixedString(final String name, final int maxLen, final String defVal, final Charset encoding)
	{
		return new StringType(name, maxLen, true, defVal, encoding);
	}

	public static final StringType createFixedString(final String name, final int maxLen, final String defVal)
	{
		return new StringType(name, maxLen, true, defVal, Charset.forName("ISO-8859-15"));
	}

	/**
	 * Returns the class of objects stored in this type. This type is based on
	 * the Java String type, hence the defined class is String
	 */
	@Override
	public Class<?> getStorageClass()
	{
		return String.class;
	}

	/**
	 * Checks the length of the string. Legal values are up to m_maxLength
	 * characters long.
	 */
	@Override
	public void checkLimits(Object value)
		throws TypeCheckException
	{
		// cast to string
		String l_value = (String) value;

		// too long?
		if (l_value.length() > m_maxLength)
		{
			LOG.log(Level.WARNING, "String \"{0}\" exceeds maxLength {1}.", new Object[] { value, new Integer(m_maxLength) });

			throw new TypeCheckException(Resources.getText("TYPE_STRING_TOO_LONG"));
		}
	}

	@Override
	public byte[] buildByteArray(Object value, ILegacyTransformer trafo)
	{
		// basic data conversion
		String l_stringValue = (String) value;

		// slot 0 holds the encoded length, slot 1 the encoded string data
		byte[][] l_arrayData = new byte[2][];

		// Slot 0 is filled only for variable-length strings, and the returned array is slot 1.
		if (!m_fixedLength)
		{
			// now length is important, since with a dynamic string length we need to
			// store its length for later reference
			int l_stringLength = l_stringValue.length();

			// encode length and store the data, done simply by passing the encoding
			// to our stringLength scalar type ...
			l_arrayData[0] = m_stringLengthType.buildByteArray(new Integer(l_stringLength), trafo);
		}

		// store data
		l_arrayData[1] = trafo.fromStringType(l_stringValue, m_fixedLength, m_encoding);

		// for fixed length strings shorter than the maximum length, append trailing
		// 0 bytes for the missing bytes
		if (m_fixedLength && l_arrayData[1].length < m_maxLength)
		{
			// The padding fills the encoded bytes up to maxLength bytes. With maxLength 10,
			// "abc" encoded as 3 bytes gives 10. A 2-char string that encodes to 3 bytes
			// also gives 10.
			byte[] l_tmp = new byte[m_maxLength];

			// Bytes past the copied data keep Java's default value of 0, and these zeros form the
			// padding.
			System.arraycopy(l_arrayData[1], 0, l_tmp, 0, l_arrayData[1].length);

			l_arrayData[1] = l_tmp;
		}

		// last: return the string data
		return l_arrayData[1];
	}

	@Override
	public Object buildValue(byte[] data, int startAt, ILegacyTransformer trafo)
		throws TypeCheckException
	{
		Object l_newValue = null;

		if (m_fixedLength)
		{
			// throws exception if not enough data is available
			if (data.length < startAt + m_maxLength)
			{
				throw new TypeCheckException(Resources.getText("TYPE_NOT_ENOUGH_BYTES"));
			}

			// synchronize on the transformer's sync object
			synchronized (trafo.getSync())
			{
				try
				{
					l_newValue = trafo.toStringType(data, startAt, m_maxLength, m_fixedLength, m_encoding);
					m_bytesUsed = trafo.getBytesUsed();
				}
				catch (Exception e)
				{
					handleTransformerException(e, trafo, data, startAt);
				}
			}

			// if a \0 is found, cut rest of string (don't modify data)
			int l_nullPos = ((String) l_newValue).indexOf(0x00);

			// substring if found
			if (l_nullPos >= 0)
			{
				l_newValue = ((String) l_newValue).substring(0, l_nullPos);
			}
		}
		else
		{
			int l_stringLength = -1;

			// try to build length of string
			try
			{
				// The variable-length form starts with a length prefix decoded by the unsigned
				// length type.
				Integer l_tmpVal = ((Integer) m_stringLengthType.buildValue(data, startAt, trafo));
				m_bytesUsed = m_stringLengthType.getBytesUsed();
				l_stringLength = l_tmpVal.intValue();
			}
			catch (Exception e)
			{
				handleTransformerException(e, trafo, data, startAt);
			}

			synchronized (trafo)
			{
				try
				{
					l_newValue = trafo.toStringType(data, startAt, l_stringLength, m_fixedLength, m_encoding);
					m_bytesUsed = trafo.getBytesUsed();
				}
				catch (Exception e)
				{
					handleTransformerException(e, trafo, data, startAt);
				}
			}
		}

		// check returned value
		checkValue(l_newValue);

		return l_newValue;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
		{
			return false;
		}

		if (!(obj instanceof StringType))
		{
			return false;
		}

		// The encoding is not compared, so types that differ only in charset are equal.
		if (this.m_maxLength != ((StringType) obj).m_maxLength)
		{
			return false;
		}

		if (this.m_fixedLength != ((StringType) obj).m_fixedLength)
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
		l_ret = 37 * l_ret + m_maxLength;
		l_ret = 37 * l_ret + (m_fixedLength ? 1 : 0);

		return l_ret;
	}

	@Override
	public BasicType createCopy(String newName)
	{
		// The copy keeps the length, the fixed-length flag and the encoding, and reuses the stored
		// default value.
		return new StringType(newName, m_maxLength, m_fixedLength, (String) m_properties.get("DefaultValue"), m_encoding);

	}

	/**
	 * @return the maxLength
	 */
	public int getMaxLength()
	{
		return m_maxLength;
	}

}
