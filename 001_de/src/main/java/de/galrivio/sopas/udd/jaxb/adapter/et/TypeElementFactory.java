/*
 * Converts the JAXB object tree read from a CID type description into type-system elements, and
 * parses textual attributes such as lengths, bounds, defaults, widths and enum numbers into
 * numbers along the way. The constructor indexes the named type definitions. createTypeElement
 * then dispatches on the JAXB class to createBasicType, createArray, createStruct or
 * createUserType, which call each other for nested elements and resolve user type references
 * through that index. Basic types hand bit-field members of the Cont and XByte kinds to
 * createXByteElement and enum items to createChoices, and number parsing goes through toNumber and
 * ValueReader. A basic type with no recognised kind becomes the GAP marker, which structs drop.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.serializer.defvalue.ParseException;
import de.galrivio.sopas.serializer.defvalue.ValueReader;
import de.galrivio.sopas.serializer.trafo.Constants;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ByteXByteType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.ContType;
import de.galrivio.sopas.typesystem.staticimpl.DContType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.Enum16Type;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.IntXType;
import de.galrivio.sopas.typesystem.staticimpl.LContType;
import de.galrivio.sopas.typesystem.staticimpl.LIntType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.LWordType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SContType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.typesystem.staticimpl.WordType;
import de.galrivio.sopas.typesystem.staticimpl.XByteType;
import de.galrivio.sopas.udd.jaxb.cid.StEncoding;
import de.galrivio.sopas.udd.jaxb.cid.TArray;
import de.galrivio.sopas.udd.jaxb.cid.TArrayTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBasicType;
import de.galrivio.sopas.udd.jaxb.cid.TBasicTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBool;
import de.galrivio.sopas.udd.jaxb.cid.TBoolX;
import de.galrivio.sopas.udd.jaxb.cid.TCont;
import de.galrivio.sopas.udd.jaxb.cid.TEnum;
import de.galrivio.sopas.udd.jaxb.cid.TEnumItem;
import de.galrivio.sopas.udd.jaxb.cid.TEnumX;
import de.galrivio.sopas.udd.jaxb.cid.TNumeric;
import de.galrivio.sopas.udd.jaxb.cid.TNumericX;
import de.galrivio.sopas.udd.jaxb.cid.TString;
import de.galrivio.sopas.udd.jaxb.cid.TStruct;
import de.galrivio.sopas.udd.jaxb.cid.TStructTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TTypeDefinition;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypeReference;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypeReferenceNamed;
import de.galrivio.sopas.udd.jaxb.cid.TXByte;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Factory to transform JAXB-generated Java classes from a CID file to the Java objects from the type system. Also
 * performs type conversions from string ("86") to number (86 Integer).
 */
public class TypeElementFactory {
    /**
     * Default for Bool and BoolX elements whose DefaultValue attribute is absent.
     */
    private static final boolean BOOLEAN_DEFAULT_VALUE = false;
    /**
     * Shared instances built with no settings, used only as parsing contexts when a declared
     * bound, width or length is read; they are never returned to callers.
     */
    private static final SIntType SINT_TYPE = new SIntType.Builder().build();
    private static final IntType INT_TYPE = new IntType.Builder().build();
    private static final DIntType DINT_TYPE = new DIntType.Builder().build();
    private static final LIntType LINT_TYPE = new LIntType.Builder().build();
    private static final USIntType USINT_TYPE = new USIntType.Builder().build();
    private static final UIntType UINT_TYPE = new UIntType.Builder().build();
    private static final UDIntType UDINT_TYPE = new UDIntType.Builder().build();
    private static final ULIntType ULINT_TYPE = new ULIntType.Builder().build();
    private static final RealType REAL_TYPE = new RealType.Builder().build();
    private static final LRealType LREAL_TYPE = new LRealType.Builder().build();
    /**
     * Length value types for arrays: a 16-bit length field is read as UInt and a 32-bit one as
     * UDInt. These are aliases of the shared instances above, not separate objects.
     */
    private static final UIntType LENGTH_16_TYPE = UINT_TYPE;
    private static final UDIntType LENGTH_32_TYPE = UDINT_TYPE;
    /**
     * Marker for a basic type of no known kind. createBasicType wraps it when none of its kind
     * getters is set, and createStruct recognises it by reference identity, so it has to stay this
     * one shared instance.
     */
    private static final IBasicTypeElement GAP = new IBasicTypeElement() {
    };

