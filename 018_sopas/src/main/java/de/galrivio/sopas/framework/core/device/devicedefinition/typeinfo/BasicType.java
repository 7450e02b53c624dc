package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.TypeCode;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.NumberCache;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a Data-Type on the lowest level; it possesses the
 * capacity to create a Value from a byte-Array and to create a byte-Array
 * from a givven Value. It knows the default Value for that Type.
 */

public class BasicType
{
    /**
     * The class logger
     */
    protected final static Logger LOG = Logger.getLogger (BasicType.class.getName ());

    /** this key stores the default value for a particular type */
    protected final static String KEY_INITIAL_DEFAULTVALUE = "ArrayType.InitialDefaultvalue";

    /** contains the various properties of the type. It is here for a generic handling of the different types */
    protected HashMap<String, Object> m_properties;

    /** The name of the item represented by this Type*/
    protected final String m_name;

    /** The TypeCode of the BasicType, constants are defined in TypeCode */
    protected final int m_typeCode;

    /**
     * The Class used to store Instaces of a BasicType if the standard mapping
     * of TypeCode is not applicable
     */
    protected Class<?> m_storageClass = null;

    /** default Value */
    private Object m_defaultValue;

    /**
     * This is the cached number of Bytes in the ByteArray which made up the last
     * buildValue()-Call
     */
    protected int m_bytesUsed;

    /** This variable represents the last Value provided to checkValue() */
    private Object m_lastCheckValueValue = new Object ();

    /**
     * This variable represents the result of the last call to checkValue().
     * It stores null if the checkValue finished successfully, and an instance of
     * type of {@link de.galrivio.sopas.framework.common.TypeCheckException}
     *
     * If m_lastCheckValueResult is not null, its content gets thrown anew by
     * invokations of checkValue() with the same value.
     * Example:
     * m_lastCheckValue = "1234567890"
     * m_lastCheckValueResult = Instance of TypecheckExcption, thrown due to string length violation
     *
     * upon a call to checkValue(), the input is compared with the parameter given with last call:
     * - it "fast" returns a value if the parameter value was err marked
     *
     */
    private TypeCheckException m_lastCheckValueResult = null;


    /**
     * Constructs a new BasicType from the given Details.
     *
     * @param name
     * @param typeCode       Instance of one of the Constants defined in
     *                       TypeCode
     * @param defaultValue   default value, or null for the default of the TypeCode
     */
    protected BasicType (String name, int typeCode, Object defaultValue)
    {
        // A null default is replaced by the TypeCode default for the code. So m_defaultValue is
        // null only where TypeCode supplies no default.
        if (defaultValue == null)
        {
            defaultValue = TypeCode.getDefaultValue (typeCode);
        }
        m_name = name;
        m_typeCode = typeCode;
        m_defaultValue = defaultValue;
        // Name, type code and default are mirrored into the properties so getProperty can read any
        // type generically. Subclasses add their own keys to the same map.
        m_properties = new HashMap<String, Object> ();
        m_properties.put ("Name", name);
        m_properties.put ("TypeCode", NumberCache.getInstance ().getInteger (typeCode));
        m_properties.put ("DefaultValue", defaultValue);
    }


    /**
     * Type code 0 is the one that getStorageClass maps to Void.class and that compare and
     * buildByteArray handle separately.
     */
    public static final BasicType createVoid ()
    {
        return new BasicType (null, 0, null);
    }


    public static final BasicType createVoid (String name)
    {
        return new BasicType (name, 0, null);
    }


    /**
     * All bool factories use type code 1, the same code BoolX passes. Without an explicit default,
     * TypeCode's default for that code is used.
     */
    public static final BasicType createBool ()
    {
        return new BasicType (null, 1, null);
    }


    public static final BasicType createBool (boolean defVal)
    {
        return new BasicType (null, 1, defVal);
    }


    public static final BasicType createBool (String name)
    {
        return new BasicType (name, 1, null);
    }


