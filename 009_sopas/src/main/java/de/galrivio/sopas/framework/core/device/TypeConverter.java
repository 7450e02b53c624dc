/*
 * Converts a type-system ITypeElement into the device-definition BasicType model. Bit-field byte
 * types are checked first, then arrays, then structs, then the remaining basic types. Anything
 * that fits none of these returns null. Arrays and structs recurse into their child and element
 * types, so nested definitions are mapped completely. Bit-field elements (BoolX, EnumX, IntX and
 * UIntX) become IBitsetElements. An unknown bit-field element or basic type throws
 * IllegalStateException, which aborts the whole conversion, including any enclosing struct or
 * array.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ArrayType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BoolX;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.EnumType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.EnumX;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.IBitsetElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ScalarType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ScalarX;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StringType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StructType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.XByteType;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.TypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state and offers only a static method, so it can be used from any caller without
 * creating an instance.
 */
public class TypeConverter
{
    /**
     * The result is a new BasicType tree that mirrors the given element. Names are taken from the
     * element or its wrapper, and defaults and limits are copied into the matching factory call.
     */
    public static BasicType getType(ITypeElement type)
    {
        // Bit-field byte types are also basic types, so they must be tested before the generic
        // basic-type branch below. That branch has no case for them.
        if(type.isBasicType() && TypeUtil.isXByteType(type.toBasicType().getType()) )
        {
            // This cast depends on the isXByteType check above.
            IAbstractXByteType l_xbyteType = (IAbstractXByteType) type.toBasicType().getType();
            ArrayList<IBitsetElement> l_elements = new ArrayList<IBitsetElement>();
            // Elements are converted in declared order, and that order is kept in the resulting
            // bitset array.
            for (IXByteElement l_xbyteElement : l_xbyteType.getElements())
            {
                if (TypeUtil.isBoolX(l_xbyteElement))
                {
                    IBoolXType l_boolxType = (IBoolXType) l_xbyteElement;
                    l_elements.add(BoolX.createBoolX(l_xbyteElement.getName(), l_boolxType.getDefaultValue()));
                    
                } 
                else if (TypeUtil.isEnumX(l_xbyteElement))
                {
                    IEnumXType l_enumX = (IEnumXType) l_xbyteElement;
                    List<String> l_labels = new ArrayList<>();
                    // The labels and values are parallel arrays: index i of one pairs with index i
                    // of the other. For example, choices A=0 and B=5 give the labels {"A","B"} and
                    // the values {0,5}.
                    int[] l_preAlloc = new int[l_enumX.getChoices().size()];
                    for (int i = 0; i < l_enumX.getChoices().size(); i++)
                    {
                        IChoiceType l_choice = l_enumX.getChoices().get(i);
                        l_labels.add(l_choice.getName());
                        l_preAlloc[i]= l_choice.getValue();
                    }
                    l_elements.add(EnumX.createEnumX(l_xbyteElement.getName(), l_enumX.getWidth(), l_labels.toArray(new String[0]),
                                                     l_preAlloc, l_enumX.getDefaultValue()));
                } 
                else if (TypeUtil.isIntX(l_xbyteElement))
                {
                    IIntXType l_intxtype = (IIntXType) l_xbyteElement;
                    // The default, minimum and maximum are widened to long for both signed and
                    // unsigned bit fields, together with the field width.
                    l_elements.add(ScalarX.createIntX( l_xbyteElement.getName(),  l_intxtype.getWidth(), null,  l_intxtype.getDefaultValue().longValue(), l_intxtype.getMinValue().longValue(), l_intxtype.getMaxValue().longValue()));
                }
                else if (TypeUtil.isUIntX(l_xbyteElement))
                {
                    IUIntXType l_uintxXype = (IUIntXType) l_xbyteElement;
                    l_elements.add(ScalarX.createUIntX( l_xbyteElement.getName(),  l_uintxXype.getWidth(), null,  l_uintxXype.getDefaultValue().longValue(), l_uintxXype.getMinValue().longValue(), l_uintxXype.getMaxValue().longValue()));
                }
                else 
                {
                    // Any element kind other than the four above aborts the conversion of the
                    // whole type.
                    throw new IllegalStateException();
                }
            }
            
           
            // The size-specific subtypes are tested before the generic IXByteType, so the generic
            // case only receives types that match none of them.
            if (l_xbyteType instanceof IByteType)
            {
                // The name comes from the outer type element, not from the bit-field type inside
                // it.
                return XByteType.createByte(type.getName(), l_elements.toArray(new IBitsetElement[0]));
            }
            else if (l_xbyteType instanceof IWordType)
            {
                return XByteType.createWord(type.getName(), l_elements.toArray(new IBitsetElement[0]));
            }
            else if (l_xbyteType instanceof IDWordType)
            {
                return XByteType.createDWord(type.getName(), l_elements.toArray(new IBitsetElement[0]));
            }
            else if (l_xbyteType instanceof ILWordType)
            {
                return XByteType.createLWord(type.getName(), l_elements.toArray(new IBitsetElement[0]));
            }
            else if (l_xbyteType instanceof IXByteType)
            {
                return XByteType.createXByte(type.getName(), l_elements.toArray(new IBitsetElement[0]));
            }
            else
            {
                throw new IllegalStateException();
            }
        }
        else if (type.isArray() )
        {
            IArrayType l_arrayType = type.toArray();
            // The child type is converted recursively before the array is built. An array of
            // structs therefore converts the whole struct first, and the array's maximum length
            // and default value are copied unchanged.
            return ArrayType.createArray(l_arrayType.getName(), l_arrayType.getMaxLength(), getType(l_arrayType.getChildType()), l_arrayType.getDefaultValue());
        }
        else if (type.isStruct())
        {
            IStructType l_structType = type.toStruct();
            ArrayList<BasicType> l_elementTypes = new ArrayList<BasicType>();
            // Struct elements are converted one by one in declared order. An empty struct gives a
            // zero-length array. An element whose conversion returns null is added to the list as
            // null.
            for( ITypeElement l_typeElement : l_structType.getElements())
            {
                l_elementTypes.add(getType(l_typeElement));
            }
            BasicType[] l_array = l_elementTypes.toArray(new BasicType[0]);
            return StructType.createNamedStruct(l_structType.getName(), l_array);
        }
        else if(type.isBasicType())
        {
            // The name is taken from the basic-type wrapper, while the defaults and limits come
            // from the element type inside it.
            IBasicTypeType l_basicType = type.toBasicType();
            IBasicTypeElement l_basictypeElement = l_basicType.getType();
            if(l_basictypeElement instanceof IBooleanType)
            {
                return BasicType.createBool(l_basicType.getName(), ((IBooleanType)l_basictypeElement).getDefaultValue());
            }
            else if(l_basictypeElement instanceof ISIntType)
            {
                ISIntType l_sintType = (ISIntType) l_basictypeElement;
                // Each scalar is stored in the narrowest Java primitive that holds its full range.
                // SInt uses byte, while USInt needs short: a maximum of 255 stays 255 as a short,
                // but would become -1 as a byte.
                return ScalarType.createSInt(l_basicType.getName(), null, l_sintType.getDefaultValue().byteValue(), l_sintType.getMinValue().byteValue(), l_sintType.getMaxValue().byteValue());
            }
            else if(l_basictypeElement instanceof IUSIntType)
            {
                IUSIntType l_usintType = (IUSIntType) l_basictypeElement;
                return ScalarType.createUSInt(l_basicType.getName(), null, l_usintType.getDefaultValue().shortValue(), l_usintType.getMinValue().shortValue(), l_usintType.getMaxValue().shortValue());
            }
            else if(l_basictypeElement instanceof IIntType)
            {
                IIntType l_intType = (IIntType) l_basictypeElement;
                // Int uses short, UInt and DInt use int, and UDInt uses long, because its maximum
                // of 4294967295 does not fit in an int.
                return ScalarType.createInt(l_basicType.getName(), null, l_intType.getDefaultValue().shortValue(), l_intType.getMinValue().shortValue(), l_intType.getMaxValue().shortValue());
            }
            else if(l_basictypeElement instanceof IUIntType)
            {
                IUIntType l_uintType = (IUIntType) l_basictypeElement;
                return ScalarType.createUInt(l_basicType.getName(), null, l_uintType.getDefaultValue().intValue(), l_uintType.getMinValue().intValue(), l_uintType.getMaxValue().intValue());
            }
            else if(l_basictypeElement instanceof IDIntType)
            {
                IDIntType l_dintType = (IDIntType) l_basictypeElement;
                return ScalarType.createDInt(l_basicType.getName(), null, l_dintType.getDefaultValue().intValue(), l_dintType.getMinValue().intValue(), l_dintType.getMaxValue().intValue());
            }
            else if(l_basictypeElement instanceof IUDIntType)
            {
                IUDIntType l_udintType = (IUDIntType) l_basictypeElement;
                return ScalarType.createUDInt(l_basicType.getName(), null, l_udintType.getDefaultValue().longValue(), l_udintType.getMinValue().longValue(), l_udintType.getMaxValue().longValue());
            }
            else if(l_basictypeElement instanceof ILIntType)
            {
                ILIntType l_lintType = (ILIntType) l_basictypeElement;
                return ScalarType.createLInt(l_basicType.getName(), null, l_lintType.getDefaultValue().longValue(), l_lintType.getMinValue().longValue(), l_lintType.getMaxValue().longValue());
            }
            else if(l_basictypeElement instanceof IRealType)
            {
                IRealType l_realType = (IRealType) l_basictypeElement;
                // Real values are stored as float and LReal values as double, for the default and
                // both limits.
                return ScalarType.createReal(l_basicType.getName(), null, l_realType.getDefaultValue().floatValue(), l_realType.getMinValue().floatValue(), l_realType.getMaxValue().floatValue());
            }
            else if(l_basictypeElement instanceof ILRealType)
            {
                ILRealType l_lrealType = (ILRealType) l_basictypeElement;
                return ScalarType.createLReal(l_basicType.getName(), null, l_lrealType.getDefaultValue().doubleValue(), l_lrealType.getMinValue().doubleValue(), l_lrealType.getMaxValue().doubleValue());
            }
            else if(l_basictypeElement instanceof IEnum8Type)
            {
                IEnum8Type l_enum8Type = (IEnum8Type) l_basictypeElement;
                List<String> l_labels = new ArrayList<>();
                // Enum8 choice values and the default are cast to short, which covers the unsigned
                // 8-bit range. For example, a choice value of 200 stays 200.
                short[] l_preAlloc = new short[l_enum8Type.getChoices().size()];
                for (int i = 0; i < l_enum8Type.getChoices().size(); i++)
                {
                    IChoiceType l_choice = l_enum8Type.getChoices().get(i);
                    l_labels.add(l_choice.getName());
                    l_preAlloc[i]= (short) l_choice.getValue();
                }
                return EnumType.createEnum8(l_basicType.getName(), l_labels.toArray(new String[0]),
                                            l_preAlloc, (short) l_enum8Type.getDefaultValue());
            }
            else if(l_basictypeElement instanceof IEnum16Type)
            {
                IEnum16Type l_enum16Type = (IEnum16Type) l_basictypeElement;
                List<String> l_labels = new ArrayList<>();
                // Enum16 values are kept as int, so values up to 65535 are preserved without a
                // sign change.
                int[] l_preAlloc = new int[l_enum16Type.getChoices().size()];
                for (int i = 0; i < l_enum16Type.getChoices().size(); i++)
                {
                    IChoiceType l_choice = l_enum16Type.getChoices().get(i);
                    l_labels.add(l_choice.getName());
                    l_preAlloc[i]= l_choice.getValue();
                }
                return EnumType.createEnum16(l_basicType.getName(), l_labels.toArray(new String[0]),
                                            l_preAlloc, l_enum16Type.getDefaultValue());
            }
            else if(l_basictypeElement instanceof IStringType)
            {
                IStringType l_stringType = (IStringType) l_basictypeElement;
                // The string's maximum length and default value are passed straight to the
                // factory.
                return StringType.createString(l_basicType.getName(), l_stringType.getMaxLength(), l_stringType.getDefaultValue());
            } 
            else if(l_basictypeElement instanceof IContType)
            {
                IContType l_xbyteType = (IContType) l_basictypeElement;
                ArrayList<IBitsetElement> l_elements = new ArrayList<IBitsetElement>();
                // Container elements use the same four element cases as the bit-field branch
                // above. Any other kind throws here as well.
                for (IXByteElement l_xbyteElement : l_xbyteType.getElements())
                {
                    if (TypeUtil.isBoolX(l_xbyteElement))
                    {
                        IBoolXType l_boolxType = (IBoolXType) l_xbyteElement;
                        l_elements.add(BoolX.createBoolX(l_xbyteElement.getName(), l_boolxType.getDefaultValue()));
                        
                    } 
                    else if (TypeUtil.isEnumX(l_xbyteElement))
                    {
                        IEnumXType l_enumX = (IEnumXType) l_xbyteElement;
                        List<String> l_labels = new ArrayList<>();
                        int[] l_preAlloc = new int[l_enumX.getChoices().size()];
                        for (int i = 0; i < l_enumX.getChoices().size(); i++)
                        {
                            IChoiceType l_choice = l_enumX.getChoices().get(i);
                            l_labels.add(l_choice.getName());
                            l_preAlloc[i]= l_choice.getValue();
                        }
                        l_elements.add(EnumX.createEnumX(l_xbyteElement.getName(), l_enumX.getWidth(), l_labels.toArray(new String[0]),
                                                         l_preAlloc, l_enumX.getDefaultValue()));
                    } 
                    else if (TypeUtil.isIntX(l_xbyteElement))
                    {
                        IIntXType l_intxtype = (IIntXType) l_xbyteElement;
                        l_elements.add(ScalarX.createIntX( l_xbyteElement.getName(),  l_intxtype.getWidth(), null,  l_intxtype.getDefaultValue().longValue(), l_intxtype.getMinValue().longValue(), l_intxtype.getMaxValue().longValue()));
                    }
                    else if (TypeUtil.isUIntX(l_xbyteElement))
                    {
                        IUIntXType l_uintxXype = (IUIntXType) l_xbyteElement;
                        l_elements.add(ScalarX.createUIntX( l_xbyteElement.getName(),  l_uintxXype.getWidth(), null,  l_uintxXype.getDefaultValue().longValue(), l_uintxXype.getMinValue().longValue(), l_uintxXype.getMaxValue().longValue()));
                    }
                    else 
                    {
                        throw new IllegalStateException();
                    }
                }
                // container types are mapped to an LWord
                return XByteType.createLWord(type.getName(), l_elements.toArray(new IBitsetElement[0]));               
            } 
            else
            {
                // A basic type with none of the element kinds listed above cannot be mapped, and
                // the conversion fails.
                throw new IllegalStateException();
            }
        }
        else
        {
            // An element that is none of bit-field, array, struct or basic maps to null rather
            // than throwing.
            return null;
        }
    }

}
