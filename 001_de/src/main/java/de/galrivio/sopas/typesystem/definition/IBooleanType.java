/*
 * Boolean default value marked as a basic type element; adds nothing more.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IBooleanType extends IBoolType, IBasicTypeElement {

}
