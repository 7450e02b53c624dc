package de.galrivio.sopas.typesystem.definition;

import java.math.BigInteger;
import java.util.List;

/**
 * Utility for using the typesystem
 */
public final class TypeUtil {

	/**
	 * Only static helpers, so no instances are created.
	 */
	private TypeUtil() {
	}

	/**
	 * Checks if the given type is a byte
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a byte type
	 */
	public static boolean isByteType(IBasicTypeElement type) {
		return type instanceof ISIntType;
	}

	/**
	 * Checks if the given type is a short
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a short type
	 */
	public static boolean isShortType(IBasicTypeElement type) {
		return (type instanceof IUSIntType) || (type instanceof IIntType);
	}

	/**
	 * Checks if the given type is an integer
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an integer type
	 */
	public static boolean isIntType(IBasicTypeElement type) {
		return (type instanceof IUIntType) || (type instanceof IDIntType);
	}

	/**
	 * Checks if the given type is a long
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a long type
	 */
	public static boolean isLongType(IBasicTypeElement type) {
		return (type instanceof IUDIntType) || (type instanceof ILIntType);
	}

	/**
	 * Checks if the given type is a integer with maximum size
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a maximum integer type
	 */
	public static boolean isBigIntegerType(IBasicTypeElement type) {
		return type instanceof IULIntType;
	}

	/**
	 * Checks if the given type is a number
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a number type
	 */
	public static boolean isNumberType(IBasicTypeElement type) {
		// Enum types are not number types here, even though they carry 8 or 16 bit values.
		return isIntegerType(type) || isRealType(type);
	}

	/**
	 * Checks if the given type is a signed integer
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a signed integer type
	 */
	public static boolean isSignedIntegerType(IBasicTypeElement type) {
		return (type instanceof ISIntType) || (type instanceof IIntType) || (type instanceof IDIntType)
				|| (type instanceof ILIntType);
	}

	/**
	 * Checks if the given type is an unsigned integer
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an unsigned integer type
	 */
	public static boolean isUnsignedIntegerType(IBasicTypeElement type) {
		return (type instanceof IUSIntType) || (type instanceof IUIntType) || (type instanceof IUDIntType)
				|| (type instanceof IULIntType);
	}

	/**
	 * Checks if the given type is an integer
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a integer type
	 */
	public static boolean isIntegerType(IBasicTypeElement type) {
		// Covers exactly the eight integer kinds listed in the signed and unsigned checks.
		// ISIntType is signed and maps to byte.
		return isSignedIntegerType(type) || isUnsignedIntegerType(type);
	}

	/**
	 * Checks if the given type is a real
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a real type
	 */
	public static boolean isRealType(IBasicTypeElement type) {

		return isFloatType(type) || isDoubleType(type);
	}

	/**
	 * Checks if the given type is a real with single precision
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a float type
	 */
	public static boolean isFloatType(IBasicTypeElement type) {
		return type instanceof IRealType;
	}

	/**
	 * Checks if the given type is a real with double precision
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a double type
	 */
	public static boolean isDoubleType(IBasicTypeElement type) {
		return type instanceof ILRealType;
	}

	/**
	 * Checks if the given type is a boolean
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a boolean type
	 */
	public static boolean isBooleanType(IBasicTypeElement type) {
		return type instanceof IBooleanType;
	}

	/**
	 * Checks if the given type is an enum
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a enum type
	 */
	public static boolean isEnumType(IBasicTypeElement type) {
		// Only the 8 and 16 bit enum kinds exist in this check.
		return isEnum8Type(type) || isEnum16Type(type);
	}

	/**
	 * Checks if the given type is an 8 bit enum
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a 8 bit enum type
	 */
	public static boolean isEnum8Type(IBasicTypeElement type) {
		return type instanceof IEnum8Type;
	}

	/**
	 * Checks if the given type is an 16 bit enum
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a 16 bit enum type
	 */
	public static boolean isEnum16Type(IBasicTypeElement type) {
		return type instanceof IEnum16Type;
	}

