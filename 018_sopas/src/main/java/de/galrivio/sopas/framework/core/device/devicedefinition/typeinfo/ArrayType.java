package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.cache.RStringBuffer;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * A ClientType representing an array of single elements or somehting.<br/>
 * Arrays must have a known type and a maximum size. They may be variable or fixed length.<br/>
 * Multidimensional arrays are arrays of arrays.
 **/
public class ArrayType extends BasicType
{
	// the maximum size (always fixed)
	private final int	m_maxLength;
	// true if this array always has exactly maxLength elements
    private final boolean m_fixedLength;
	// the type of the components of this array
    private final BasicType m_componentType;
	
	// a type to represent the array's length: uint, only for variable length arrays
	private final ScalarType m_arrayLengthType;


    /**
	 * Creates a new ArrayType. Make sure maxLength will be greater 0, or a NegativeArraySizeException is thrown.
	 * 
	 * @param name
	 * @param maxLength Maximum length.
	 * @param fixedLength true for fixed length arrays, false otherwise.
	 * @param componentType Type of the array component.
	 */
	protected ArrayType(String name, int maxLength, boolean fixedLength, BasicType componentType, Object defaultValue)
	{
		super(name, 0, defaultValue);
		
		m_componentType = componentType;
		m_maxLength = maxLength;
		m_fixedLength = fixedLength;
        
		m_properties.put("ArrayType.IsArray", true);
		m_properties.put("ArrayType.MaxLength", new Integer(maxLength));
		m_properties.put("ArrayType.FixedLength", Boolean.valueOf(fixedLength));
        
		if (!fixedLength)
		{
			// Only variable-length arrays carry an unsigned length prefix. Fixed-length arrays
			// leave this null, and buildByteArray and buildValue skip it.
			m_arrayLengthType = ScalarType.createUInt(null, 0);
		}
		else
		{
			// no arrayLength - just a fixed array
			m_arrayLengthType = null;
		}
		
        // The check runs after super and the property puts. A length of 0 or less still throws, so
        // no ArrayType with maxLength below 1 is ever returned.
        if (maxLength <= 0)
        {
            throw new NegativeArraySizeException();
        }
        
        // Store the initial default Value to be able to initialize it later lazily.
        m_properties.put("ArrayType.InitialDefaultvalue", defaultValue);        
    }
        
    
    private boolean m_defaultValueAvailable = false;
    
    /**
     * <code>ArrayType</code> has a special default value initialization procedure.<br/>
     * We have to make sure that the initialization is only done once. 
     **/
    @Override
    void ensureDefaultValueAvailable()
    {
        // check if we already are initialized
        if( !m_defaultValueAvailable )
        {
            // no more needed because we check the init flag before.
            Object l_defaultValue = m_properties.remove("ArrayType.InitialDefaultvalue");
            // The initial value is removed before parsing, so after a failed parse a later call
            // finds null and builds the generated default instead.
            if(l_defaultValue == null)
            {
                // no defaultValue avaible -> create it
                l_defaultValue = Array.newInstance(m_componentType.getStorageClass(),  (m_fixedLength?m_maxLength:0));
                // initialise each element:
                for(int i=0; i < Array.getLength(l_defaultValue); i++)
                {
                    // A fixed array of maxLength 3 gets three copies of the component's
                    // DefaultValue. A variable array starts empty.
                    Array.set(l_defaultValue, i, m_componentType.getProperty("DefaultValue"));
                }
            }
            else if(l_defaultValue instanceof String)
            {
                // parse a string
                try
                {
                    l_defaultValue = this.fromString((String)l_defaultValue);
                }
                catch (TypeCheckException e)
                {
                        LOG.log(Level.SEVERE, "Error initializing Array from String \"{0}\": {1}", new Object[]{l_defaultValue,e});
                        throw new IllegalArgumentException("illegal default value");
                    }
                }
            
            try
            {
                // Stored in frontend form. If conversion fails, the tool-form value is stored
                // instead, so readers may see either form.
                m_properties.put("DefaultValue", toolToFrontend(l_defaultValue));
            }
            catch(TypeCheckException e)
            {
                LOG.log(Level.SEVERE,"Conversion error when setting the defaultValue property!!", e);
                m_properties.put("DefaultValue", l_defaultValue);
            }
            // Set only on success. An exception thrown above leaves the flag false.
            m_defaultValueAvailable = true;
        }
    }




