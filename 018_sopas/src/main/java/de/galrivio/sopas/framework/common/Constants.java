package de.galrivio.sopas.framework.common;

/**
 * the simple definitions are Strings used in SDD2 files as keywords.
 * They are held here in one place for the sake of consistency.
 */
public abstract class Constants
{

    /** the name key */
    public static final String  KEY_NAME      = "Name";

    /** the key to set the type code */
    public static final String  KEY_TYPECODE  = "TypeCode";
    
    /** the default value */
    public static final String  KEY_DEFVAL    = "DefaultValue";

    /** the minimum value */
    public static final String  KEY_MINVAL    = "ScalarType.MinValue";

    /** the maximum value */
    public static final String  KEY_MAXVAL    = "ScalarType.MaxValue";

    /** the unit selector */
    public static final String  KEY_UNITSELECTOR = "ScalarType.Unit";

    /** the label(s) of an enum-item */
    public static final String  KEY_LABELS    = "EnumType.Items";

    /** the value(s) of an enum-item */
    public static final String  KEY_VALUES    = "EnumType.Values";

    /** the (MARKER) property on all array types */
    public static final String  KEY_ISARRAY   = "ArrayType.IsArray";

    /** the maximum length of an array */
    public static final String  KEY_MAXLEN    = "ArrayType.MaxLength";

    /** the (MARKER) property on array types with fixed size */
    public static final String  KEY_FIXED     = "ArrayType.FixedLength";

    /** the (MARKER) property on all struct types */
    public static final String  KEY_ISSTRUCT  = "Struct.IsStruct";

    /** the entries of field-infos for each struct */
    public static final String  KEY_ELEMENTS  = "Struct.Elements";

    /** the (MARKER) property on XByteObjectInfos */
    public static final String  KEY_ISXBYTE   = "XByte.IsXByte";

    /** the size of an XByteObject */
    public static final String  KEY_SIZE      = "XByte.Size";

    /** the number of bits occupied by an xbyteobject */
    public static final String  KEY_WIDTH     = "XByte.Width";

    /** the position of the first bit of an XByteObject */
    public static final String  KEY_POS       = "XByte.Pos";

    /** The fallback onscreen help used if the actual OnScreen help is not available */    
    public static final String FALLBACK_ONSCREENHELP = "FALLBACK_ONSCREENHELP";

}