    public static final BasicType createBool (String name, boolean defVal)
    {
        return new BasicType (name, 1, defVal);
    }


    /**
     *    This Method returns the Object-Class used for directly holding an
     * instance of this Type.
     *
     * @return non null Class Object
     */
    public Class<?> getStorageClass ()
    {
        // The storage class is computed once and cached. It comes from TypeCode's default for the
        // code, not from m_defaultValue, so a custom default never changes the expected class.
        if (m_storageClass == null)
        {
            // checkValue0 checks null against Void.class. Null therefore passes only for code 0
            // and fails for every other code.
            if (m_typeCode == 0)
            {
                m_storageClass = Void.class;
            }
            else
            {
                // ...otherwise get the Class from the defaultValue
                m_storageClass = TypeCode.getDefaultValue (m_typeCode).getClass ();
            }
        }
        return m_storageClass;
    }


    /**
     * Returns the Type descripting the Requesed subItem or null if
     * this implementation does not do any heirachies.
     * Derived classes which want to allow Subtypes have to defined this method.
     *
     * @param name Name of the requested subType or null or empty String if
     *             the base Type got requested.
     *
     * @return null if no such subtype, or BasicType if selectet subtype exists.
     */
    public BasicType getSubType (CharSequence name)
    {
        // A null or empty name selects this type itself. Any other name yields null, because a
        // basic type has no sub items.
        if (name == null)
        {
            return this;
        }
        
        if (name.length () == 0)
        {
            return this;
        }
        return null;
    }

    /**
     * Returns the defined Name of the Item described by this Type.
     *
     * @return the name, may be null
     */
    public String getName ()
    {
        return m_name;
    }


    /**
     * Yields the Default Value of this Type.
     * For scalar types this Method returns an instance of the associatd
     * Wrapper-Type.
     *
     * @return non null Object (except for TypeCode#VOID)
     */
    public Object getDefaultValue ()
    {
        return m_defaultValue;
    }


    /**
     * Retrieves a Property associated with the specified Key.<br>
     * There are proberties which are set upon Construction
     * <ul>
     *    <li>Name
     *    <li>TypeCode
     *    <li>DefaultValue
     * </ul>
     *
     * @param key key that maps to the desired value in the properties.
     *
     * @return null, if no such property exists
     *         Object with property value.
     */
    public Object getProperty (String key)
    {
        // Only the "DefaultValue" key calls the hook first, so a subclass can fill that property
        // lazily before it is read.
        if ("DefaultValue".equals (key))
        {
            ensureDefaultValueAvailable ();
        }
        return m_properties.get (key);
    }


    /**
     * Checks if the given class matches the storage class for this type
     *   
     * @param type
     * @throws TypeCheckException in case of mismatch, the Exception gets flagged as
     *                            programming error
     */
    protected final void checkType (Class<?> type) throws TypeCheckException
    {
        // This is exact class equality, not assignability, so an instance of a subclass of the
        // storage class is rejected.
        if (type.equals (getStorageClass ()) == false)
        {
            
            LOG.log (Level.INFO, "TypeCheck failed: expected {0}, got {1}.", new Object[] {type.getName (), getStorageClass ().getName ()});
            throw new TypeCheckException (Resources.getText ("TYPE_WRONG_STORAGE_CLASS"), true);
        }
    }


    /**
     * Tests if the given Value fulfills the limit-Constraints.
     * A standard Type does not hold any Constraints, so no test will be done.
     *
     *
     * @param value
     * @throws de.galrivio.sopas.framework.common.TypeCheckException
     *          if the Constraint is not fulfilled
     */
    protected void checkLimits (Object value) throws TypeCheckException
    {
        //...empty
    }