	/**
	 * Checks if the given type is a string
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a string type
	 */
	public static boolean isStringType(IBasicTypeElement type) {
		return type instanceof IStringType;
	}

	/**
	 * Checks if the given type is an x-byte typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an x-byte type
	 */
	public static boolean isXByteType(IBasicTypeElement type) {
		return type instanceof IAbstractXByteType;
	}

	/**
	 * Checks if the given type is an x-cont-byte typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an x-cont-byte type
	 */
	public static boolean isXContType(IBasicTypeElement type) {
		return type instanceof IXContType;
	}

	/**
	 * Checks if the given type is an s-cont-byte typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an s-cont-byte type
	 */
	public static boolean isSContType(IBasicTypeElement type) {
		return type instanceof ISContType;
	}

	/**
	 * Checks if the given type is an cont typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an cont type
	 */
	public static boolean isContType(IBasicTypeElement type) {
		return type instanceof IContType;
	}

	/**
	 * Checks if the given type is an d-cont-byte typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an d-cont-byte type
	 */
	public static boolean isDContType(IBasicTypeElement type) {
		return type instanceof IDContType;
	}

	/**
	 * Checks if the given type is an l-cont-byte typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an l-cont-byte type
	 */
	public static boolean isLContType(IBasicTypeElement type) {
		return type instanceof ILContType;
	}

	/**
	 * Checks if the given type is a bool-x typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is a bool-x type
	 */
	public static boolean isBoolX(IXByteElement type) {
		return type instanceof IBoolXType;
	}

	/**
	 * Checks if the given type is an enum-x typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an enum-x type
	 */
	public static boolean isEnumX(IXByteElement type) {
		return type instanceof IEnumXType;
	}

	/**
	 * Checks if the given type is an int-x typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an int-x type
	 */
	public static boolean isIntX(IXByteElement type) {
		return type instanceof IIntXType;
	}

	/**
	 * Checks if the given type is an uint-x typ
	 * 
	 * @param type Type to be checked
	 * @return <code>true</code> if the type is an uint-x type
	 */
	public static boolean isUIntX(IXByteElement type) {
		return type instanceof IUIntXType;
	}

	/**
	 * Returns the Class type of a number type element
	 * 
	 * @param type Number type
	 * @return Returns the Class of the number type
	 */
	public static Class<? extends Number> getNumberClass(Object type) {
		// The parameter is Object because two separate hierarchies map to number classes,
		// IBasicTypeElement and IXByteElement. Each branch casts only after its own instanceof
		// test.
		if (type instanceof IBasicTypeElement) {
			// The first matching predicate decides the result. Both kinds in isShortType map to
			// Short, both in isIntType to Integer, and both in isLongType to Long.
			if (TypeUtil.isByteType((IBasicTypeElement) type))
				return Byte.class;
			else if (TypeUtil.isShortType((IBasicTypeElement) type))
				return Short.class;
			else if (TypeUtil.isIntType((IBasicTypeElement) type))
				return Integer.class;
			else if (TypeUtil.isLongType((IBasicTypeElement) type))
				return Long.class;
			else if (TypeUtil.isBigIntegerType((IBasicTypeElement) type))
				return BigInteger.class;
			else if (TypeUtil.isFloatType((IBasicTypeElement) type))
				return Float.class;
			else if (TypeUtil.isDoubleType((IBasicTypeElement) type))
				return Double.class;
		} else if (type instanceof IXByteElement) {
			// Only int-x and uint-x have a number class in the x-byte hierarchy.
			if (TypeUtil.isIntX((IXByteElement) type))
				return Short.class;
			else if (TypeUtil.isUIntX((IXByteElement) type))
				return Integer.class;
		}
		// Anything not matched above lands here: boolean, string, enum and cont types, bool-x and
		// enum-x elements, and null, since instanceof is false for null. String.valueOf turns a
		// null argument into the message "null" instead of failing while the exception is built.
		throw new IllegalArgumentException(String.valueOf(type));
	}

