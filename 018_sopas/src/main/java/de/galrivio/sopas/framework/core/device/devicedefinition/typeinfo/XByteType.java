/*
 * Describes a packed bit-field type whose elements each take a run of bits inside a whole number
 * of bytes. The factory methods cast the bitset elements to BasicType, pad them with BoolX filler
 * elements through adjustElements, and pass them to the constructor. The constructor assigns
 * consecutive bit positions and records each element's type code and width. buildByteArray and
 * buildValue hand those arrays, kept in step with m_elementTypes, to the ILegacyTransformer to
 * pack a name-to-value map into bytes and unpack it again. Filler elements are told apart only by
 * their name pattern.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * XByte-Type.
 * XByte-Types behave like a Struct-Type, except that all elements are bit set
 * elements packed into the bits of the XByte. Missing bits are filled up with
 * BoolX filler elements.
 *
 */
public class XByteType extends StructType
{

	/**
	 * Type code of each element, in the same order as m_elementTypes, read from its TypeCode
	 * property in the constructor.
	 */
	protected int[] m_elementTypeCodes;
	/**
	 * Bit width of each element; element i starts at the sum of the widths before it.
	 */
	protected int[] m_elementWidths;
	/**
	 * Either a fixed byte count (1, 2, 4 or 8 from the factories) or -1 for rounding up to whole
	 * bytes; createCopy passes it on unchanged.
	 */
	private final int m_numBytes;
	
	
	/**
	 * Insert BoolX-Filler-Elements for bits that might be missing
	 * 
	 * @param elements the declared elements
	 * @param numBytes the number of bytes to fill, or -1 to fill up to the next full byte
	 * @return the elements, extended by filler elements if bits are missing
	 */
	protected static BasicType[] adjustElements(BasicType[] elements, int numBytes)
	{
		// Every element must carry an Integer XByte.Width property, or the cast below fails.
		int i, l_bitsUsed=0;
		
		for(i=0; i<elements.length; i++)
			l_bitsUsed += ((Integer)elements[i].getProperty("XByte.Width")).intValue();
		
		int l_missingBits;
		
		if (numBytes == -1)
		{
			// Pads to the next byte boundary: widths 3 and 2 give 5 bits, (5+7)/8 = 1 byte, so 3
			// bits are missing.
			int l_bytesNeeded = (l_bitsUsed+7)/8;
			l_missingBits = l_bytesNeeded*8 - l_bitsUsed;
		}
		else
		{
			// With a fixed size of 2 bytes and 5 used bits, 11 are missing; if the elements exceed
			// numBytes*8 bits the value is negative, no fillers are added and the constructor
			// rejects the size.
			l_missingBits = (numBytes*8) - l_bitsUsed;
		}

		if (l_missingBits > 0)
		{
			BasicType[] l_newElements = new BasicType[elements.length + l_missingBits];
			for(i=0; i<elements.length; i++)
				l_newElements[i] = elements[i];

			// Adds one filler per missing bit, named 1_Filler, 2_Filler and so on, matching the
			// pattern that getDeclaredElementTypes and getFillerElements test.
			for(i=0; i<l_missingBits; i++)
			{
				BasicType l_filler = BoolX.createBoolX(""+(i+1)+"_Filler");
				l_newElements[(elements.length)+i] = l_filler;
			}
			return l_newElements;
		}
		else
		{
			// Nothing is missing, so the caller's own array is returned.
			return elements;
		}
	}
	
	/**
	 * 
	 * 
	 * @return a list of non-filler elements contained in this XByteType
	 */
	@Override
	public List<BasicType> getDeclaredElementTypes()
    {
	    ArrayList<BasicType> l_elements = new ArrayList<BasicType>();
	    
	    for(int i=0; i<m_elementTypes.length; i++)
	    {
	    	String l_elementName = m_elementTypes[i].getName();
	    	// Skips elements named with digits followed by _Filler, as adjustElements creates
	    	// them.
	    	if (!(l_elementName.matches("\\d+_Filler")))
	    	{
	    		l_elements.add(m_elementTypes[i]);
	    	}
	    }
	    return l_elements;
    }

	/**
	 * Returns the padding elements, in bit order, using the same name pattern that
	 * getDeclaredElementTypes excludes.
	 */
	public List<BasicType> getFillerElements()
    {
	    ArrayList<BasicType> l_elements = new ArrayList<BasicType>();
	    
	    for(int i=0; i<m_elementTypes.length; i++)
	    {
	    	String l_elementName = m_elementTypes[i].getName();
	    	if (l_elementName.matches("\\d+_Filler"))
	    	{
	    		l_elements.add(m_elementTypes[i]);
	    	}
	    }
	    return l_elements;
    }
	
