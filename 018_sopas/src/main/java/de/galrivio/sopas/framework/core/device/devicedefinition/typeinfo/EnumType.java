package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;

import java.util.Arrays;
import java.util.logging.Level;

/**
 * Represents an ScalarType which demand the Value to be selected from
 * a discreet legal set of Alternatives.
 *
 * @see BasicType
 */
public class EnumType extends ScalarType
{
    /* List of Strings, the user needs to select out */
    private final String[] m_labels;

    /*
     * List of Values, to which each Entry of m_labels is mapped
     * The Object is Instance of the
     * type as defined in BasicType.getStorageClass ().
     * The length of m_values must match to the len of m_labels[]
     */
    private final Object[] m_values;


    protected EnumType (String name, int typeCode, String[] labels, Comparable<?>[] values, Comparable<?> defaultValue)
    {
    	this (name, typeCode, labels, values, defaultValue, true);
    }


    /**
     * Constructs a new EnumType with the given Details.
     *
     * @param name         Name for the new EnumType
     * @param typeCode     TypeCode of the EnumType
     * @param labels       The correpondig labels
     * @param values       The values to which each label maps.
     * @param defaultValue The initial Value
     */
    protected EnumType (String name, int typeCode, String[] labels, Comparable<?>[] values, Comparable<?> defaultValue, boolean checkDefaultValue)
    {
        // Labels and values are held by reference and also exposed through the properties. Later
        // changes to the caller's arrays change what checkLimits accepts.
        super (name, typeCode, null, defaultValue, null, null, false);
        m_labels = labels;
        m_values = values;
        m_properties.put ("EnumType.Items", labels);
        m_properties.put ("EnumType.Values", values);
    }


    /**
     * A defValString that matches a label gives that label's value, and with duplicate labels the
     * last match wins. Otherwise it is parsed as a number, e.g. "3" gives 3 even if no label maps
     * to 3, and non-numeric text throws NumberFormatException. A null string picks values[0],
     * which throws ArrayIndexOutOfBoundsException for empty labels.
     */
    protected static Short getEnum8DefaultValue (String[] labels, String defValString, Short[] values) throws NumberFormatException
    {
        //...set Default Value
        Short l_defVal = null;

        if (defValString != null)
        {
            for (int i = 0; i < labels.length; i++)
            {
                if (defValString.equals (labels[i]))
                {
                    l_defVal = values[i];
                }
            }
            if (l_defVal == null) //...not a defined label
            {
                l_defVal = new Short (Short.parseShort (defValString));
            }
            return l_defVal;
        }
        else //...if no def val specified, set def val to label[0]
        {
            l_defVal = values[0];
        }
        return l_defVal;
    }


    /**
     * Same rules as getEnum8DefaultValue, with Integer values.
     */
    protected static Integer getEnum16DefaultValue (String[] labels, String defValString, Integer[] values) throws NumberFormatException
    {
        //...set Default Value
        Integer l_defVal = null;

        if (defValString != null)
        {
            for (int i = 0; i < labels.length; i++)
            {
                if (defValString.equals (labels[i]))
                {
                    l_defVal = values[i];
                }
            }
            if (l_defVal == null) //...not a defined label
            {
                l_defVal = new Integer (Integer.parseInt (defValString));
            }
            return l_defVal;
        }
        else //...if no def val specified, set def val to label[0]
        {
            l_defVal = values[0];
        }
        return l_defVal;
    }


    /**
     * Without preAlloc the labels are numbered by position, e.g. three labels get 0, 1, 2. With
     * preAlloc, its length must match labels or IllegalArgumentException is thrown.
     */
    protected static Short[] getEnum8Values (String[] labels, short[] preAlloc) throws IllegalArgumentException
    {

        if (preAlloc != null)
        {
            if (labels.length != preAlloc.length)
            {
                LOG.log (Level.WARNING,"Length of Label- and PreAllocation-Array do not match");
                throw (new IllegalArgumentException ("Length of Label- and PreAllocation-Array do not match"));
            }
        }
        Short[] l_values = new Short[labels.length];

        for (short i = 0; i < labels.length; i++)
        {
            l_values[i] = new Short ((preAlloc == null) ? i : preAlloc[i]);
        }

        return l_values;
    }


    /**
     * Same rules as getEnum8Values, with Integer values.
     */
    protected static Integer[] getEnum16Values (String[] labels, int[] preAlloc) throws IllegalArgumentException
    {
        if (preAlloc != null)
        {
            if (labels.length != preAlloc.length)
            {
                LOG.log (Level.WARNING,"Length of Label- and PreAllocation-Array do not match");
                throw (new IllegalArgumentException ("Length of Label- and PreAllocation-Array do not match"));
            }
        }
        Integer[] l_values = new Integer[labels.length];

        for (int i = 0; i < labels.length; i++)
        {
            l_values[i] = new Integer ((preAlloc == null) ? i : preAlloc[i]);
        }

        return l_values;
    }


