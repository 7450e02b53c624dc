/*
 * Integer number type with fixed-point data, marked as a basic element.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IUDIntType extends IIntegerNumberType, IBasicTypeElement {

}