	protected XByteType(String name,
	                 int typeCode,
	                 BasicType[] elements, Object defVal, int numBytes)
	{
		// The struct gets no default value; a given defVal is only logged and dropped.
		super(name, typeCode, elements, null);
		m_numBytes = numBytes;

		if (defVal != null)
			LOG.log(Level.WARNING, "Ignoring default value for XByte-Type: {0}", defVal);
		
		List<String> l_elementNames = new ArrayList<String>();
		for(int i=0; i<elements.length; i++)
		{
			String l_elementName = m_elementTypes[i].getName();
			if (!l_elementName.endsWith("_Filler"))
				l_elementNames.add(l_elementName);
		}
		m_properties.put("Struct.Elements", l_elementNames.toArray(new String[0]));
		
		//
		// Set bitpositions in element fields
		int l_bitPos=0;
		
		m_elementTypeCodes = new int[elements.length];
		m_elementWidths = new int[elements.length];
		
		// Positions follow array order from bit 0: widths 3 and 2 put the elements at bits 0 and
		// 3. Every element, fillers included, must implement IBitsetElement for this cast.
		for(int i=0; i<elements.length; i++)
		{
			((IBitsetElement)elements[i]).setPos(l_bitPos);
			m_elementTypeCodes[i] = ((Integer)m_elementTypes[i].getProperty("TypeCode")).intValue();
			m_elementWidths[i] = ((Integer)m_elementTypes[i].getProperty("XByte.Width")).intValue();
			l_bitPos += m_elementWidths[i];
		}

		// Check size. If given, size and required bits have to match
		int l_byteCount = (l_bitPos+7)/8;
		
		// Only a fixed size is checked; with -1 any bit count is accepted.
		if ((numBytes != -1) && (l_byteCount != numBytes))
		{
			LOG.log(Level.WARNING,"The Elements require {0} bytes, but only {1} are provided.", 
                	 new Object[] {new Integer(l_byteCount), new Integer(numBytes)});
			throw new IllegalArgumentException();
		}
		m_properties.put("XByte.IsXByte", Boolean.valueOf(true));
		m_properties.put("XByte.Size", new Integer(l_byteCount));
	}

    /**
     * Pads to the next full byte with type code 0 and no fixed size; the shorter overloads only
     * pass null for the name or default value.
     */
    public static final XByteType createXByte(String name,IBitsetElement[] elements,Object defVal)
	{
	    BasicType[] bt = new BasicType[elements.length];
	    for (int i=0; i<elements.length; i++)
	        bt[i]=(BasicType)elements[i];
	    
	    return new XByteType(name, // name of the type
                0, // type code
                adjustElements(bt, -1),// elements
                defVal,
                -1);
	}
	
    public static final XByteType createXByte(IBitsetElement[] elements,Object defVal)
	{
		return createXByte(null, elements, defVal);
	}
    
    public static final XByteType createXByte(String name,IBitsetElement[] elements)
	{
		return createXByte(name, elements, null);
	}
	/**
	 * @param elements
	 * 	elements of this type
	 * 
	 */
	public static final XByteType createXByte(IBitsetElement[] elements)
	{
		return createXByte(null, elements, null);
	}
    /**
     * Padded to exactly 1 byte with type code 18; elements wider than 8 bits make the constructor
     * throw IllegalArgumentException.
     */
    public static final XByteType createByte(String name,IBitsetElement[] elements,Object defVal)
	{
	    BasicType[] bt = new BasicType[elements.length];
	    for (int i=0; i<elements.length; i++)
	        bt[i]=(BasicType)elements[i];
	    
		return new XByteType(name, // name of the type
                18, // type code
                adjustElements(bt, 1),// elements
                defVal,
                1);
	}
    public static final XByteType createByte(IBitsetElement[] elements,Object defVal)
	{
		return createByte(null, elements, defVal);
	}
    
    public static final XByteType createByte(String name,IBitsetElement[] elements)
	{
		return createByte(name, elements, null);
	}
	/**
	 * @param elements
	 * 	elements of this type
	 * 
	 */
	public static final XByteType createByte(IBitsetElement[] elements)
	{
		return createByte(null, elements, null);
	}
    