    /**
     * Creates an unnamed type with code 72 and values numbered by position.
     */
    public static EnumType createEnum8 (String[] labels, short defVal)
    {
        Short[] l_values = getEnum8Values (labels, null);
        return new EnumType (null, 72, labels, l_values, new Short (defVal));
    }


    public static EnumType createEnum8 (String[] labels, short[] preAlloc, short defVal)
    {
    	Short[] l_values;
    	
        // Empty labels are rejected before preAlloc is looked at, and a null preAlloc falls back
        // to numbered values.
        if (labels.length == 0)
        {
            throw (new IllegalArgumentException ("Too few Alternatives"));
        }
        if (preAlloc == null)
        {
            return createEnum8 (labels, defVal);
        }
        else
        {
            if (labels.length != preAlloc.length)
            {
                LOG.log (Level.WARNING,"Length of Label- and PreAllocation-Array do not match");
                throw (new IllegalArgumentException ("label and value array do not match"));
            }
            l_values = new Short[labels.length];
            for (int i = 0; i < labels.length; i++)
            {
                l_values[i] = new Short (preAlloc[i]);
            }
        }
        return new EnumType (null, 72, labels, l_values, new Short (defVal));
    }


    /**
     * Values are numbered 0 to n-1 by position, under code 73.
     */
    public static EnumType createEnum16 (String[] labels, int defVal)
    {
        Integer[] l_values = new Integer[labels.length];

        for (int i = 0; i < labels.length; i++)
        {
            l_values[i] = new Integer (i);
        }
        return new EnumType (null, 73, labels, l_values, new Integer (defVal));
    }


    public static EnumType createEnum16 (String[] labels, int[] preAlloc, int defVal)
    {
        // A null preAlloc delegates to the numbered variant; there is no empty-labels check on
        // this path.
        if (preAlloc == null)
        {
            return createEnum16 (labels, defVal);
        }
        if (labels.length != preAlloc.length)
        {
            LOG.log (Level.WARNING,"Length of Label- and PreAllocation-Array do not match");
            throw (new IllegalArgumentException ("PreAllocation Array does not match the size of label array."));
        }
        Integer[] l_values = new Integer[labels.length];

        for (int i = 0; i < labels.length; i++)
        {
            l_values[i] = new Integer (preAlloc[i]);
        }
        return new EnumType (null, 73, labels, l_values, new Integer (defVal));
    }


    /**
     * Same as the unnamed createEnum8 with numbered values, but carrying a name.
     */
    public static EnumType createEnum8 (String name, String[] labels, short defVal)
    {
        Short[] l_values = new Short[labels.length];
        for (short i = 0; i < labels.length; i++)
        {
            l_values[i] = new Short (i);
        }
        return new EnumType (name, 72, labels, l_values, new Short (defVal));
    }


    /**
     * Creates a new Enum8-Type
     *
     * @param name Name of the new Type or null if the created
     *             Type is one shot Type only
     * @param labels Consists of ASCII strings.<br>
     *               This array identifies one particular Item of a legal selection.<br>
     *               This array must not be empty.
     * @param preAlloc Consists of the associated values, or null to number the labels.<br>
     *               The Length of this array must match to the Length of the labels-Array
     * @param defVal Defines which of the possible Values is the default one.
     *
     * @return Reference to new EnumType
     * @throws NullPointerException     if labels is null
     * @throws IllegalArgumentException if labels has no entries; or the labels-Array does not match to the preAlloc-Array
     */
    public static EnumType createEnum8 (String name, String[] labels, short[] preAlloc, short defVal)
    {
        Short[] l_values;

        // Empty labels are rejected first, so getEnum8Values never sees them.
        if (labels.length == 0)
        {
            LOG.log (Level.WARNING, "No Labels defined for the EnumType");
            throw (new IllegalArgumentException ("Too few Alternatives"));
        }
        l_values = getEnum8Values (labels, preAlloc);
        return new EnumType (name, 72, labels, l_values, new Short (defVal));
    }


    /**
     * The default may be given as a label or as a number string; see getEnum8DefaultValue.
     */
    public static EnumType createEnum8 (String name, String[] labels, short[] preAlloc, String defValString)
    {
        Short[] l_values = getEnum8Values (labels, preAlloc);
        Short l_defVal = getEnum8DefaultValue (labels, defValString, l_values);
        return new EnumType (name, 72, labels, l_values, l_defVal);
    }


