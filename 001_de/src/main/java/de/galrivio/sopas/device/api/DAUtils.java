package de.galrivio.sopas.device.api;

import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal utilities.
 */
public final class DAUtils {
	private static final Logger LOG = Logger.getLogger(DAUtils.class.getName());
	
	private static final String VERSIONINFO_CLASSNAME = "de.galrivio.sopas.framework.VersionInfo";
	private static final String GET_MAJOR_VERSION_METHOD = "getMajorVersion";
	private static final String GET_MINOR_VERSION_METHOD = "getMinorVersion";
	private static final String GET_UPDATE_VERSION_METHOD = "getUpdateVersion";
	static final String KEY_BUILDINFO_BUILDVERSION = "BuildVersion";
	static final String KEY_BUILDINFO_BUILDNUMBER = "BuildNumber";
	
	private static final DecimalFormat INTEGER_FORMAT_2 = new DecimalFormat("00");
	private static final DecimalFormat INTEGER_FORMAT_4 = new DecimalFormat("0000");
	
	private static ClassLoader ms_internalClassLoader = DAUtils.class.getClassLoader();
	
	/**
	 * Hides the constructor.
	 */
	private DAUtils() {
	}
	
	/**
	 * Copies the content (value!) of a source node into a target node.
	 * 
	 * The target node must be of the identical tree structure.
	 * 
	 * @param srcNode The source node to copy from.
	 * @param dstNode The destination node to copy to.
	 * @throws DAException when copy failed.
	 */
	public static final void deepCopy (IDANode srcNode, IDANode dstNode) throws DAException {
		if (srcNode.isBasicType()) {		
			if (srcNode.isNumber()) {
				// The target type comes from the destination's current value, so the destination
				// must already hold a Number of the wanted type. A source value out of that type's
				// range throws DAInvalidValueException.
				Class<?> l_dstKlazz = dstNode.getValue().getClass();
				Number l_dstNum = convertNumber (srcNode.getNumber(), l_dstKlazz);
				dstNode.setNumber(l_dstNum);
			} else if (srcNode.isChoice()) {
				IDAEnum l_enum = dstNode.getChoiceAttributes().getEnum();
				// The choice is matched by value through the destination's own enum, so the two
				// trees may use different enum objects.
				dstNode.setChoice(l_enum.getChoice(srcNode.getChoice().getValue()));
			} else {
				dstNode.setValue(srcNode.getValue());
			}
		} else if (srcNode.isArray()) {
			// A destination that is not an array is left unchanged.
			if (dstNode.isArray()) {
				// At most the destination's maximum length is copied. For example, a source length
				// of 10 with a maximum of 8 copies 8 elements and drops the rest.
				int l_arrayLength = Math.min(dstNode.getArrayAttributes().getMaxLength(), srcNode.getArrayLength());
				if (!dstNode.getArrayAttributes().isFixedLength()) {
					dstNode.setArrayLength(l_arrayLength);
				} else if (dstNode.getArrayLength() != srcNode.getArrayLength()) {
					throw new DAInvalidTypeException("Arrays don't have same length");
				}
				
				for (int i = 0; i < l_arrayLength; i++) {
					// Array elements are addressed as children named by their index.
					String l_idx = Integer.toString(i);
					deepCopy (srcNode.getChild(l_idx), dstNode.getChild(l_idx));
				}
			}
		} else {
			Iterator<IDANode> it = srcNode.getChildren().iterator();
			while (it.hasNext()) {
				IDANode l_srcChild = it.next();
				// Struct children are matched by name, so the destination needs a child for every
				// source child name.
				IDANode l_dstChild = dstNode.getChild(l_srcChild.getName());
				deepCopy (l_srcChild, l_dstChild);
			}			
		}
	}

	/**
	 * Rounds up accoridng to 0.5 precision (positive direction for positive numbers,
	 * negative direction for negative numbers).
	 * 
	 * @param val The value.
	 * 
	 * @return The rounded value.
	 */
	public static double round(double val) {
		// Halves move away from zero: 2.5 gives 3.0 and -2.5 gives -3.0.
		if (val > 0) {
			return Math.floor(val + 0.5);
		}
		
    	return -Math.floor(-val + 0.5);
	}

