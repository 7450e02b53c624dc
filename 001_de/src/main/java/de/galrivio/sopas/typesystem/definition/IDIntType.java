/*
 * Integer number type with fixed-point data, marked as a basic element.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IDIntType extends IIntegerNumberType, IBasicTypeElement {
	
}
