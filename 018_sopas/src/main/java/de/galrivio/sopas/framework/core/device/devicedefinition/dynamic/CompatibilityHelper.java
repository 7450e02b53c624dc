package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ArrayType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.EnumType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StructType;
import de.galrivio.sopas.utils.Assert;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for checking interface variations.
 * 
 */
public final class CompatibilityHelper
{
	private static final Logger LOG = Logger.getLogger(CompatibilityHelper.class.getName());
	
	/**
	 * Check if we can switch two basic types.
	 * 
	 * @param from old type
	 * @param to new type
	 * @return true if we can switch
	 */
	public static boolean canSwitchTo(BasicType from, BasicType to)
	{
		// default behavior, look for BasicType.equals
		boolean l_canSwitch = from.equals(to);
		
		// struct will have more detailed comparison
		if (!l_canSwitch)
		{
			// Struct elements are checked against the target's element list, and the loop stops at
			// the first incompatible one. A target element missing from the old struct is skipped,
			// so adding elements keeps the types switchable. Elements found only in the old struct
			// are never examined.
			if (from instanceof StructType && to instanceof StructType)
			{
				// set temporary result, all sub type must be compatible
				l_canSwitch = true;
				
				// check for compatibility of all elements
				String[] l_elements = (String[])to.getProperty("Struct.Elements");
				for (int i = 0; i < l_elements.length && l_canSwitch; ++i)
				{
					// the elements which are comparable
					BasicType l_fromSubType = from.getSubType(l_elements[i]);
					if (l_fromSubType != null)
					{
						BasicType l_toSubType = to.getSubType(l_elements[i]);
						l_canSwitch = canSwitchTo(l_fromSubType, l_toSubType);
					}
				}
			}
			else if (from instanceof EnumType && to instanceof EnumType)
			{
				// enum compare must only compare the type codes
				Object l_fromTypeCode = from.getProperty("TypeCode");
				Object l_toTypeCode = to.getProperty("TypeCode");
				// Only the type codes count, so enums with different value sets can still switch.
				// convertValue then resets any value that fails the new check.
				l_canSwitch = l_fromTypeCode.equals(l_toTypeCode);
			}
			else if (from instanceof ArrayType && to instanceof ArrayType)
			{
				// array compare must compare maxLength, fixedLength and component types
				Integer l_fromMaxLength = (Integer)from.getProperty("ArrayType.MaxLength");
				Integer l_toMaxLength = (Integer)to.getProperty("ArrayType.MaxLength");
				Boolean l_isFromFixed = (Boolean)from.getProperty("ArrayType.FixedLength");
				Boolean l_isToFixed = (Boolean)to.getProperty("ArrayType.FixedLength");
				BasicType l_fromComponentType = ((ArrayType)from).getComponentType();
				BasicType l_toComponentType = ((ArrayType)to).getComponentType();
				// Max length and fixedness must match exactly: a max length of 10 cannot switch to
				// 12. Any other pair of types switches only if equals holds.
				l_canSwitch = l_fromMaxLength.equals(l_toMaxLength) &&
					l_isFromFixed.equals(l_isToFixed) && 
					canSwitchTo(l_fromComponentType, l_toComponentType);
			}
		}		
		return l_canSwitch;
	}

	/** 
	 * Utility method for converting values from types into compatible in - it is assumed
	 * that the caller has verified that the types are indeed switchable.
	 * 
	 * PLEASE NOTE: For arrays, the number of elements in value MUST be <i>less than or
	 * equal to</i> the max. length of the array to which it is converted!
	 * 
	 * @param to Target type
	 * @param value Source value
	 * @return <b>new Object</b> with converted value
	 */
	public static Object convertValue(BasicType to, Object value)
	{
		Object l_defaultValue = to.getProperty("DefaultValue");
		return convertValue(to, value, l_defaultValue);
	}
	
	/**
	 * Precondition: for structs the value must be a Map, and for arrays an Object[].
	 */
	public static Object convertValue(BasicType to, Object value, Object defaultValue)
	{
		Object l_result = value;
		if (to instanceof StructType)
		{
			// Structs call this method recursively for all their elements
			l_result = to.getProperty("DefaultValue");
			String[] l_elements = (String[])to.getProperty("Struct.Elements");
			for (int i = 0; i < l_elements.length; ++i)
			{
				BasicType l_toSubType = to.getSubType(l_elements[i]);
				Object l_oldValue = ((Map)value).get(l_elements[i]);
				if (l_oldValue != null)
				{
					Object l_convertedValue = convertValue(l_toSubType, l_oldValue);
					((Map)l_result).put(l_elements[i], l_convertedValue);
				}
			}
			return l_result;
		}
		else if (to instanceof EnumType)
		{
			// we will have to check if old enum value may be reused
			try
			{
				// A value that passes the target check is kept unchanged. Otherwise it is replaced
				// by the default and a warning is logged.
				to.checkValue(value);
			}
			catch(TypeCheckException e)
			{
				LOG.log(Level.WARNING, "An enum value has been changed to its default!");
				l_result = defaultValue;
			}
		}
		else if (to instanceof ArrayType)
		{
			// we create a new array anyway, so make sure we get the right type
			Integer l_toMaxLength = (Integer)to.getProperty("ArrayType.MaxLength");
			Boolean l_isToFixed = (Boolean)to.getProperty("ArrayType.FixedLength");
			int l_maxLength = l_toMaxLength.intValue();
			boolean l_isFixed = l_isToFixed.booleanValue();
			
			// get access to the old array
			Assert.evalAssertion(value instanceof Object[]);
			Object[] l_valueArray = (Object[])value;
			
			// check the length
			Assert.evalAssertion(l_isFixed ? l_valueArray.length == l_maxLength : l_valueArray.length <= l_maxLength);
			
			// we get the array we want to fill
			BasicType l_toComponentType = ((ArrayType)to).getComponentType();
			Class<?> l_componentClass = l_toComponentType.getStorageClass();
			// The array has the target storage class and the source length. A converted element of
			// any other class throws ArrayStoreException.
			Object[] l_newValue = (Object[])Array.newInstance(l_componentClass, l_valueArray.length);
			
			// for all elements: recursively convert the value
			for (int i = 0; i < l_valueArray.length; ++i)
			{
				l_newValue[i] = convertValue(l_toComponentType, l_valueArray[i]);
			}
			
			l_result = l_newValue;
			return l_result;		
		}
		// Types other than struct, enum and array return the same value object.
		return l_result;
	}
	
	
	private CompatibilityHelper()
	{
		// prevent class-utility from being instantiated
	}
}