    /**
     * Same as createByte but 2 bytes with type code 19.
     */
    public static final XByteType createWord(String name,IBitsetElement[] elements,Object defVal)
	{
	    BasicType[] bt = new BasicType[elements.length];
	    for (int i=0; i<elements.length; i++)
	        bt[i]=(BasicType)elements[i];
	    
		return new XByteType(name, // name of the type
                19, // type code
                adjustElements(bt, 2),// elements
                defVal,
                2);
	}
    
	public static final XByteType createWord(IBitsetElement[] elements,Object defVal)
	{
		return createWord(null, elements, defVal);
	}
    
    public static final XByteType createWord(String name,IBitsetElement[] elements)
	{
		return createWord(name, elements, null);
	}
	/**
	 * @param elements
	 * 	elements of this type
	 * 
	 */
	public static final XByteType createWord(IBitsetElement[] elements)
	{
		return createWord(null, elements, null);
	}
    
    
    /**
     * Same as createByte but 4 bytes with type code 20.
     */
    public static final XByteType createDWord(String name,IBitsetElement[] elements,Object defVal)
	{
	    BasicType[] bt = new BasicType[elements.length];
	    for (int i=0; i<elements.length; i++)
	        bt[i]=(BasicType)elements[i];
	    
		return new XByteType(name, // name of the type
                20, // type code
                adjustElements(bt, 4),// elements
                defVal,
                4);
	}
    
	public static final XByteType createDWord(IBitsetElement[] elements,Object defVal)
	{
		return createDWord(null, elements, defVal);
	}
    
    public static final XByteType createDWord(String name,IBitsetElement[] elements)
	{
		return createDWord(name, elements, null);
	}
	/**
	 * @param elements
	 * 	elements of this type
	 * 
	 */
	public static final XByteType createDWord(IBitsetElement[] elements)
	{
		return createDWord(null, elements, null);
	}
    
    
    /**
     * Same as createByte but 8 bytes with type code 21.
     */
    public static final XByteType createLWord(String name,IBitsetElement[] elements,Object defVal)
	{
	    BasicType[] bt = new BasicType[elements.length];
	    for (int i=0; i<elements.length; i++)
	        bt[i]=(BasicType)elements[i];
	    
		return new XByteType(name, // name of the type
                21, // type code
                adjustElements(bt, 8),// elements
                defVal,
                8);
	}
    
	public static final XByteType createLWord(IBitsetElement[] elements,Object defVal)
	{
		return createLWord(null, elements, defVal);
	}
	
    public static final XByteType createLWord(String name,IBitsetElement[] elements)
	{
		return createLWord(name, elements, null);
	}
	/**
	 * @param elements
	 * 	elements of this type
	 * 
	 */
	public static final XByteType createLWord(IBitsetElement[] elements)
	{
		return createLWord(null, elements, null);
	}

	@Override
	public byte[] buildByteArray(Object value, ILegacyTransformer trafo)
	{
	    // The value must be a HashMap keyed by element name; an absent key, such as a filler's,
	    // yields null in that slot.
	    HashMap l_map = (HashMap)value;
	    
	    Object[] l_values = new Object[m_elementTypes.length];

	    for(int i=0; i<m_elementTypes.length; i++)
	    {
	    	String l_elementName = m_elementTypes[i].getName();
	    	l_values[i] = l_map.get(l_elementName);
	    }

	    return trafo.fromXByteType(l_values, m_elementTypeCodes, m_elementWidths);
    }

    @Override
    public Object buildValue(byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException
    {
        Object[] l_values = null;
			try {
				// Holding the transformer's lock across both calls ties the byte count from
				// getBytesUsed to this decode rather than another thread's.
				synchronized(trafo.getSync()){
				l_values = trafo.toXByteType(data, m_elementTypeCodes, startAt, m_elementWidths);
				m_bytesUsed = trafo.getBytesUsed();
				}
			} catch (Exception e) {
				handleTransformerException(e, trafo, data, startAt);
			}

	    HashMap l_map = new HashMap();
	    
	    for(int i=0; i<m_elementTypes.length; i++)
	    {
	    	String l_elementName = m_elementTypes[i].getName();
	    	// Checks each decoded value against its element type before it is stored; filler
	    	// values also go into the map under their filler names.
	    	m_elementTypes[i].checkValue(l_values[i]);
	    	l_map.put(l_elementName, l_values[i]);
	    }

	    return l_map;
    }

    @Override
    public XByteType createCopy(String newName)
    {
        // Reuses the already padded elements and the stored size, so adjustElements does not run
        // again and the copy keeps the same bit layout.
        return new XByteType(newName,
                        m_typeCode,
                        m_elementTypes, m_properties.get("DefaultValue"), m_numBytes);
    }
}
