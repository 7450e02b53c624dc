/*
 * Enum default and choice list, marked as a basic type element.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IEnum16Type extends IEnumType, IBasicTypeElement {
	
}