	/**
	 * Convert a number to fixed point.
	 * @param number The number to convert.
	 * @param numberAttributes Attributes of the fixed point representation.
	 * 
	 * @return The converted number.
	 * 
	 * @throws DAInvalidTypeException when the type is incompatible.
	 * @throws DAInvalidValueException when the value cannot be converted.
	 */
	public static Number convertToFixedPoint (Number number, DANumberAttributes numberAttributes) throws DAInvalidTypeException, DAInvalidValueException {
		//Convert the value to a fixed point value
		if (numberAttributes.getFixedPointPosition() > 0){
			Long l_value = 0L;
			// The decimal base works on the text form, so the digits after the point are used
			// exactly as written. A decimal comma is accepted as a point.
			String l_strValue = number.toString();
			l_strValue = l_strValue.replace(',','.');			
			if (l_strValue.indexOf('E') >= 0) {
				l_strValue = new BigDecimal(l_strValue).toPlainString();
			}
			Double l_doubleVal = Double.parseDouble(l_strValue);
			
			if (numberAttributes.getFixedPointBase() == DAFixedPointBase.DECIMAL) {
				// With position 2, "12" gives 1200, "12.3" gives 1230, and "12.345" is truncated
				// to 1234 without rounding.
				String [] l_split = l_strValue.split("\\.");								
				if (l_split.length <= 1){
					StringBuffer l_buffer = new StringBuffer(l_split[0]);
					for (int i=0; i < numberAttributes.getFixedPointPosition(); i++){
						l_buffer.append("0");
					}					
					l_value = Long.parseLong(l_buffer.toString());
				} else {
					StringBuffer l_buffer = new StringBuffer(l_split[0]);
					if (l_split[1].length() <= numberAttributes.getFixedPointPosition()){
						l_buffer.append(l_split[1]);
						for (int i = l_split[1].length(); i < numberAttributes.getFixedPointPosition(); i++){
							l_buffer.append("0");
						}					 
					} else {
						l_split[1] = l_split[1].substring(0, numberAttributes.getFixedPointPosition());						
						l_buffer.append(l_split[1]);						
					}					
					l_value = Long.parseLong(l_buffer.toString());					
				}
			} else {
				// Dividing by 1/2^n is the same as multiplying by 2^n. For example, with n = 4,
				// 1.5 becomes 24.
				l_doubleVal /= 1.0/Math.pow(2,numberAttributes.getFixedPointPosition());
				l_value = Math.round(l_doubleVal);				
			}
			
			// The bounds are compared in raw fixed-point units, not in the scaled value.
			if ((l_value > numberAttributes.getMaxValue().longValue()) || (l_value < numberAttributes.getMinValue().longValue())) {			
				throw new DAInvalidValueException ("Number out of Bounds");
			}
			return l_value;			
		} else {
			throw new DAInvalidTypeException ("Number is not a fixed point type");
		}
		
	}
	
	/**
	 * Convert a number from fixed point.
	 * @param number The number to convert.
	 * @param numberAttributes Attributes of the fixed point representation.
	 * 
	 * @return The converted number.
	 * @throws DAInvalidTypeException when the type is incompatible.
	 */
	public static Number convertFromFixedPoint (Number number, DANumberAttributes numberAttributes) throws DAInvalidTypeException{
		if (numberAttributes.getFixedPointPosition() > 0){				
			if (numberAttributes.getFixedPointBase() == DAFixedPointBase.DECIMAL) {				
				String l_strnumber = number.toString();
				if (l_strnumber.length() > numberAttributes.getFixedPointPosition()){
					StringBuffer l_buffer = new StringBuffer();
					for (int i = 0; i < l_strnumber.length(); i++) {						
						// A point is inserted before the last n digits. For example, 1234 with n =
						// 2 gives 12.34.
						if (i == l_strnumber.length() - numberAttributes.getFixedPointPosition()){
							l_buffer.append(".");
						}
						l_buffer.append(l_strnumber.charAt(i));
					}
					return Double.parseDouble(l_buffer.toString());					
				} else {
					// Short inputs are padded with leading zeros after "0.". For example, 5 with n
					// = 3 gives 0.005.
					boolean l_negative = l_strnumber.startsWith("-");
					if (l_negative) {
						l_strnumber = l_strnumber.substring(1);
					}
					StringBuffer l_buffer = new StringBuffer(l_negative ? "-0." : "0.");					
					for (int i=numberAttributes.getFixedPointPosition(); i>l_strnumber.length(); i--){
						l_buffer.append("0");
					}
					l_buffer.append(l_strnumber);										
					return Double.parseDouble(l_buffer.toString());
				}
			} else {
				// This inverts the binary scaling: 24 with n = 4 gives 1.5.
				return number.longValue() * (1.0/Math.pow(2, numberAttributes.getFixedPointPosition()));
			}
		} else {
			throw new DAInvalidTypeException ("Number is not a fixed point type");
		}		
	}
	
	
	