    /**
     * Type definitions keyed by name, filled once in the constructor and read by createUserType on
     * each reference.
     */
    private final Map<String, TTypeDefinition> m_userTypes = new HashMap<>();

    /**
     * Indexes the given definitions by name. If two share a name, the later one in the list
     * replaces the earlier, because HashMap.put overwrites.
     */
    public TypeElementFactory(List<TTypeDefinition> userTypeList) {
        for (Object item : userTypeList) {
            // Entries that are not TTypeDefinition instances, null included, fail the instanceof
            // test and are skipped.
            if (item instanceof TTypeDefinition) {
                TTypeDefinition l_typeDefinition = (TTypeDefinition) item;
                m_userTypes.put(l_typeDefinition.getName(), l_typeDefinition);
            }
        }
    }

    /**
     * Builds a type element with no fallback name, so the result is named only if the JAXB object
     * is itself a Named variant.
     */
    public ITypeElement createTypeElement(Object type) throws ParseException {
        return createTypeElement(type, null);
    }

    /**
     * Dispatches on the JAXB class. name is a fallback that each builder uses only when the object
     * is not its Named subtype, whose own name wins. Any other object, null included, ends in a
     * RuntimeException.
     */
    public ITypeElement createTypeElement(Object type, String name) throws ParseException {
        if (type instanceof TBasicType) {
            return createBasicType((TBasicType) type, name);
        } else if (type instanceof TArray) {
            return createArray((TArray) type, name);
        } else if (type instanceof TStruct) {
            return createStruct((TStruct) type, name);
        } else if (type instanceof TUserTypeReference) {
            // A reference is resolved at this point through the definitions index, and the
            // fallback name is passed on to the referenced body.
            return createUserType((TUserTypeReference) type, name);
        } else {
            // Fault condition: Unknown type
            throw new RuntimeException(String.format("Cannot create TypeElement for unknown type %s.", type));
        }
    }

    /**
     * Builds a struct by converting each child in document order. Children are built without a
     * fallback name, so their names come only from their own Named variants.
     */
    private IStructType createStruct(TStruct type, String name) throws ParseException {
        StructType.Builder l_builder = new StructType.Builder();

        String l_name = name;
        if (type instanceof TStructTypeNamed) {
            l_name = ((TStructTypeNamed) type).getName();
        }
        l_builder.name(l_name);

        // The list mixes basic types, structs, arrays and user type references, and each one is
        // resolved through createTypeElement.
        final List<Object> basicTypeOrStructOrArray = type.getBasicTypeOrStructOrArray();

        for (Object l_element : basicTypeOrStructOrArray) {
            final ITypeElement l_elementType = createTypeElement(l_element);
            // A basic type whose payload is GAP contributes nothing. A struct whose children are
            // all of unknown kind therefore ends up with no elements.
            if (l_elementType.isBasicType()
                    && l_elementType.toBasicType().getType() == GAP) {
                // skip GAPs, do not add them to the struct
                continue;
            }
            // Elements are appended in the order they appear in the description, and that order
            // carries into the built struct.
            l_builder.element(l_elementType);
        }

        return l_builder.build();
    }

    /**
     * Maps the declared length width to the number type used to parse an array length. Any
     * LengthBits constant other than _16 and _32 is rejected.
     */
    private INumberType getLengthType(IArrayType.LengthBits lengthBits) {
        switch (lengthBits) {
            case _16:
                return LENGTH_16_TYPE;
            case _32:
                return LENGTH_32_TYPE;
            default:
                throw new IllegalArgumentException(String.format("Unknown bit size for length: %s", lengthBits));
        }
    }

