/*
 * Integer number type with fixed-point position and base, as a basic element.
 */
package de.galrivio.sopas.typesystem.definition;

public interface ILIntType extends IIntegerNumberType, IBasicTypeElement {
	
}
