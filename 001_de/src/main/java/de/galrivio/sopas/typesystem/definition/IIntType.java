/*
 * Integer bounds, units and fixed-point data as a basic type element.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IIntType extends IIntegerNumberType, IBasicTypeElement {

}
