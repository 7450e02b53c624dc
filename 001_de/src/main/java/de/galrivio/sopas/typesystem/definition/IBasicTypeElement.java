/*
 * Empty marker interface that the string, enum, number and union types extend.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IBasicTypeElement {

}
