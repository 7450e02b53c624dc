package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.cache.RStringBuffer;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * A struct type whose values are HashMaps keyed by element name, with one entry per element type.
 * The order of m_elementTypes fixes the byte layout, the string form and the hash order.
 */
public class StructType extends BasicType {
	
	/**
	 * array with subelement types.
	 * @see BasicType
	 */
	final protected BasicType[] m_elementTypes;
	
	/**
	 * Maps element names to their corresponding
	 * BasicType elements.
	 */
	protected HashMap<Object, Object> m_elementTypeByName=null;
	
	/**
	 * Creates a StructType from a given array of elementTypes.
	 */
	protected StructType(String name, BasicType[] elements, Object defVal)
	{
		this(name, 0, elements, defVal);
	}

	
	/**
	 * Creates a StructType with the given type code from a given array of elementTypes.
	 */
	protected StructType(String name, int typeCode, BasicType[] elements, Object defVal)
	{
		super(name, typeCode, defVal);

		m_elementTypes = elements; 
		String[] l_elementNames = new String[m_elementTypes.length];
		for (int i=0; i<m_elementTypes.length; ++i)
			l_elementNames[i] = m_elementTypes[i].getName();
		
		m_properties.put("Struct.Elements",l_elementNames);
		m_properties.put("ArrayType.InitialDefaultvalue",defVal);
		m_properties.put("Struct.IsStruct",Boolean.TRUE);
	}
	
	private boolean m_defaultValueAvailable = false;	
	
	@Override
	void ensureDefaultValueAvailable()
	{
		if (!m_defaultValueAvailable)
		{
			Object l_defVal = m_properties.remove("ArrayType.InitialDefaultvalue");
			
			// With no initial default, each element contributes its own DefaultValue. For example,
			// elements a and b give {a=defA, b=defB}.
			if (l_defVal == null) {
				l_defVal = new HashMap<Object, Object>();
				for (int i=0; i<m_elementTypes.length; ++i)
				{
					String l_elementName = m_elementTypes[i].getName();
					Object l_elementDefVal = m_elementTypes[i].getProperty("DefaultValue");
					((HashMap<Object, Object>)l_defVal).put(l_elementName, l_elementDefVal);
				}
			} else if (l_defVal instanceof String) {
				try {
					l_defVal = fromString((String)l_defVal);
				} catch (TypeCheckException e) {
					LOG.log(Level.SEVERE,"Error initializing Struct from String \"{0}\": {1}",new Object[] {l_defVal, e});
					// The parse error is logged, then rethrown unchecked, because this method
					// declares no checked exception.
					throw new IllegalArgumentException("");
				}
			}
			// initial default values are saved as frontendvalues
			
			try {
				// The default is stored in frontend form. If conversion fails, the unconverted
				// value is stored instead, so the property is always set.
				m_properties.put("DefaultValue", toolToFrontend(l_defVal));
			} catch (TypeCheckException e) {
				LOG.log(Level.SEVERE,"Conversion error when setting the defaultValue property!!",e);
				m_properties.put("DefaultValue", l_defVal);
			}
			m_defaultValueAvailable = true;
		}
	}

	
	/**
	 * initializes the map for name-type pairs
	 */
	private void initElementTypesMap() {
		// Built lazily on first use. The names come from the property saved at construction and
		// stay index-aligned with m_elementTypes.
		String[] l_elementNames = (String[]) m_properties.get("Struct.Elements");
		m_elementTypeByName = new HashMap<Object, Object>();
		for (int i=0; i<l_elementNames.length; ++i) {
			// A single null or empty element name rejects the whole lookup.
			if (l_elementNames[i] == null || l_elementNames[i].equals(""))
				throw new IllegalArgumentException();
			// Keys are RStringBuffer instances, and getSubType looks them up with RStringBuffer
			// keys built the same way.
			m_elementTypeByName.put(new RStringBuffer().append(l_elementNames[i]), m_elementTypes[i]);
		}
	}
	
	
	/**
	 * Create an unnamed StructType from the array of elementTypes.
	 */
	static public final StructType createStruct(BasicType[] elements) {
		return new StructType(null, elements, null);
	}
	