    /**
     * Checks if the givven value is an instance of the Class, declared in
     * void getStorageClass (), and if fulfilles all the limiting constraints.
     *
     * @param value
     *
     * @throws de.galrivio.sopas.framework.common.TypeCheckException
     *          if the value cannot by applied to this type
     * @see #checkValue0(java.lang.Object) 
     */
    public void checkValue (Object value) throws TypeCheckException
    {
        // The cache compares by reference, so only the very same object hits it; an equal but
        // distinct object is checked again. A cached failure is rethrown as the same exception
        // instance.
        TypeCheckException l_ret;
        
        //...check if already checked
        if (value == m_lastCheckValueValue)
        {
            l_ret = m_lastCheckValueResult;
        }
        else
        {
            //...do a late check
            l_ret = checkValue0 (value);
            
            //...cache results
            m_lastCheckValueValue = value;
            // Failures are cached as well, so passing the same bad object again rethrows without
            // rechecking.
            m_lastCheckValueResult = l_ret;
        }
        
        if (l_ret != null)
        {
            throw (l_ret);
        }
    }
    
    
    /**
     * Checks if the given Value fulfills the Constraints of this Type
     * and is an Instance of type {@link #getStorageClass()}.
     *
     * @param value 
     * 
     * @return null for successful result or Exception thrown
     *  
     *  @see #checkLimits(java.lang.Object)
     *  @see #checkType(java.lang.Class) 
     */
    private TypeCheckException checkValue0 (Object value)
    {
        // Exceptions are returned rather than thrown so that checkValue can cache them. The class
        // check runs before checkLimits, so overrides of checkLimits may assume the value has the
        // storage class.
        try
        {
            //...check instance of storage class
            if (value == null)
            {
                checkType (Void.class);
            }
            else
            {
                checkType (value.getClass ());
            }

            //...test limits applied to this type; implemented in sub classes if needed
            checkLimits (value);
            return null;
        }
        catch (TypeCheckException e)
        {
            return e;
        }
    }


    /**
     * Checks whether the two given instances of this Type are equal.
     *
     * @param value1 an Item described and created by this instance
     * @param value2 an Item described and created by this instance
     *
     * @return true if namly the same, false if not.
     */
    public boolean compare (Object value1, Object value2)
    {
        // For code 0, two values are equal only when both are null; any non-null value makes the
        // result false.
        if (m_typeCode == 0)
        {
            if ((value1 == null) && (value2 == null))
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
            // Otherwise this is null-safe equality: two nulls are equal, null against non-null
            // differs, and otherwise value1.equals decides.
            if (value1 == null)
            {
                if (value2 == null)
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
                return value1.equals (value2);
            }
        }
    }


    /**
     * This Method builds a ByteArray containing the serialised Object.
     * For ENUM8 the Valiable onj must be must be Short. For ENUM16 the
     * Variable obj must be Integer.
     *
     * @param obj      Object to be serialised
     * @param trafo    Transformer for Big<-->Little Endian handling
     *
     * @return         an array of bytes with length dependend on obj, null for VOID
     */
    public byte[] buildByteArray (Object obj, ILegacyTransformer trafo)
    {
        // Code 0 serialises to null without touching trafo, so trafo may be null for that code.
        if (m_typeCode == 0)
        {
            return null;
        }
        else
        {
            return trafo.fromBasicType (obj, m_typeCode);
        }
    }