	/**
	 * Utility to convert between numeric types.
	 * 
	 * @param number The number to convert.
	 * @param targetClass The type to convert to. Must be any of:
	 *          &nbsp;Byte, Short, Integer, Long, Float, Double, BigInteger.
	 * @return The number converted into the target class.
	 * @throws IllegalArgumentException when any parameter isn't correct.
	 * @throws DAInvalidValueException when a value over- or underflow
	 *          is detected when converting.
	 */
	public static Number convertNumber(Number number, Class<?> targetClass) throws DAInvalidValueException{
		
		if (!Number.class.isAssignableFrom(targetClass)) {
			throw new IllegalArgumentException("TargetClass is not a Number.");
		}
		
		// A number that already has the target class is returned as is, without any range check.
		if (number.getClass() == targetClass) {
			return number;
		}

		// Integral targets are converted via long.
		long l_lnum;
		
		
		
		if (Byte.class == targetClass || Short.class == targetClass || Integer.class == targetClass ||
			Long.class == targetClass || BigInteger.class == targetClass) {
			if (number instanceof BigDecimal) {
				try {
					// Rounds half up to an integer. longValueExact throws outside the long range,
					// and the sign then picks the message.
					l_lnum = ((BigDecimal)number).setScale(0, RoundingMode.HALF_UP).longValueExact();
				}
				catch(ArithmeticException ex) {
					throw new DAInvalidValueException(((BigDecimal)number).signum() > 0 ? "Value too high" : "Value too low"); 
				}
			}
			else if (number.getClass() == Float.class || number.getClass() == Double.class) {
				double l_dval = round(number.doubleValue());
				// NaN and infinities are rejected by rangeCheck before the cast.
				rangeCheck(l_dval, -Long.MAX_VALUE, Long.MAX_VALUE);
				l_lnum = (long)l_dval;
			}
			else if (number instanceof BigInteger) {
				l_lnum = ((BigInteger)number).longValue();
				// The round trip detects high bits lost by longValue.
				if(!number.equals(BigInteger.valueOf(l_lnum))) {
					throw new DAInvalidValueException(((BigInteger)number).signum() > 0 ? "Value too high" : "Value too low"); 					
				}
			}
			else {
				l_lnum = number.longValue(); // Works for all other Numeric types... 
			}			
		}
		else if (Float.class == targetClass || Double.class == targetClass) {
			double l_dval = number.doubleValue();
			if(Float.class == targetClass) {
				// The range check runs on the narrowed float, so a double beyond the float range
				// has become infinity and is reported as too high or too low.
				rangeCheck((float)l_dval, -Float.MAX_VALUE, Float.MAX_VALUE);
				return (float)l_dval;
			}
			// Only infinities and NaN can fail here.
			rangeCheck(l_dval, -Double.MAX_VALUE, Double.MAX_VALUE);
			return l_dval;
		}
		else {
			// The targetClass is not supported. Treat this programmer error.
			LOG.log(Level.WARNING, new StringBuilder()
					.append("The Number type ").append(targetClass).append(" is not supported.").toString());
			throw new IllegalArgumentException(new StringBuilder().append("The Number type ").append(targetClass).append(" is not supported.").toString());
		}

		// Each integral target is range-checked on the long before narrowing, so the cast cannot
		// wrap silently.
		if (Byte.class == targetClass) {
			rangeCheck(l_lnum, Byte.MIN_VALUE, Byte.MAX_VALUE);
			return (byte)l_lnum;
		}
		else if (Short.class == targetClass) {
			rangeCheck(l_lnum, Short.MIN_VALUE, Short.MAX_VALUE);
			return (short)l_lnum;
		}
		else if (Integer.class == targetClass) {
			rangeCheck(l_lnum, Integer.MIN_VALUE, Integer.MAX_VALUE);
			return (int)l_lnum;
		}
		else if (Long.class == targetClass) {
			rangeCheck(l_lnum, Long.MIN_VALUE, Long.MAX_VALUE);
			return l_lnum;
		}
		else if(BigInteger.class == targetClass) {
			return BigInteger.valueOf(l_lnum);
		}
		
		return l_lnum;
	}

    /**
     * The sopas version encoded as string.
     * @return The sopas version encoded as string.
     */
    public static String getSopasVersion() {
        try {
            // The class is loaded by name through the configurable class loader. Any failure,
            // including a badly formed version, is logged and yields null.
            Class<?> l_ofVersionInfoClass = ms_internalClassLoader.loadClass(VERSIONINFO_CLASSNAME);
            
            String l_majorVersion = invoke(GET_MAJOR_VERSION_METHOD,l_ofVersionInfoClass);
            String l_minorVersion = invoke(GET_MINOR_VERSION_METHOD,l_ofVersionInfoClass);
            String l_updateVersion = invoke(GET_UPDATE_VERSION_METHOD,l_ofVersionInfoClass);
            
            return concatenateVersions(l_majorVersion, l_minorVersion, l_updateVersion);
        }
        catch (Throwable t) {
            LOG.log(Level.WARNING, new StringBuilder().append("Can't obtain sopas version. Reason: ").append(t.getClass().getName()).append(" (").append(t.getMessage()).append(")").toString());
            return null;
        }
    }