    public static EnumType createEnum16 (String name, String[] labels, int[] preAlloc, String defValString)
    {
        Integer[] l_values = getEnum16Values (labels, preAlloc);
        Integer l_defVal = getEnum16DefaultValue (labels, defValString, l_values);
        return new EnumType (name, 73, labels, l_values, l_defVal);
    }


    /**
     * Creates a new EnumType with a size of 2 Bytes (16 Bits)
     *
     * @param name     Name of the new Type or null
     * @param labels  Consists of ASCII strings.<br>This array identifies
     *one particular Item of a legal selection.
     * @param defVal  Represents the value selected as default value
     *
     *@return  Reference to new EnumType
     *
     *@throws  NullPointerException     if labels is null
     *
     */
    public static EnumType createEnum16 (String name, String[] labels, int defVal)
    {
        Integer[] l_values = getEnum16Values (labels, null);

        return new EnumType (name, 73, labels, l_values, new Integer (defVal));
    }


    /**
     * Creates a new EnumType with a size of 2 Bytes (16 Bits)
     *
     * @param name     Name of the new Type or null if the new EnumType
     *shall be not applied to any other Type than the returned Object
     * @param labels  Consists of ASCII strings.<br>This array identifies
     *one particular Item of a legal selection.
     * @param preAlloc Consists of the associated values, or null to number the labels
     * @param defVal  Represents the value selected as default value
     *
     *@return  Reference to new EnumType
     *
     *@throws  NullPointerException      if labels is null
     *@throws  IllegalArgumentException if the labels-Array does not match to the preAlloc-Array
     *
     */
    public static EnumType createEnum16 (String name, String[] labels, int[] preAlloc, int defVal)
    {
        Integer[] l_values = getEnum16Values (labels, preAlloc);

        return new EnumType (name, 73, labels, l_values, new Integer (defVal));
    }


    /**
     * Tests if the givven value represents a selectable choice
     *
     * @param value
     * @throws TypeCheckException if the value does not match
     */
    @Override
    protected void checkLimits (Object value) throws TypeCheckException
    {
		int l_legalChoices;
		
        // Without values nothing is checked at all, not even the inherited limits.
        if (m_values== null)
		{
        	//...without values no checks possible
			return;
		}
        
        //...at least Min- and Max-Limits
		super.checkLimits (value);
        
        //...all the possible choices
        l_legalChoices = m_values.length;
		for (int i = 0; i < l_legalChoices; i++)
		{
			// Membership uses equals, so the boxed class must match: for Short values, an Integer
			// 1 does not match a Short 1.
			if ((m_values[i]).equals (value) == true)
			{
				return;
			}
		}

		LOG.log (Level.WARNING,"Value {0} is out of Range", value);
		throw (new TypeCheckException (Resources.getText ("TYPE_ENUM_ILLEGAL_CHOICE")));
	}


    @Override
    public boolean equals (Object obj)
    {
        boolean l_ret = super.equals (obj);
        
        if (l_ret == false)
        {
            return l_ret;
        }

        if ((obj instanceof EnumType) == false)
        {
            return false;
        }

        //...arraylength
        int l_thisvaluesLength = m_values.length;
        int l_objvaluesLength = ((EnumType)obj).m_values.length;
        // A length mismatch is answered early. Arrays.equals then compares labels and values
        // pairwise in order, so the same choices in a different order are not equal.
        if (l_thisvaluesLength != l_objvaluesLength)
        {
            return false;
        }
        
        String[]l_objLabels = ((EnumType)obj).m_labels;
        Object[] l_objValues = ((EnumType)obj).m_values;
        if ((Arrays.equals (m_labels, l_objLabels) == true)
        	&& (Arrays.equals (m_values, l_objValues) == true))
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

        l_ret = 37 * l_ret + super.hashCode ();
        // Pairs are folded from last to first. Bounding the loop by the shorter array keeps
        // unequal lengths from indexing past the end.
        for (int i = Math.min (m_labels.length, m_values.length) - 1; i >= 0; i--)
        {
            l_ret = 37 * l_ret + m_labels[i].hashCode ();
            l_ret = 37 * l_ret + m_values[i].hashCode ();
        }
        return l_ret;
    }

    
    /**
     * Duplicates this Type with a new name.
     *
     * @param newName
     *
     * @return uninitialised intetance of this type
     */
    @Override
    public BasicType createCopy (String newName)
    {
        // The copy shares the label and value arrays with this type and takes its default from the
        // properties map.
        return new EnumType (newName, m_typeCode, m_labels, (Comparable[])m_values, (Comparable)m_properties.get ("DefaultValue"));
    }


} // end of class EnumType
