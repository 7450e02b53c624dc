package de.galrivio.sopas.typesystem.definition;

/**
 * Wraps a basic element so it can appear as an ITypeElement, such as an array child or a struct
 * element.
 */
public interface IBasicTypeType extends ITypeElement {

	/**
	 * Get encapsulated basic type element.
	 *
	 * @return Encapsulated basic type.
	 */
	IBasicTypeElement getType();

}