    /**
     * Builds an array. The length is parsed first, then the element type is taken from the first
     * non-null of basic type, array, struct and user type reference, checked in that order.
     */
    private ITypeElement createArray(TArray type, String name) throws ParseException {
        // fromString is called even for fixed-length arrays, because the declared width is still
        // stored on the builder below.
        IArrayType.LengthBits l_lengthBits = IArrayType.LengthBits.fromString(type.getLengthWidth());
        final INumberType l_lengthType;
        // For a fixed-length array, the Length text is parsed as UDInt whatever LengthWidth says.
        // For example, Length "70000" with LengthWidth 16 is read as UDInt when FixedLength is
        // TRUE, but as UInt otherwise.
        if (type.getFixedLength() == StSopasBoolean.TRUE) {
            // All fixed length arrays have a 32 bit length value.
            l_lengthType = LENGTH_32_TYPE;
        } else {
            l_lengthType = getLengthType(l_lengthBits);
        }
        // The parsed Number is narrowed with intValue, so the maximum length handed to the builder
        // is an int.
        final int l_maxLength = toNumber(type.getLength(), l_lengthType).intValue();

        ITypeElement l_elementType = null;
        // Element types are built without a fallback name, so an element is named only by its own
        // Named variant.
        if (type.getBasicType() != null) {
            l_elementType = createTypeElement(type.getBasicType());
        } else if (type.getArray() != null) {
            l_elementType = createTypeElement(type.getArray());
        } else if (type.getStruct() != null) {
            l_elementType = createTypeElement(type.getStruct());
        } else if (type.getUserType() != null) {
            l_elementType = createTypeElement(type.getUserType());
        }

        // Reached when the array element names none of the four kinds.
        if (l_elementType == null) {
            throw new IllegalArgumentException("Array element type must not be null.");
        }

        if (l_elementType == GAP) {
            throw new IllegalArgumentException("GAP is not allowed as array element type.");
        }

        // The builder takes the maximum length and the element type up front. The remaining
        // properties are set afterwards.
        ArrayType.Builder l_builder = new ArrayType.Builder(l_maxLength, l_elementType);
        l_builder.lengthBits(l_lengthBits);
        l_builder.fixedLength(type.getFixedLength() == StSopasBoolean.TRUE);
        // The default value is passed on as its raw string; unlike the defaults of basic types, it
        // is not parsed here.
        l_builder.defaultValue(type.getDefaultValue());

        // A Named array variant takes its own name over the fallback passed in, which for a user
        // type is the name of the reference.
        String l_name = name;
        if (type instanceof TArrayTypeNamed) {
            l_name = ((TArrayTypeNamed) type).getName();
        }
        l_builder.name(l_name);

        return l_builder.build();
    }

    /**
     * Resolves a user type reference with no fallback name.
     */
    public ITypeElement createUserType(TUserTypeReference type) throws ParseException {
        return createUserType(type, null);
    }

    /**
     * Builds a fresh element from the referenced definition at every reference. Nothing is cached,
     * so two references to the same definition give two separate objects.
     */
    public ITypeElement createUserType(TUserTypeReference type, String name) throws ParseException {
        // The name comes from the reference, not from the definition. A Named reference supplies
        // it; otherwise the caller's fallback is used, which may be null.
        String l_name = name;
        if (type instanceof TUserTypeReferenceNamed) {
            l_name = ((TUserTypeReferenceNamed) type).getName();
        }

        String l_typeName = type.getTypeName();
        // Lookup is by exact string, so a reference to a name that was not given to the
        // constructor fails here.
        TTypeDefinition l_typeDefinition = m_userTypes.get(l_typeName);
        if (l_typeDefinition == null) {
            throw new IllegalArgumentException(String.format("%s is an undefined UserType.", l_typeName));
        }

        // The definition body is checked as basic type, then array, then struct. The first one
        // present is built under the reference's name.
        if (l_typeDefinition.getBasicType() != null) {
            return createBasicType(l_typeDefinition.getBasicType(), l_name);
        } else if (l_typeDefinition.getArray() != null) {
            return createArray(l_typeDefinition.getArray(), l_name);
        } else if (l_typeDefinition.getStruct() != null) {
            return createStruct(l_typeDefinition.getStruct(), l_name);
        } else {
            String l_msg = String.format("TypeDefinition for UserType %s does not contain a known type", l_typeName);
            throw new IllegalArgumentException(l_msg);
        }
    }