    /**
	 * @param maxLength Maximum length
	 * @param type the BasicType to use
	 * @return A new variable-length ArrayType with the specified MaximumLength and component element type.
	 */
	public static final ArrayType createArray(int maxLength, BasicType type)
	{
		return ArrayType.createArray(null, maxLength, type, null);
	}
	/**
	 * @param maxLength Maximum length
	 * @param type the BasicType to use
     * @param defVal Default Value
	 * @return A new variable-length ArrayType with the specified MaximumLength and component element type.
	 */
	public static final ArrayType createArray(int maxLength, BasicType type, Object defVal)
	{
		return ArrayType.createArray(null, maxLength, type, defVal);
	}
	/**
	 * @param name name of the created object
	 * @param maxLength Maximum length
	 * @param type the BasicType to use
	 * @return A new variable-length ArrayType with the specified MaximumLength and component element type.
	 */
    public static final ArrayType createArray(String name, int maxLength, BasicType type)
	{
		return ArrayType.createArray(name, maxLength, type, null);
	}
	/**
	 * @param name name of the created object
	 * @param maxLength Maximum length
	 * @param type the BasicType to use
     * @param defVal Default Value
	 * @return A new variable-length ArrayType with the specified MaximumLength and component element type.
	 */
	public static final ArrayType createArray(String name, int maxLength, BasicType type, Object defVal)
	{
		return new ArrayType(name, maxLength, false, type, defVal);
	}

