package de.galrivio.sopas.typesystem.definition;

/**
 * Interface top-level class of all types.
 *
 */
public interface ITypeElement {

	/**
	 * @return True if element is a basic type, false otherwise
	 */
	boolean isBasicType();

	/**
	 * Cast to basic type type.
	 * @return Basic type type.
	 */
	IBasicTypeType toBasicType();

	/**
	 * @return True if element is an array type, false otherwise
	 */
	boolean isArray();

	/**
	 * Cast to array type.
	 * @return Array type.
	 */
	IArrayType toArray();

	/**
	 * @return True if element is a struct type, false otherwise
	 */
	boolean isStruct();

	/**
	 * Cast to struct type.
	 * @return Struct type.
	 */
	IStructType toStruct();

	/**
	 * Get element name
	 * @return Element name
	 */
	String getName();
}