    /**
     * Uses reflection to invoke one of the version info getter methods.
     * 
     * @param methodName   Name of the getter method.
     * @param versionInfoClass The version info class.
     * @return Version part as text string.
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static String invoke(String methodName, Class<?> versionInfoClass) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Method l_method = versionInfoClass.getMethod(methodName);
        // The getters are static and take no arguments, hence the null receiver.
        return (String) l_method.invoke(null);
    }

    /**
     * Merges the individual version parts to the whole version string.
     * 
     * @param majorVersion Input as {@link String}.
     * @param minorVersion Input as {@link String}.
     * @param updateVersion Input as {@link String}.
     * @return Sopas version as {@link String}.
     */
    private static String concatenateVersions(String majorVersion, String minorVersion, String updateVersion) {
        int l_majorNumber = Integer.parseInt(majorVersion);
        int l_minorNumber = Integer.parseInt(minorVersion);
        int l_updateNumber = Integer.parseInt(updateVersion);

        StringBuffer l_ret = new StringBuffer();
        // For example, "4", "2" and "17" give "04.02.0017".
        l_ret.append(INTEGER_FORMAT_2.format(l_majorNumber));
        l_ret.append(".");
        l_ret.append(INTEGER_FORMAT_2.format(l_minorNumber));
        l_ret.append(".");
        l_ret.append(INTEGER_FORMAT_4.format(l_updateNumber));

        // The check runs after formatting so the message shows the formatted text. Parts outside
        // 0..99 or 0..9999 throw here, and getSopasVersion turns that into null.
        if (l_majorNumber < 0 || l_majorNumber > 99 || l_minorNumber < 0
                || l_minorNumber > 99 || l_updateNumber < 0
                || l_updateNumber > 9999) {
            throw new IllegalArgumentException("Invalid value: " + l_ret.toString());
        }
        return l_ret.toString();
    }
	
	/**
	 * Range check.
	 * 
	 * @param value The value checked.
	 * @param minValue The minimum value needed.
	 * @param maxValue The maximum value needed.
	 * @throws DAInvalidValueException when out of bounds.
	 */
	private static void rangeCheck(double value, double minValue, double maxValue) throws DAInvalidValueException {
		if(value < minValue) {
			LOG.log(Level.INFO, "Value too low");
			throw new DAInvalidValueException("Value too low");
		}
		else if(maxValue < value) {
			LOG.log(Level.INFO, "Value too high");
			throw new DAInvalidValueException("Value too high");
		}
		else if(Double.isNaN(value)) {
			LOG.log(Level.INFO, "Value not in range");
			throw new DAInvalidValueException("Value not in range");
		}
	}
	
	/**
	 * Range check.
	 * 
	 * @param value The value checked.
	 * @param minValue The minimum value needed.
	 * @param maxValue The maximum value needed.
	 * @throws DAInvalidValueException when out of bounds.
	 */
	private static void rangeCheck(float value, float minValue, float maxValue) throws DAInvalidValueException {
		if(value < minValue) {
			LOG.log(Level.INFO, "Value too low");
			throw new DAInvalidValueException("Value too low");
		}
		else if(maxValue < value) {
			LOG.log(Level.INFO, "Value too high");
			throw new DAInvalidValueException("Value too high");
		}
		else if(Double.isNaN(value)) {
			LOG.log(Level.INFO, "Value not in range");
			throw new DAInvalidValueException("Value not in range");
		}
	}

	/**
	 * Range check.
	 * 
	 * @param value The value checked.
	 * @param minValue The minimum value needed.
	 * @param maxValue The maximum value needed.
	 * @throws DAInvalidValueException when out of bounds.
	 */
	private static void rangeCheck(long value, long minValue, long maxValue) throws DAInvalidValueException {
		if(value < minValue) {
			LOG.log(Level.INFO, "Value too low");
			throw new DAInvalidValueException("Value too low");
		}
		else if(maxValue < value) {
			LOG.log(Level.INFO, "Value too high");
			throw new DAInvalidValueException("Value too high");
		}
	}

    /**
     * Set the classloader to load internal files like sopas version info from.
     * @param internalClassLoader
     */
    static void setInternalClassLoader(ClassLoader internalClassLoader) {
       // Takes effect on the next getSopasVersion call.
       ms_internalClassLoader  = internalClassLoader;
    }
}