	/**
	 * @param length Length
	 * @param type the BasicType to use
	 * @return A new fixed-length ArrayType with the specified length and component element type.
	 */
	public static final ArrayType createFixedArray(int length, BasicType type)
	{
		return ArrayType.createFixedArray(null, length, type, null);
	}
	/**
	 * @param length Length
	 * @param type the BasicType to use
     * @param defVal Default Value
	 * @return A new fixed-length ArrayType with the specified length and component element type.
	 */
	public static final ArrayType createFixedArray(int length, BasicType type, Object defVal)
	{
		return ArrayType.createFixedArray(null, length, type, defVal);
	}
	/**
	 * @param name name of the created object
	 * @param length Length
	 * @param type the BasicType to use
	 * @return A new fixed-length ArrayType with the specified length and component element type.
	 */
    public static final ArrayType createFixedArray(String name, int length, BasicType type)
	{
		return ArrayType.createFixedArray(name, length, type, null);
	}
	/**
	 * @param name name of the created object
	 * @param length Length
	 * @param type the BasicType to use
     * @param defVal Default Value
	 * @return A new fixed-length ArrayType with the specified length and component element type.
	 */
	public static final ArrayType createFixedArray(String name, int length, BasicType type, Object defVal)
	{
		return new ArrayType(name, length, true, type, defVal);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#getSubType(java.lang.CharSequence)
	 */
	@Override
	public BasicType getSubType(CharSequence name)
	{
		// the subtype name of an array looks like this: [4].[1].[3].[4].diagValue
		// so we cannot simply take it as it comes in but must evaluate the array indices.

	    if(name == null)
        {
            // A null or empty name addresses the array type itself.
            return this;
        }
        else if(name.length() == 0)
        {
            return this;
        }

        StringBuffer l_name = new StringBuffer(name.length());
        StringBuffer l_token = new StringBuffer(name.length());
        StringBuffer l_remainder = new StringBuffer(name.length());

        l_name.append(name);

        // name startet mit einem Punkt    
        int l_delimIndex = l_name.indexOf("."); 
        // A name starting with a dot, such as ".x", is rejected.
        if(l_delimIndex == 0)
        {
            LOG.log(Level.WARNING, "Illegal subtype name: {0}", l_name);
            return null;
        }
        if(l_delimIndex == -1)
        {
            l_token.append(l_name);
        }
        else
        {
            l_token.append(l_name, 0, l_delimIndex);
        }
        
        // Array-Element: []
        if ((l_token.indexOf("[") == 0) && (l_token.lastIndexOf("]") == l_token.length() -1))
        {
            // shorten name
            if( (l_delimIndex < l_name.length()) && (l_delimIndex != -1))
            {
                // "[4].[1].diagValue" splits into token "[4]" and remainder "[1].diagValue". The
                // index digits are never parsed, so any bracketed token selects the component
                // type.
                l_remainder.append(l_name, l_delimIndex+1 , l_name.length());
            }
            // A name without a dot, such as "[3]", passes an empty remainder to the component
            // type.
            return m_componentType.getSubType(l_remainder);
        }
        else
        {
            // invald name
            LOG.log(Level.WARNING, "Illegal subtype name: {0}", name);
            return null;
        }
    }
	
	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#getStorageClass()
	 */
	@Override
	public Class<?> getStorageClass()
	{
		if (m_componentType == null)
		{
			return null;
		}
		if (m_storageClass == null)
		{
			// Built once and cached. An Integer component storage class gives Integer[].class.
			m_storageClass = Array.newInstance(m_componentType.getStorageClass(), 0).getClass();
		}
		return m_storageClass;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * 
     * Checks for null Object.<br/>
     * In addition: arrays have a special check for the number of supplied elements:<br/>
     * If this array is a fixed array, ensure the number of elements in 'value' match 'm_maxLength'.
     * If this array is variable length, ensure that the number of elements doesn't exceed 'm_maxLength'.
     * In both cases, apply to each supplied array element the check of the component type.
     */
    protected void checkLimits(Object value) throws TypeCheckException
    {
        if(m_maxLength == 0)
        {
            return;
        }
        
        // ensure the number of elements in 'value' match 'm_maxLength'
        int l_arrayLength = Array.getLength(value);
        // A fixed array of maxLength 4 rejects 5 elements here as too long and 3 elements below as
        // too short. A variable array accepts 0 to 4.
        if(l_arrayLength > m_maxLength)
        {
            String l_msg = Resources.getMessage("TYPE_ARRAY_TOO_LONG_2", 
                                                    new Integer(l_arrayLength),
                                                    new Integer(m_maxLength));
            LOG.log(Level.WARNING,l_msg);
            throw new TypeCheckException(l_msg);
        }
        else if(m_fixedLength && l_arrayLength < m_maxLength)
        {
            String l_msg = Resources.getMessage("TYPE_ARRAY_TOO_SHORT_2",  
                                                    new Integer(l_arrayLength),
                                                    new Integer(m_maxLength));
            LOG.log(Level.WARNING,l_msg);
            throw new TypeCheckException(l_msg);
        }
        
        // check all elements
        for(int i = 0; i < Array.getLength(value); i++)
        {
            // Each element is checked by the component type, so one bad element fails the whole
            // array.
            m_componentType.checkValue(Array.get(value, i));
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////
	
    /**
     * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#checkValue(java.lang.Object)
	 */
	@Override
	public void checkValue(Object value) throws TypeCheckException
	{
		try
        {
            super.checkValue(value);
        }
        catch (TypeCheckException e)
        {
            // The completed message only goes to the log. The original exception is rethrown
            // unchanged.
            String l_newMsg = TypeCheckException.completeMessage(e.getMessage(), "[]");
            LOG.log(Level.INFO, l_newMsg);
            throw e;
        }
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#buildByteArray(java.lang.Object, de.galrivio.sopas.serializer.trafo.ILegacyTransformer)
	 */
	@Override
	public byte [] buildByteArray(Object value, ILegacyTransformer trafo)
	{
		// Slot 0 is kept for the length prefix. For fixed-length arrays it stays null, since
		// buildValue reads no length for them.
		byte[][] l_arrayData = new byte[Array.getLength(value) + 1][];
		
			// lengths array
		
		if (!m_fixedLength)
		{
			// insert the arrayLength
			int l_arrayLength = Array.getLength(value);
			
			// The length is written as an unsigned int. It must match the encoding buildValue
			// reads back with the same length type.
			l_arrayData[0] = m_arrayLengthType.buildByteArray(new Integer(l_arrayLength), trafo);
		}
		
		// components array
		
		for (int i = 0; i < Array.getLength(value); i++)
		{
			l_arrayData[i + 1] = m_componentType.buildByteArray(Array.get(value, i), trafo);
		}
		
		// concat result
		
		return Util.concatByteArrays(l_arrayData);
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#buildValue(byte[], int, de.galrivio.sopas.serializer.trafo.ILegacyTransformer)
	 */
	@Override
	public Object buildValue(byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException
	{
		// m_bytesUsed is instance state. After this call, getBytesUsed() reports the size of the
		// whole array, including the prefix.
		m_bytesUsed = 0;
		int l_arrayLength = m_maxLength;
		if (!m_fixedLength)
		{
			try
			{
				Object l_lengthValue = m_arrayLengthType.buildValue(data, startAt, trafo);
				l_arrayLength = ((Integer) l_lengthValue).intValue();
				m_bytesUsed = m_bytesUsed + m_arrayLengthType.getBytesUsed();
			}
			catch (TypeCheckException e)
			{
				//catch, "add_" and "throw"
				rethrow(e, "{arrayLength}");
			}
			// The decoded length must lie in 0..maxLength. A negative value or one above the
			// maximum is reported with the too-long message before any element is read.
			if (l_arrayLength < 0 || l_arrayLength > m_maxLength)
			{
				String l_msg = Resources.getMessage("TYPE_ARRAY_TOO_LONG_2", 
				                                        new Integer(l_arrayLength),
				                                        new Integer(m_maxLength));
				LOG.log(Level.WARNING,l_msg);
				throw new TypeCheckException(l_msg);
			}
		}
		
		List<Object> l_elementList = new ArrayList<Object>(l_arrayLength);
		
		for (int i = 0; i < l_arrayLength; i++)
		{
			try
			{
				// Elements are packed one after another behind the length prefix. With a 2-byte
				// prefix and 4-byte elements, element 2 starts at startAt + 2 + 4*2 = startAt +
				// 10.
				Object l_element = m_componentType.buildValue(data, startAt + m_bytesUsed, trafo);
				m_bytesUsed = m_bytesUsed + m_componentType.getBytesUsed();
				
				l_elementList.add(l_element);
			}
			catch (TypeCheckException e)
			{
				//catch, "add_" and "throw"
				rethrow(e, "[" + i + "]");
			}
		}
		// check arrayLength
		Class<?> l_componentClass = m_componentType.getStorageClass();
		// The component storage class must be a reference type, because the cast to Object[]
		// throws ClassCastException for a primitive array class.
		Object[] l_array = (Object[]) Array.newInstance(l_componentClass, 0);
		
		Object l_result = l_elementList.toArray(l_array);
		
		checkValue(l_result);

		return l_result;
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#toolToFrontend(java.lang.Object)
	 */
	@Override
	public Object toolToFrontend(Object value) throws TypeCheckException
	{
		ArrayList<Object> l_result = new ArrayList<Object>();
		
		for (int i = 0; i < Array.getLength(value); i++)
		{
			Object l_toolValue = Array.get(value, i);
			Object l_frontendValue = m_componentType.toolToFrontend(l_toolValue);
			
			// prepare ArrayList for Array
			
			l_result.add(l_frontendValue);
		}
		// get a typed array from the ArrayList
		
		return l_result.toArray( (Object[])Array.newInstance(value.getClass().getComponentType(), 0));
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#frontendToTool(java.lang.Object)
	 */
	@Override
	public Object frontendToTool(Object value) throws TypeCheckException
	{
		int l_arrayLength = Array.getLength(value);
		List<Object> l_resultList = new ArrayList<Object>(l_arrayLength);
		
		for (int i = 0; i < l_arrayLength; i++)
		{
			Object l_frontendValue = Array.get(value, i);
			Object l_toolValue = m_componentType.frontendToTool(l_frontendValue);
			
			l_resultList.add(l_toolValue);
		}
		
		// return the Element Object-Array:
		Class<?> l_componentClass = m_componentType.getStorageClass();
		Object[] l_array = (Object[]) Array.newInstance(l_componentClass, 0);
		
		Object l_result = l_resultList.toArray(l_array);
		
		// checkValue the result or .. checkValue .. the .. result.
		checkValue(l_result);
		
		return l_result;
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean compare(Object value1, Object value2)
	{
		boolean l_result = true;
		
		// null check
		if (value1 == null && value2 == null)
		{
			l_result = true;
		}
		else if (value1 == null && value2 != null || value1 != null && value2 == null)
		{
			l_result = false;
		}
		else
		{
			// check length equalness
			if (Array.getLength(value1) == Array.getLength(value2))
			{
				// check each element for equalness
				for (int i = 0; i < Array.getLength(value1); i++)
				{
					if (!m_componentType.compare(Array.get(value1, i), Array.get(value2, i)))
					{
						l_result = false;
						break;
					}
				}
			}
			else
			{
				l_result = false;
			}
		}
		
		return l_result;
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#toString(java.lang.Object)
	 */
	@Override
	public String toString(Object value)
	{
		RStringBuffer l_buf = new RStringBuffer();
		
		l_buf.append('{');
		
		if (value != null)
		{
		// A null value prints as "{}". Three elements print as "{a,b,c}" with no spaces.
		for (int i = 0; i < Array.getLength(value); i++)
		{
			l_buf.append(m_componentType.toString(Array.get(value, i)));
			
			if (i + 1 < Array.getLength(value))
			{
				l_buf.append(',');
			}
		}
		}
		l_buf.append('}');
		
		return l_buf.toString();
	}

	/**
	 * @throws TypeCheckException 
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#fromString(java.lang.String)
	 */
	@Override
	public Object fromString(String value) throws TypeCheckException
	{
		ArrayList<Object> l_results = new ArrayList<Object>();
		
		try
		{
			DataTokenizer dt = new DataTokenizer(value);
			
			// Iterate over the Tokens, as long as they are not null:
			String l_token = ""; //$NON-NLS-1$
			// Parsing stops at the first null or empty token, so elements after an empty token are
			// dropped.
			for(l_token = dt.nextToken(); ((l_token != null) && (l_token.length() > 0)); l_token = dt.nextToken())
			{
				Object l_arrayElement = m_componentType.fromString(l_token);
				l_results.add(l_arrayElement);
			}
		}
		catch(ParseException ex)
		{
            LOG.log(Level.WARNING,
                "Error parsing String \"{0}\" into Array of Type {1}: {2}", //$NON-NLS-1$
                        new Object [] {value,TypeCode.getTypeCodeString(m_componentType.m_typeCode),  ex.getMessage()});
			// The parse error is logged with its detail, but the thrown exception carries only the
			// generic resource text.
			throw new TypeCheckException(Resources.getText("TYPE_ERROR_PARSING_FROM_STRING")); //$NON-NLS-1$
		}
		
		Class<?> l_componentClass = m_componentType.getStorageClass();
		Object []l_array = (Object [])Array.newInstance(l_componentClass, 0);
		Object l_result = l_results.toArray(l_array);
		
		// checked parse-result
		checkValue(l_result);

		return l_result;
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// The base type must be equal first. Then component type, maximum length and fixed flag
		// must all match.
		if (!super.equals(obj))
		{
			return false;
		}
		if (!(obj instanceof ArrayType))
		{
			return false;
		}
		if (!m_componentType.equals( ((ArrayType) obj).m_componentType))
		{
			return false;
		}
		if (m_maxLength != ((ArrayType) obj).m_maxLength)
		{
			return false;
		}
		if (m_fixedLength != ((ArrayType) obj).m_fixedLength)
		{
			return false;
		}
		return true;
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int l_ret = 0;
		// Combines the same fields equals compares, with multiplier 37, so equal types hash alike.
		l_ret = 37 * l_ret + super.hashCode();
		l_ret = 37 * l_ret + m_maxLength;
		l_ret = 37 * l_ret + (m_fixedLength? 1 : 0);
		l_ret = 37 * l_ret + m_componentType.hashCode();
		
		return l_ret;
	}

	/**
	 * @see de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType#createCopy(java.lang.String)
	 */
	@Override
	public BasicType createCopy(String newName)
	{
		return new ArrayType(newName, 
									this.m_maxLength,
									this.m_fixedLength,
									this.m_componentType,
									m_properties.get("DefaultValue"));
	}
	
	/**
	 * @return The component type of this array.
	 */
	public BasicType getComponentType()
	{
		return m_componentType;
	}
	
    /**
	 * Calculates a hash code over all array elements using the component type.
     */
    public int calculateHashCode(Object p_value)
    {
    	int l_result = 1;
    	
		// p_value must be an Object array. An empty array hashes to 1, and [a, b] gives 31*(31 +
		// h(a)) + h(b).
		Object[] l_values = (Object[]) p_value;
		
		for(int i=0; i<l_values.length; i++)
		{
			l_result = 31*l_result + m_componentType.calculateHashCode(l_values[i]);
		}
		
    	return l_result;
    }
}