	/**
	 * Create an unnamed StructType from the array of elementTypes and set the
	 * initial default Value to defaultValue.
	 */
	static public final StructType createStruct(BasicType[] elements, HashMap<?, ?> defaultValue) {
		return new StructType(null, elements, defaultValue);
	}
	
	/**
	 * Create an unnamed StructType from the array of elementTypes and set the
	 * initial default Value to defaultValue. defaultValue must be parsable by fromString
	 * using the given element types.
	 */
	static public BasicType createStruct(BasicType[] elements, String defaultValue) {
		return new StructType(null, elements, defaultValue);
	}
	
	/**
	 * Create a named StructType with the given name from the array of elementTypes.
	 */
	static public final StructType createNamedStruct(String name, BasicType[] elements) {
		return new StructType(name, elements, null);
	}
	
	/**
	 * Create a named StructType with the given name from the array of elementTypes and set the
	 * initial default Value to defaultValue.
	 */
	static public final StructType createNamedStruct(String name, BasicType[] elements, HashMap<?, ?> defaultValue) {
		return new StructType(name, elements, defaultValue);
	}
	
	/**
	 * Create a named StructType with the given name from the array of elementTypes and set the
	 * initial default Value to defaultValue. defaultValue must be parsable by fromString
	 * using the given element types.
	 */
	static public final StructType createNamedStruct(String name, BasicType[] elements, String defaultValue) {
		return new StructType(name,elements,defaultValue);
	}

	/**
	 * Return the Java Class used to store data for this type.
	 */
	@Override
	public Class<?> getStorageClass()
	{
		return HashMap.class;
	}
	
	
	/**
	 * Returns the BasicType object which corresponds to
	 * a part of this StructType as specified in the given 
	 * location string.
	 * @param location string specifying an element of this StructType
	 * @return the Type for the specified location
	 */
	@Override
	public BasicType getSubType(CharSequence location) {
		// A null or empty location addresses the struct itself.
		if (location==null || location.length()==0)
			return this;

		if (m_elementTypeByName==null)
			initElementTypesMap();

		final RStringBuffer l_location = new RStringBuffer(location.length());
		l_location.append(location);

		// The location is a dotted path. Its first segment names a member, and the rest is
		// resolved by that member's type. A leading dot or an unknown member yields null.
		int l_delimIndex = l_location.indexOf('.');
		switch (l_delimIndex) {
			case -1:
				return (BasicType) m_elementTypeByName.get(l_location);
			case 0:
				LOG.log(Level.WARNING,"No Struct Member specified.");
				return null;
			default:
				final RStringBuffer l_subMember = new RStringBuffer(location.length());
				final RStringBuffer l_remainder = new RStringBuffer(location.length());
				
				l_subMember.append(l_location, 0, l_delimIndex-1);
				
				BasicType l_subType =(BasicType) m_elementTypeByName.get(l_subMember);				
				if (l_subType != null)
				{
					if (l_delimIndex < location.length() && l_delimIndex != -1)
					{
						l_remainder.append(l_location, l_delimIndex+1,l_location.length()-1);
					}
					return l_subType.getSubType(l_remainder);
				} else {
					LOG.log(Level.WARNING,"Unknown Struct Member {0}.",l_subMember);
					return null;
				}
				
		}
	}

			
	@Override
	protected void checkLimits(Object value) throws TypeCheckException {
		HashMap<?, ?> l_map = (HashMap<?, ?>)value;
		// Together with the name check below, this requires the key set to equal the element names
		// exactly. Equal size plus every name present leaves no room for extra keys.
		if (l_map.size() > m_elementTypes.length) {
			LOG.log(Level.WARNING,"Value has too many Elements.");
			throw new TypeCheckException(Resources.getText("TYPE_STRUCT_TOO_MANY_MEMBERS"));
		}
		if (l_map.size() < m_elementTypes.length) {
			LOG.log(Level.WARNING,"Value has too few Elements.");				
			throw new TypeCheckException(Resources.getText("TYPE_STRUCT_TOO_FEW_MEMBERS"));
		}
		for (int i=0; i<m_elementTypes.length; ++i) {
			String l_elementName = m_elementTypes[i].getName();
			if (!l_map.containsKey(l_elementName)) {
				LOG.log(Level.WARNING,"Value must contain Element {0}",l_elementName);
				throw new TypeCheckException(Resources.getText("TYPE_STRUCT_TOO_FEW_MEMBERS"));
			}
		}
	}
	