    /**
     * Tries to create a new Object out of the given ByteArray.
     *
     *
     * @param data     Bytearray containing the serialised object
     * @param startAt  offset into data
     * @param trafo    Transformer for Big<-->Little Endian handling
     *
     * @return Object of Storage class {@link #getStorageClass()}
     *
     * @throws de.galrivio.sopas.framework.common.TypeCheckException
     *         if conversion or value-check failed
     */
    public Object buildValue (byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException
    {
        Object l_newValue = null;
        // Reset before converting, so a failed call leaves getBytesUsed at 0 rather than the count
        // from an earlier call.
        m_bytesUsed = 0;

        // The conversion and the getBytesUsed read happen under one lock on trafo's sync object.
        // That keeps the byte count tied to this conversion and not to another one running through
        // the same transformer.
        try
        {
            //...we want to be thread safe
            synchronized (trafo.getSync ())
            {
                l_newValue = trafo.toBasicType (data, m_typeCode, startAt);
                m_bytesUsed = trafo.getBytesUsed ();
            }
        }
        catch (Exception e)
        {
            // handleTransformerException always throws, so checkValue below only ever sees a
            // converted value.
            handleTransformerException (e, trafo, data, startAt);
        }

        //...gets thrown automatically
        checkValue (l_newValue);

        return l_newValue;
    }


    /**
     * translates an exception thrown by the transformer
     * into a TypeCheckException with detailed ErrorLocation.
     * 
     * After collecting data, the exception is thrown again.
     *
     * @param e        Occured exception
     * @param trafo    Used Transformer set
     * @param data     Buffer containing all the data
     * @param startAt  offset into data
     *
     * @see TypeCheckException.ErrorLocation
     * @throws TypeCheckException
     */
    protected void handleTransformerException (Exception e, ILegacyTransformer trafo, byte[] data, int startAt) throws TypeCheckException
    {
        TypeCheckException l_tce;
        // Reading past the end of data shows up as ArrayIndexOutOfBoundsException. The log then
        // reports the bytes that were left; for example, data of length 8 read from startAt 5
        // reports 3.
        if (e instanceof ArrayIndexOutOfBoundsException)
        {
            LOG.log (Level.WARNING, "Insufficient bytes for Type {0}: {1}", new Object[] {TypeCode.getTypeCodeString (m_typeCode), new Integer (data.length - startAt)});
            l_tce = new TypeCheckException (Resources.getText ("TYPE_NOT_ENOUGH_BYTES"));
         }
        else
        {
            LOG.log (Level.SEVERE, "Unexpected error from " + trafo + ": ", e);
            l_tce = new TypeCheckException (Resources.getText ("TYPE_UNKNOWN_CONVERSION_ERROR"), e);
        }
        
        // The location records the buffer and offset, and this type's name becomes the innermost
        // path part. Enclosing types add their names through rethrow as the exception travels
        // outward.
        l_tce.initErrorLocation (data, startAt).addPathPart (getName ());
        throw (l_tce);
    }


    /**
     * Adds the given Name to the pathparts-List of the contained Exception
     *
     * @param e    Exception contains detailed information about the event's location
     * @param name Name to be added to the Exception
     *
     * @throws TypeCheckException gets re-thrown
     */
    protected void rethrow (TypeCheckException e, String name) throws TypeCheckException
    {
        TypeCheckException.ErrorLocation l_errorLocation = e.getErrorLocation ();

        // An exception without an error location is rethrown unchanged.
        if (l_errorLocation != null)
        {
            l_errorLocation.addPathPart (name);
        }
        throw (e);
    }


    /**
     * Adds the name of this Type to the pathparts-List of the contained Exception
     *
     * @param e - Exception contains detailed information about the event's location
     * @throws TypeCheckException gets re-thrown
     */
    protected void rethrow (TypeCheckException e) throws TypeCheckException
    {
        rethrow (e, getName ());
    }


    /**
     * Returns the number of Bytes, the last buildValue-Call has used
     *
     */
    public int getBytesUsed ()
    {
        // The value is only meaningful right after buildValue on this same instance, because every
        // call overwrites it.
        return m_bytesUsed;
    }


    /**
     * translates a value into corresponding frontend encoding for the
     * particular instance of type
     *
     * @param value value to be converted
     *
     * @return returned converted value, iff applicable, otherwise identical value
     *
     * @throws TypeCheckException
     */
    public Object toolToFrontend (Object value) throws TypeCheckException
    {
        // The value is returned unchanged and unchecked; only frontendToTool validates.
        return value;
    }


    /**
     * translates a value into corresponding backend encoding for the
     * particular instance of type
     *
     * @param value
     *
     * @return returned converted value, iff applicable, otherwise identical value
     *
     * @throws TypeCheckException
     */
    public Object frontendToTool (Object value) throws TypeCheckException
    {
        //...check given value
        checkValue (value);
        
        return value;
    }


    /**
     * Formats a Value as a String.
     *  The rsulting string does not contain any contextual information
     *
     * @param value structured or unstructured Value coresponding to this Type
     *
     * @return Returnes a String containing a verbose version of the given Value.
     */
    public String toString (Object value)
    {
        return TypeCode.valueToString (value, m_typeCode);
    }


    /**
     * Parses the value of a string according to TypeCode
     *
     * @param value 
     * 
     * @return the parsed value
     * 
     * @throws TypeCheckException in case the value does not confirm to current type
     */
    public Object fromString (String value) throws TypeCheckException
    {
        // NumberFormatException extends IllegalArgumentException, so its handler must come first;
        // the compiler rejects the reverse order.
        try
        {
            Object l_result = TypeCode.stringToValue (value, m_typeCode);
            // A parsed value still goes through checkValue, so well-formed text outside the type's
            // limits is rejected too.
            checkValue (l_result);
            return l_result;
        }
        catch (NumberFormatException ex)
        {
            LOG.log (Level.WARNING,"Error parsing String \"{0}\" into Type {1} Value: {2}", new Object[] {value, TypeCode.getTypeCodeString (m_typeCode), ex.getLocalizedMessage ()});
            throw new TypeCheckException (Resources.getText ("TYPE_ERROR_PARSING_FROM_STRING"));
        }
        catch (IllegalArgumentException ex)
        {
            LOG.log (Level.SEVERE,"Error parsing String \"{0}\" into Type {1} Value: {2}", new Object[] {value, TypeCode.getTypeCodeString (m_typeCode), ex.getLocalizedMessage ()});
            throw new RuntimeException ();
        }
    }


    /**
     * Returns true if the specified Type has the same TypeCode
     *
     * @param obj - Object of type <code>BasicType;</code>
     *              if obj is not an instance of BasicType, false is returned.
     *
     * @return true or false
     */
    @Override
    public boolean equals (Object obj)
    {
        // Only the type code counts; name, default and other properties are ignored. Two types
        // with the same code but different names are therefore equal.
        if (obj instanceof BasicType == false)
        {
            return false;
        }

        if ((m_typeCode == ((BasicType)obj).m_typeCode))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    @Override
    public int hashCode ()
    {
        int l_ret = 0;

        // This reduces to m_typeCode itself (37 * 0 + code), which matches equals comparing only
        // the code.
        l_ret = 37 * l_ret + m_typeCode;
        return l_ret;
    }


    /**
     * Duplicates this Type with a new name.
     *
     * @param newName
     *
     * @return uninitialised intetance of this type
     */
    public BasicType createCopy (String newName)
    {
        // The default is taken from the properties map, which setDefaultValue updates, so the copy
        // keeps a default set later. The result is always a plain BasicType, and subclasses
        // override this to keep their kind.
        return new BasicType (newName, m_typeCode, m_properties.get ("DefaultValue"));
    }


    /**
     * Returns one of the predefined Constants defined in TypeCode
     *
     */
    public int getTypeCode ()
    {
        return m_typeCode;
    }


    /**
     * Overrides the old Value for the default property
     *
     * @param defaultValue
     */
    public void setDefaultValue (Object defaultValue) throws TypeCheckException
    {
        // The new default must pass checkValue first; on failure the default stays unchanged.
        checkValue (defaultValue);
        m_defaultValue = defaultValue;
        m_properties.put ("DefaultValue", defaultValue);
    }


    public int calculateHashCode (Object value)
    {
        // A null value throws NullPointerException.
        return value.hashCode ();
    }


    /**
     * getProperty calls this hook before looking up "DefaultValue". It is empty here and package
     * private, so only subclasses in this package can override it.
     */
    void ensureDefaultValueAvailable ()
    { }


} // end of class BasicType
