/*
 * Integer number type marked as a basic type element, with no added members.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IUSIntType extends IIntegerNumberType, IBasicTypeElement {

}