	/**
	 * Checks if the two types structure are equal. The values of the types are
	 * not be compared
	 * 
	 * @param a First typ to be compared
	 * @param b Second typ to be compared
	 * 
	 * @return <code>true</code> if the two types are equal
	 */
	public static boolean equalsIgnoreValue(ITypeElement a, ITypeElement b) {
		if ((a == null) && (b == null))
			return true;
		if ((a == null) || (b == null))
			return false;
		// Both sides must be the same category (basic, array or struct). Mixed categories, or a
		// basic pair whose kinds match no test below, reach the final return false.
		if (a.isBasicType() && b.isBasicType()) {
			IBasicTypeElement l_aBasicType = a.toBasicType().getType();
			IBasicTypeElement l_bBasicType = b.toBasicType().getType();
			// Boolean, byte, enum, cont and x-byte pairs match on kind alone, with no attribute
			// compared. String and number pairs also compare their attributes through the helpers.
			if (TypeUtil.isBooleanType(l_aBasicType) && TypeUtil.isBooleanType(l_bBasicType))
				return true;
			if (TypeUtil.isByteType(l_aBasicType) && TypeUtil.isByteType(l_bBasicType))
				return true;
			if (TypeUtil.isStringType(l_aBasicType) && TypeUtil.isStringType(l_bBasicType))
				return TypeUtil.checkMaxFixedLength((IStringType) l_aBasicType, (IStringType) l_bBasicType);
			if (TypeUtil.isBigIntegerType(l_aBasicType) && TypeUtil.isBigIntegerType(l_bBasicType))
				return TypeUtil.checkMinMaxValue((INumberType) l_aBasicType, (INumberType) l_bBasicType);
			if (TypeUtil.isDoubleType(l_aBasicType) && TypeUtil.isDoubleType(l_bBasicType))
				return TypeUtil.checkMinMaxValue((INumberType) l_aBasicType, (INumberType) l_bBasicType);
			if (TypeUtil.isFloatType(l_aBasicType) && TypeUtil.isFloatType(l_bBasicType))
				return TypeUtil.checkMinMaxValue((INumberType) l_aBasicType, (INumberType) l_bBasicType);
			if (TypeUtil.isIntType(l_aBasicType) && TypeUtil.isIntType(l_bBasicType))
				return TypeUtil.checkMinMaxValue((INumberType) l_aBasicType, (INumberType) l_bBasicType);
			if (TypeUtil.isLongType(l_aBasicType) && TypeUtil.isLongType(l_bBasicType))
				return TypeUtil.checkMinMaxValue((INumberType) l_aBasicType, (INumberType) l_bBasicType);
			// Two types that satisfy the same predicate count as the same kind here, e.g. an
			// IUSIntType and an IIntType both pass isShortType. Only their bounds then decide the
			// result.
			if (TypeUtil.isShortType(l_aBasicType) && TypeUtil.isShortType(l_bBasicType))
				return TypeUtil.checkMinMaxValue((INumberType) l_aBasicType, (INumberType) l_bBasicType);
			if (TypeUtil.isEnum8Type(l_aBasicType) && TypeUtil.isEnum8Type(l_bBasicType))
				return true;
			if (TypeUtil.isEnum16Type(l_aBasicType) && TypeUtil.isEnum16Type(l_bBasicType))
				return true;
			if (TypeUtil.isContType(l_aBasicType) && TypeUtil.isContType(l_bBasicType))
				return true;
			if (TypeUtil.isDContType(l_aBasicType) && TypeUtil.isDContType(l_bBasicType))
				return true;
			if (TypeUtil.isLContType(l_aBasicType) && TypeUtil.isLContType(l_bBasicType))
				return true;
			if (TypeUtil.isSContType(l_aBasicType) && TypeUtil.isSContType(l_bBasicType))
				return true;
			if (TypeUtil.isXContType(l_aBasicType) && TypeUtil.isXContType(l_bBasicType))
				return true;
			if (TypeUtil.isXByteType(l_aBasicType) && TypeUtil.isXByteType(l_bBasicType))
				return true;
		} else if (a.isArray() && b.isArray()) {
			IArrayType l_array = a.toArray();
			IArrayType l_barray = b.toArray();
			// Arrays must agree on the fixed-length flag and the max length before the child types
			// are compared. A child mismatch falls through to the final return false.
			if (l_array.isFixedLength() != l_barray.isFixedLength())
				return false;
			if (l_array.getMaxLength() != l_barray.getMaxLength())
				return false;
			if (TypeUtil.equalsIgnoreValue(l_array.getChildType(), l_barray.getChildType()))
				return true;
		} else if (a.isStruct() && b.isStruct()) {
			IStructType l_struct = a.toStruct();
			IStructType l_bstruct = b.toStruct();
			if (l_struct.getElements().size() != l_bstruct.getElements().size())
				return false;
			List<ITypeElement> l_elements = l_struct.getElements();
			List<ITypeElement> l_belements = l_bstruct.getElements();
			// Struct elements are compared by position, so the same elements in a different order
			// do not match. Two empty structs are equal.
			for (int i = 0; i < l_elements.size(); i++) {
				if (!TypeUtil.equalsIgnoreValue(l_elements.get(i), l_belements.get(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Gets the number of elements of one type. If the type is a struct
	 * or array respekts this and returns the total number of sub elements.
	 * 
	 * @param type Type to get the count of elements
	 * @return Returns the number of elements
	 */
	public static int getElementsCount(ITypeElement type) {
		// The type must not be null, since isStruct is called on it directly. Any basic type
		// counts as exactly one element.
		if (type.isStruct()) {
			return getElementsCount(type.toStruct());
		} else if (type.isArray()) {
			return getElementsCount(type.toArray());
		} else {
			return 1;
		}
	}

	/**
	 * Gets the total number of elements for the array.
	 * 
	 * @param array Array to get the maximum length
	 * @return Returns the number of arrays elements.
	 */
	public static int getElementsCount(IArrayType array) {
		// Uses the max length, not a current length. For example, an array of max length 3 whose
		// child is a struct of two basic elements gives 3 * 2 = 6. A max length of 0 gives 0
		// whatever the child is.
		return array.getMaxLength() * getElementsCount(array.getChildType());
	}

	/**
	 * Gets the total number of sub elements for the struct.
	 * 
	 * @param struct Struct to get the count of sub elements
	 * @return Returns the total number of elements
	 */
	public static int getElementsCount(IStructType struct) {
		// An empty struct counts as 0 elements. Nested structs and arrays are summed recursively.
		int l_length = 0;
		for (ITypeElement l_element : struct.getElements())
			l_length += getElementsCount(l_element);
		return l_length;
	}

	/**
	 * Checks if the two types structure are equal, ignoring both the values
	 * and attributes such as lengths and value ranges.
	 * 
	 * @param a First typ to be compared
	 * @param b Second typ to be compared
	 * @return <code>true</code> if the two types are equal
	 */
	public static boolean equalsIgnoreValueAndAttributes(ITypeElement a, ITypeElement b) {
		if ((a == null) && (b == null))
			return true;
		if ((a == null) || (b == null))
			return false;
		if (a.isBasicType() && b.isBasicType()) {
			IBasicTypeElement l_aBasicType = a.toBasicType().getType();
			IBasicTypeElement l_bBasicType = b.toBasicType().getType();
			if (TypeUtil.isBooleanType(l_aBasicType) && TypeUtil.isBooleanType(l_bBasicType))
				return true;
			if (TypeUtil.isByteType(l_aBasicType) && TypeUtil.isByteType(l_bBasicType))
				return true;
			// Strings match regardless of max length or fixed flag, and numbers regardless of
			// bounds.
			if (TypeUtil.isStringType(l_aBasicType) && TypeUtil.isStringType(l_bBasicType))
				return true;
			if (TypeUtil.isBigIntegerType(l_aBasicType) && TypeUtil.isBigIntegerType(l_bBasicType))
				return true;
			if (TypeUtil.isDoubleType(l_aBasicType) && TypeUtil.isDoubleType(l_bBasicType))
				return true;
			if (TypeUtil.isFloatType(l_aBasicType) && TypeUtil.isFloatType(l_bBasicType))
				return true;
			if (TypeUtil.isIntType(l_aBasicType) && TypeUtil.isIntType(l_bBasicType))
				return true;
			if (TypeUtil.isLongType(l_aBasicType) && TypeUtil.isLongType(l_bBasicType))
				return true;
			if (TypeUtil.isShortType(l_aBasicType) && TypeUtil.isShortType(l_bBasicType))
				return true;
			if (TypeUtil.isEnum8Type(l_aBasicType) && TypeUtil.isEnum8Type(l_bBasicType))
				return true;
			if (TypeUtil.isEnum16Type(l_aBasicType) && TypeUtil.isEnum16Type(l_bBasicType))
				return true;
			if (TypeUtil.isContType(l_aBasicType) && TypeUtil.isContType(l_bBasicType))
				return true;
			if (TypeUtil.isDContType(l_aBasicType) && TypeUtil.isDContType(l_bBasicType))
				return true;
			if (TypeUtil.isLContType(l_aBasicType) && TypeUtil.isLContType(l_bBasicType))
				return true;
			if (TypeUtil.isSContType(l_aBasicType) && TypeUtil.isSContType(l_bBasicType))
				return true;
			if (TypeUtil.isXContType(l_aBasicType) && TypeUtil.isXContType(l_bBasicType))
				return true;
			if (TypeUtil.isXByteType(l_aBasicType) && TypeUtil.isXByteType(l_bBasicType))
				return true;
		} else if (a.isArray() && b.isArray()) {
			IArrayType l_array = a.toArray();
			IArrayType l_barray = b.toArray();
			// Array length and fixed-length flag are ignored here. Only the child types must
			// match, checked recursively.
			if (TypeUtil.equalsIgnoreValueAndAttributes(l_array.getChildType(), l_barray.getChildType()))
				return true;
		} else if (a.isStruct() && b.isStruct()) {
			IStructType l_struct = a.toStruct();
			IStructType l_bstruct = b.toStruct();
			if (l_struct.getElements().size() != l_bstruct.getElements().size())
				return false;
			List<ITypeElement> l_elements = l_struct.getElements();
			List<ITypeElement> l_belements = l_bstruct.getElements();
			for (int i = 0; i < l_elements.size(); i++) {
				if (!TypeUtil.equalsIgnoreValueAndAttributes(l_elements.get(i), l_belements.get(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Strings are equal in structure only when both max length and fixed-length flag agree.
	 */
	private static boolean checkMaxFixedLength(IStringType a, IStringType b) {
		if (a.getMaxLength() != b.getMaxLength())
			return false;
		if (a.hasFixedLength() != b.hasFixedLength())
			return false;
		return true;
	}

	/**
	 * Compares the optional min and max bounds of two number types. A missing bound only matches
	 * another missing bound.
	 */
	private static boolean checkMinMaxValue(INumberType a, INumberType b) {
		// A bound present on one side only is a mismatch, even though the other side may be
		// unbounded.
		if ((a.getMinValue() == null) && (b.getMinValue() != null))
			return false;
		if ((a.getMinValue() != null) && (b.getMinValue() == null))
			return false;
		if ((a.getMaxValue() == null) && (b.getMaxValue() != null))
			return false;
		if ((a.getMaxValue() != null) && (b.getMaxValue() == null))
			return false;
		// By this point each bound is either present on both sides or absent on both. If all four
		// are absent, the types match without calling equals.
		if ((a.getMinValue() == null) && (b.getMinValue() == null) && (a.getMaxValue() == null)
				&& (b.getMaxValue() == null))
			return true;
		// The checks above guarantee that b's bound is non-null whenever a's is. So equals always
		// gets a non-null argument, and a null a-bound is skipped because b's must be null too.
		if ((a.getMinValue() != null) && !a.getMinValue().equals(b.getMinValue()))
			return false;
		if ((a.getMaxValue() != null) && !a.getMaxValue().equals(b.getMaxValue()))
			return false;
		return true;
	}
}