	/**
	 * Checks the given value as a HashMap and checks each struct
	 * member value against its element type.
	 * @param value generic object to be checked
	 * @throws TypeCheckException if a check fails
	 */
	@Override
	public void checkValue(Object value) throws TypeCheckException
	{
		super.checkValue(value);
		HashMap<?, ?> l_map = (HashMap<?, ?>) value;

		String l_elementName;
		Object l_elementValue;
		
		// A missing member reaches its element check as null. The message naming the element is
		// only logged, and the original exception propagates unchanged.
		for (int i=0; i<m_elementTypes.length; ++i) {
			l_elementName = m_elementTypes[i].getName();
			l_elementValue = l_map.get(l_elementName);
			try
			{
				m_elementTypes[i].checkValue(l_elementValue);
			} catch (TypeCheckException e) {
				String l_newMsg = TypeCheckException.completeMessage(e.getMessage(), l_elementName);
				LOG.log(Level.INFO,l_newMsg);
				throw e;
			}
		}
	}
	
	
	/**
	 * Members are compared pairwise by their element types, stopping at the first mismatch. Keys
	 * that are not element names are ignored.
	 */
	@Override
	public boolean compare(Object value1, Object value2)
	{
		HashMap<?, ?> l_map1 = (HashMap<?, ?>) value1;
		HashMap<?, ?> l_map2 = (HashMap<?, ?>) value2;
		boolean l_result = true;
		for (int i=0; i<m_elementTypes.length; i++)
		{
			String l_elementName = m_elementTypes[i].getName();
			l_result &= m_elementTypes[i].compare(l_map1.get(l_elementName), l_map2.get(l_elementName));
			if (!l_result)
				return l_result;
		}
		
		return l_result;
	}
	
	/**
	 * Serializes the passed value to a byte array using the given translator.
	 * @return the bytes representing the struct member values 
	 */
	@Override
	public byte[] buildByteArray(Object value, ILegacyTransformer trafo)
	{
		HashMap<?, ?> l_map = (HashMap<?, ?>)value;
		// Members are serialized in declaration order and concatenated with no separator or length
		// prefix.
		byte[][] l_arrayData = new byte[m_elementTypes.length][];
		Object l_subValue;
		for (int i=0; i<m_elementTypes.length; ++i) {
			l_subValue = l_map.get(m_elementTypes[i].getName());
			l_arrayData[i]=m_elementTypes[i].buildByteArray(l_subValue, trafo);
		}

		return Util.concatByteArrays(l_arrayData);
	}
	
