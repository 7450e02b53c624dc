/*
 * Real number default, bounds and unit, marked as a basic type element.
 */
package de.galrivio.sopas.typesystem.definition;

public interface ILRealType extends IRealNumberType, IBasicTypeElement {
	
}