    /**
     * Builds the payload for whichever kind getter is non-null, checked in a fixed order, then
     * wraps it in a BasicTypeType that carries the name. If several kinds were set, the first in
     * this chain wins.
     */
    private ITypeElement createBasicType(TBasicType type, String name) throws ParseException {
        final IBasicTypeElement l_basicTypeElement;
        if (type.getBool() != null) {
            TBool l_type = type.getBool();
            BooleanType.Builder l_b = new BooleanType.Builder();
            // An absent DefaultValue means false; a present one gives true only for the TRUE
            // constant.
            boolean l_defaultValue = BOOLEAN_DEFAULT_VALUE;
            if (l_type.getDefaultValue() != null) {
                l_defaultValue = l_type.getDefaultValue() == StSopasBoolean.TRUE;
            }
            l_b.defaultValue(l_defaultValue);
            l_basicTypeElement = l_b.build();
        } else if (type.getSInt() != null) {
            TNumeric l_type = type.getSInt();
            SIntType.Builder l_b = new SIntType.Builder();
            // Min and max are parsed against the shared SInt instance, because the type being
            // built has no bounds yet.
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, SINT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, SINT_TYPE));
            }
            // The default is parsed against an intermediate build that already holds the declared
            // min and max, so parsing sees the narrowed range. With MinValue "-10" and MaxValue
            // "10", the default "20" is read against that -10..10 type rather than the plain SInt
            // instance. An empty default counts as absent.
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final SIntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            // An empty FixedPointBase counts as absent.
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            // A physical unit factor of 0 is ignored just like an absent one, so the builder keeps
            // its own setting.
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getInt() != null) {
            // Same sequence as the SInt branch, with the shared Int instance as the context for
            // min and max.
            TNumeric l_type = type.getInt();
            IntType.Builder l_b = new IntType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, INT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, INT_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final IntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getDInt() != null) {
            // Same sequence for DInt: bounds are read against the shared DInt instance, and the
            // default against a build holding those bounds.
            TNumeric l_type = type.getDInt();
            DIntType.Builder l_b = new DIntType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, DINT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, DINT_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final DIntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getLInt() != null) {
            // Same sequence for LInt, with the shared LInt instance as the bounds context.
            TNumeric l_type = type.getLInt();
            LIntType.Builder l_b = new LIntType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, LINT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, LINT_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final LIntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getUSInt() != null) {
            // Unsigned 8-bit variant of the same sequence, with bounds read against the shared
            // USInt instance.
            TNumeric l_type = type.getUSInt();
            USIntType.Builder l_b = new USIntType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, USINT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, USINT_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final USIntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getUInt() != null) {
            // Same sequence for UInt. For example, MaxValue "100" followed by default "50" reads
            // the default against a UInt build whose maximum is already 100.
            TNumeric l_type = type.getUInt();
            UIntType.Builder l_b = new UIntType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, UINT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, UINT_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final UIntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getUDInt() != null) {
            // Same sequence for UDInt, with the shared UDInt instance as the bounds context.
            TNumeric l_type = type.getUDInt();
            UDIntType.Builder l_b = new UDIntType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, UDINT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, UDINT_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final UDIntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getULInt() != null) {
            // Same sequence for ULInt, with the shared ULInt instance as the bounds context.
            TNumeric l_type = type.getULInt();
            ULIntType.Builder l_b = new ULIntType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, ULINT_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, ULINT_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final ULIntType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            String l_fixedPointBase = l_type.getFixedPointBase();
            if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                l_b.fixedPointBase(l_fixedPointBase);
            }
            Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
            if (l_fixedPointPos != null) {
                l_b.fixedPointPosition(l_fixedPointPos);
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getReal() != null) {
            // Real follows the integer sequence but has no fixed-point base or position. Min and
            // max are read against the shared Real instance, and the default against a build
            // holding them.
            TNumeric l_type = type.getReal();
            RealType.Builder l_b = new RealType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, REAL_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, REAL_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final RealType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getLReal() != null) {
            // LReal mirrors the Real branch, with the shared LReal instance as the bounds context.
            TNumeric l_type = type.getLReal();
            LRealType.Builder l_b = new LRealType.Builder();
            final String l_minValue = l_type.getMinValue();
            if (l_minValue != null) {
                l_b.minValue(toNumber(l_minValue, LREAL_TYPE));
            }
            final String l_maxValue = l_type.getMaxValue();
            if (l_maxValue != null) {
                l_b.maxValue(toNumber(l_maxValue, LREAL_TYPE));
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final LRealType l_typeWithCorrectMinMaxValues = l_b.build();
                l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
            }
            if (l_type.getPhysicalUnitFactor() != null && l_type.getPhysicalUnitFactor() != 0d) {
                l_b.physicalUnitFactor(l_type.getPhysicalUnitFactor());
            }
            if (l_type.getPhysicalUnit() != null) {
                l_b.physicalUnit(l_type.getPhysicalUnit());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getEnum8() != null) {
            // Enum choices are added before the default is read, because the default is resolved
            // against a build that already contains them.
            TEnum l_type = type.getEnum8();
            Enum8Type.Builder l_b = new Enum8Type.Builder();
            for (IChoiceType c : createChoices(l_type.getChoice())) {
                l_b.choice(c);
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                // ValueReader.parseChoice resolves the default text to one of the choices, and
                // only that choice's numeric value is stored, not the choice object.
                final IChoiceType l_defaultChoice = ValueReader.parseChoice(l_defaultValue, l_b.build());
                l_b.defaultValue(l_defaultChoice.getValue());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getEnum16() != null) {
            // Enum16 follows the Enum8 steps: choices first, then the default resolved against a
            // build that contains them.
            TEnum l_type = type.getEnum16();
            Enum16Type.Builder l_b = new Enum16Type.Builder();
            for (IChoiceType c : createChoices(l_type.getChoice())) {
                l_b.choice(c);
            }
            String l_defaultValue = l_type.getDefaultValue();
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final IChoiceType l_defaultChoice = ValueReader.parseChoice(l_defaultValue, l_b.build());
                l_b.defaultValue(l_defaultChoice.getValue());
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getString() != null) {
            TString l_type = type.getString();
            // The maximum string length is parsed with the shared DInt instance as its context.
            final int l_maxLength = toNumber(l_type.getLength(), DINT_TYPE);
            StringType.Builder l_b = new StringType.Builder(l_maxLength);
            String l_defaultValue = l_type.getDefaultValue();
            // The default is parsed against a type built with only the maximum length, before
            // fixed length, length width and encoding are set, so those settings play no part in
            // reading it.
            if (l_defaultValue != null && !l_defaultValue.isEmpty()) {
                final StringType l_defaultChoice = l_b.build();
                l_b.defaultValue(ValueReader.parseString(l_defaultValue, l_defaultChoice));
            }
            l_b.fixedLength(l_type.getFixedLength() == StSopasBoolean.TRUE);
            // The declared LengthWidth is stored as given, for fixed-length strings as well.
            l_b.lengthBits(IArrayType.LengthBits.fromString(l_type.getLengthWidth()));
            final StEncoding l_encoding = l_type.getEncoding();
            // A missing Encoding attribute selects the serializer's default charset. Only
            // ISO-8859-15 and UTF-8 are mapped, and any other constant is rejected.
            if (l_encoding == null) {
                l_b.encoding(Constants.DEFAULT_CHARSET);
            } else if (l_encoding.equals(StEncoding.ISO_8859_15)) {
                l_b.encoding(Constants.ISO_8859_15);
            } else if (l_encoding.equals(StEncoding.UTF_8)) {
                l_b.encoding(Constants.UTF_8);
            } else {
                throw new UnsupportedOperationException("Unknown encoding: " + l_encoding);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getSCont() != null) {
            // SCont, Cont, DCont and LCont share one schema type. Each member is converted by
            // createXByteElement and added in document order, and only the container builder
            // differs between them.
            TCont l_type = type.getSCont();
            SContType.Builder l_b = new SContType.Builder();
            for (Object item : l_type.getBoolXOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getCont() != null) {
            TCont l_type = type.getCont();
            ContType.Builder l_b = new ContType.Builder();
            for (Object item : l_type.getBoolXOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getDCont() != null) {
            TCont l_type = type.getDCont();
            DContType.Builder l_b = new DContType.Builder();
            for (Object item : l_type.getBoolXOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getLCont() != null) {
            TCont l_type = type.getLCont();
            LContType.Builder l_b = new LContType.Builder();
            for (Object item : l_type.getBoolXOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getByte() != null) {
            // Byte, Word, DWord, LWord and XByte take their members the same way, from the
            // BoolOrIntXOrUIntX list, in document order.
            TXByte l_type = type.getByte();
            ByteXByteType.Builder l_b = new ByteXByteType.Builder();
            for (Object item : l_type.getBoolOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getWord() != null) {
            TXByte l_type = type.getWord();
            WordType.Builder l_b = new WordType.Builder();
            for (Object item : l_type.getBoolOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getDWord() != null) {
            TXByte l_type = type.getDWord();
            DWordType.Builder l_b = new DWordType.Builder();
            for (Object item : l_type.getBoolOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getLWord() != null) {
            TXByte l_type = type.getLWord();
            LWordType.Builder l_b = new LWordType.Builder();
            for (Object item : l_type.getBoolOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else if (type.getXByte() != null) {
            TXByte l_type = type.getXByte();
            XByteType.Builder l_b = new XByteType.Builder();
            for (Object item : l_type.getBoolOrIntXOrUIntX()) {
                final IXByteElement l_element = createXByteElement(item);
                l_b.element(l_element);
            }
            l_basicTypeElement = l_b.build();
        } else {
            // No kind getter was set. The GAP marker is wrapped like any other payload, so callers
            // other than createStruct receive a BasicTypeType that holds it.
            l_basicTypeElement = GAP;
        }

        // The payload is finished before the wrapper is made, because the wrapper takes it in its
        // constructor; only the name is set afterwards.
        BasicTypeType.Builder l_builder = new BasicTypeType.Builder(l_basicTypeElement);

        // A Named basic type overrides the fallback name.
        String l_name = name;
        if (type instanceof TBasicTypeNamed) {
            l_name = ((TBasicTypeNamed) type).getName();
        }
        l_builder.name(l_name);

        return l_builder.build();
    }

    /**
     * Converts one bit-field member. JAXB delivers these as JAXBElement wrappers, so the declared
     * class picks the kind. TNumericX serves both signed and unsigned members, so for it the
     * element name decides between IntX and UIntX.
     */
    private IXByteElement createXByteElement(Object inputObject) throws ParseException {
        if (inputObject instanceof JAXBElement) {
            Class<?> l_declaredType = ((JAXBElement<?>) inputObject).getDeclaredType();
            QName l_role = ((JAXBElement<?>) inputObject).getName();
            Object l_value = ((JAXBElement<?>) inputObject).getValue();
            if (l_declaredType == TBoolX.class) {
                TBoolX l_type = (TBoolX) l_value;
                BoolXType.Builder l_b = new BoolXType.Builder(l_type.getName());
                boolean l_defaultValue = BOOLEAN_DEFAULT_VALUE;
                if (l_type.getDefaultValue() != null) {
                    l_defaultValue = l_type.getDefaultValue() == StSopasBoolean.TRUE;
                }
                l_b.defaultValue(l_defaultValue);
                return l_b.build();
            } else if (l_declaredType == TNumericX.class && QName.valueOf("IntX").equals(l_role)) {
                TNumericX l_type = (TNumericX) l_value;
                // The bit width is parsed before any bounds, because the builder takes it in its
                // constructor.
                final int l_width = toNumber(l_type.getWidth(), DINT_TYPE);
                IntXType.Builder l_b = new IntXType.Builder(l_type.getName(), l_width);
                // This early build knows only the width, and min and max are parsed against it, so
                // the bounds are read against a type shaped by the width alone.
                final IntXType l_typeWithBitsizeMinMaxValues = l_b.build();
                final String l_minValue = l_type.getMinValue();
                if (l_minValue != null) {
                    l_b.minValue(toNumber(l_minValue, l_typeWithBitsizeMinMaxValues));
                }
                final String l_maxValue = l_type.getMaxValue();
                if (l_maxValue != null) {
                    l_b.maxValue(toNumber(l_maxValue, l_typeWithBitsizeMinMaxValues));
                }
                // The default is read against a second build that already holds the declared
                // bounds, following the same order as the basic integer kinds.
                String l_defaultValue = l_type.getDefaultValue();
                if (l_defaultValue != null) {
                    final IntXType l_typeWithCorrectMinMaxValues = l_b.build();
                    l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
                }
                String l_fixedPointBase = l_type.getFixedPointBase();
                if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                    l_b.fixedPointBase(l_fixedPointBase);
                }
                Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
                if (l_fixedPointPos != null) {
                    l_b.fixedPointPosition(l_fixedPointPos);
                }
                return l_b.build();
            } else if (l_declaredType == TNumericX.class && QName.valueOf("UIntX").equals(l_role)) {
                TNumericX l_type = (TNumericX) l_value;
                final int l_width = toNumber(l_type.getWidth(), DINT_TYPE);
                UIntXType.Builder l_b = new UIntXType.Builder(l_type.getName(), l_width);
                final UIntXType l_typeWithBitsizeMinMaxValues = l_b.build();
                final String l_minValue = l_type.getMinValue();
                if (l_minValue != null) {
                    l_b.minValue(toNumber(l_minValue, l_typeWithBitsizeMinMaxValues));
                }
                final String l_maxValue = l_type.getMaxValue();
                if (l_maxValue != null) {
                    l_b.maxValue(toNumber(l_maxValue, l_typeWithBitsizeMinMaxValues));
                }
                String l_defaultValue = l_type.getDefaultValue();
                if (l_defaultValue != null) {
                    final UIntXType l_typeWithCorrectMinMaxValues = l_b.build();
                    l_b.defaultValue(toNumber(l_defaultValue, l_typeWithCorrectMinMaxValues));
                }
                String l_fixedPointBase = l_type.getFixedPointBase();
                if (l_fixedPointBase != null && !l_fixedPointBase.isEmpty()) {
                    l_b.fixedPointBase(l_fixedPointBase);
                }
                Integer l_fixedPointPos = Integer.parseInt(l_type.getFixedPointPos());
                if (l_fixedPointPos != null) {
                    l_b.fixedPointPosition(l_fixedPointPos);
                }
                return l_b.build();
            } else if (l_declaredType == TEnumX.class) {
                TEnumX l_type = (TEnumX) l_value;
                final int l_width = toNumber(l_type.getWidth(), DINT_TYPE);
                EnumXType.Builder l_b = new EnumXType.Builder(l_type.getName(), l_width);
                for (IChoiceType c : createChoices(l_type.getChoice())) {
                    l_b.choice(c);
                }
                String l_defaultValue = l_type.getDefaultValue();
                if (l_defaultValue != null) {
                    final IChoiceType l_defaultChoice = ValueReader.parseChoice(l_defaultValue, l_b.build());
                    l_b.defaultValue(l_defaultChoice.getValue());
                }
                return l_b.build();
            } else {
                // Unknown
                throw new IllegalArgumentException(String.format("Unknown XByte/Cont element type: %s.", l_value));
            }
        } else {
            // Fault condition: Unknown type
            throw new IllegalArgumentException(String.format("Unknown XByte/Cont element."));
        }
    }

    /**
     * Assigns each choice a number. An item with a PreAllocation uses that value; an item without
     * one takes the previous number plus one, starting at 0. Items A, B with "5" and C therefore
     * get 0, 5 and 6.
     */
    private List<IChoiceType> createChoices(List<TEnumItem> choices) throws ParseException {
        List<IChoiceType> l_choices = new ArrayList<>(choices.size());
        // Records every number handed out, whether it was given explicitly or counted.
        Set<Integer> l_usedPreAllocations = new HashSet<>();
        int l_preAllocation = 0;
        for (TEnumItem l_item : choices) {
            String l_name = l_item.getName();
            String l_preAllocString = l_item.getPreAllocation();
            if (l_preAllocString != null) {
                // A PreAllocation text is parsed with DInt as its context and resets the counter
                // to that value.
                l_preAllocation = toNumber(l_preAllocString, DINT_TYPE);
            }
            // A number already given to an earlier item throws. A with "3", B with none and C with
            // "4" fails at C, because B already took 4.
            if (l_usedPreAllocations.contains(l_preAllocation)) {
                String l_msg = String.format("The PreAllocation %d is already in use.", l_preAllocation);
                throw new IllegalArgumentException(l_msg);
            }
            IChoiceType l_choice = new ChoiceType.Builder(l_name, l_preAllocation).build();
            l_choices.add(l_choice);
            l_usedPreAllocations.add(l_preAllocation);
            // The counter moves on after every item, so the next item without a PreAllocation
            // follows this one.
            l_preAllocation++;
        }
        return l_choices;
    }

    /**
     * Parses through ValueReader.parseNumber and casts to whatever Number subclass the call site
     * expects. The cast is unchecked, so a mismatch shows up as a ClassCastException where the
     * result is used as a specific type.
     */
    @SuppressWarnings("unchecked")
    private <T extends Number> T toNumber(String string, INumberType type) throws ParseException {
        return (T) ValueReader.parseNumber(string, type);
    }

}