	/**
	 * Reads the struct member values starting at startAt from the byte array.
	 * @return the struct member values
	 */
	@Override
	public Object buildValue(byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException
	{
		// Each element is read where the previous one ended. For example, with a 2-byte element
		// followed by a 4-byte element, the second is read at startAt+2 and m_bytesUsed ends at 6.
		// Capacity equals the element count with load factor 1, so the map never resizes.
		final HashMap<String, Object> l_newValue = new HashMap<String, Object>(m_elementTypes.length,1);
		String l_elementName;
		Object l_elementValue;
		m_bytesUsed = 0;
		
		for (int i=0; i<m_elementTypes.length; ++i) {
			l_elementName = m_elementTypes[i].getName();
			try
			{
				l_elementValue = m_elementTypes[i].buildValue(data, startAt + m_bytesUsed, trafo);
				m_bytesUsed += m_elementTypes[i].getBytesUsed();
				l_newValue.put(l_elementName, l_elementValue);
			} catch (TypeCheckException e)
			{
				rethrow(e, l_elementName);
			}
		}

		// The whole struct is checked only after every member has been read.
		checkValue(l_newValue);
		return l_newValue;
	}
	
	@Override	
	public Object toolToFrontend(Object value) throws TypeCheckException {
		HashMap<?, ?> l_toolValue = (HashMap<?, ?>)value;
		HashMap<String, Object> l_frontendValue= new HashMap<String, Object>();
		for (int i=0; i<m_elementTypes.length; i++) {
			String l_elementName = m_elementTypes[i].getName();
			Object l_elementValue = m_elementTypes[i].toolToFrontend(l_toolValue.get(l_elementName));
			l_frontendValue.put(l_elementName,l_elementValue);
		}
		return l_frontendValue;
	}
	
	@Override	
	public Object frontendToTool(Object value) throws TypeCheckException {
		// The result is validated here, while toolToFrontend returns its map unchecked.
		HashMap<?, ?> l_frontendValue = (HashMap<?, ?>)value;
		HashMap<String, Object> l_toolValue = new HashMap<String,Object>();
		for(int i=0; i < m_elementTypes.length; ++i) {
			String l_elementName = m_elementTypes[i].getName();
			Object l_elementValue = m_elementTypes[i].frontendToTool(l_frontendValue.get(l_elementName));
			l_toolValue.put(l_elementName,l_elementValue);
		}
		checkValue(l_toolValue);
		return l_toolValue;
	}
	
	/**
	 * Returns the struct members as a comma separated list in curly braces,
	 * in the order of the element types.
	 * @param value the struct value
	 */
	@Override
	public String toString(Object value) {
		HashMap<?, ?> l_map = (HashMap<?, ?>) value;
		// Produces values in declaration order, e.g. "{3,abc}". An empty struct gives "{}".
		String l_result = "{";
		for (int i=0; i<m_elementTypes.length; ++i) {
			String l_elementName = m_elementTypes[i].getName();
			Object l_elementValue = l_map.get(l_elementName);
			l_result += m_elementTypes[i].toString(l_elementValue);
			if ((i+1) < m_elementTypes.length) // not the last value
				l_result += ",";
		}
		l_result += "}";
		return l_result;
	}
	
	/**
	 * Parses a Struct from a string as produced for example by
	 * the toString method.
	 * @param value the string to parse
	 * @return HashMap with the struct member values
	 */
	@Override
	public Object fromString(String value) throws TypeCheckException {
		// Tokens are assigned to elements by position. Both too many and too few tokens throw.
		HashMap<String, Object> l_result = new HashMap<String, Object>();
		String l_elementName = "";
		try {
			DataTokenizer dt = new DataTokenizer(value);
			String l_token = "";
			int l_counter = 0;
			Object l_elementValue;
			l_token = dt.nextToken();
			while (l_token != null) {
				if (l_counter >= m_elementTypes.length)
					throw new TypeCheckException(
						Resources.getMessage("TYPE_ARRAY_TOO_LONG_2", (Object) (Integer.toString(l_counter)+"+"), new Integer(m_elementTypes.length))
					);
				l_elementName = m_elementTypes[l_counter].getName();
				l_elementValue = m_elementTypes[l_counter].fromString(l_token);
				l_result.put(l_elementName,l_elementValue);
				++l_counter;
				l_token = dt.nextToken();
			}
			if (l_counter < m_elementTypes.length)
				throw new TypeCheckException(
					Resources.getMessage("TYPE_ARRAY_TOO_SHORT_2", (Object) Integer.toString(l_counter),new Integer(m_elementTypes.length))
				);
		}
		catch (ParseException ex) {
			// l_elementName holds the element most recently started, or "" if parsing failed
			// before the first one.
			LOG.log(Level.WARNING,"Error parsing Struct Element \"{0}\": {1}",new Object[] {l_elementName, ex.getLocalizedMessage()});
			throw new TypeCheckException(Resources.getText("TYPE_ERROR_PARSING_FROM_STRING"), ex);
		}
		checkValue(l_result);
		return l_result;
	}
	
	/**
	 * Compares the object with this one. This is also true if the passed object
	 * is of the same type and has the same properties and element types.
	 * @param obj the object to compare this with
	 * @return true if the objects are equal (or equivalent).
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Order-sensitive: element names and element types must match pair by pair.
		if (! super.equals(obj))
			return false;
			
		if ( ! (obj instanceof StructType) )
			return false;
		
		int l_thiselementTypeslength = m_elementTypes.length;
		int l_objelementTypeslength = ((StructType)obj).m_elementTypes.length;
		
		if (l_thiselementTypeslength != l_objelementTypeslength)
			return false;
		
		for (int i=0; i < l_thiselementTypeslength; i++) 
		{
			BasicType l_thiselementType = m_elementTypes[i];
			BasicType l_objelementType = ((StructType)obj).m_elementTypes[i];
			if (! l_thiselementType.getName().equals(l_objelementType.getName()))
				return false;
			if (! l_thiselementType.equals(l_objelementType))
				return false;
		}
		
		return true;
	} 
	
	/**
	 * Combines the superclass hashcode, the number of elements
	 * and the names and hashcodes of the element types.
	 * returns a newly calculated code each time it is called.
	 * @return the int
	 */
	@Override
	public int hashCode()
	{
		int l_ret = 0;
		// cover name and property
		l_ret = 37*l_ret + super.hashCode();
		// cover subelements
		l_ret = 37*l_ret + m_elementTypes.length;
		// Runs in reverse order and is recomputed on every call. Any fixed order keeps it
		// consistent with equals.
		for (int i=m_elementTypes.length-1; i>=0; --i)
		{
			// cover element name and itself
			l_ret = 37*l_ret + m_elementTypes[i].getName().hashCode();
			l_ret = 37*l_ret + m_elementTypes[i].hashCode();
		}
		
		return l_ret;
	}
	
	/**
	 * Creates new identical Type but with name <code>newName</code>.
	 * @param newName name of new type
	 * @return copy
	 */
	@Override
	public StructType createCopy(String newName) {
		// The copy shares this element type array, and its initial default is this type's current
		// DefaultValue.
		return new StructType(newName,m_elementTypes,m_properties.get("DefaultValue"));
	}
	
	/**
	 * Returns all declared element types of this StructType.
	 * @return element types as list of BasicType objects.
	 */
	public List<BasicType> getDeclaredElementTypes() {
		// A fixed-size view backed by m_elementTypes, so set() writes through to this type.
		return Arrays.asList(m_elementTypes);
	}
	
	@Override
	public int calculateHashCode(Object value) {
		// Combines element hashes in declaration order. For example, hashes 5 and 7 give
		// (31*1+5)*31+7 = 1123. An empty struct gives 1.
		int l_result = 1;
    	Map<?,?> l_structValue = (Map<?,?>)value;
    	for (int i = 0; i < m_elementTypes.length; i++) {
			BasicType l_elementType = m_elementTypes[i];
			String l_elementName = l_elementType.getName();
			Object l_elementValue = l_structValue.get(l_elementName);
			int l_elementHashValue = l_elementType.calculateHashCode(l_elementValue);
    		l_result = 31 * l_result + l_elementHashValue;
    	}
    	return l_result;
    }

}
