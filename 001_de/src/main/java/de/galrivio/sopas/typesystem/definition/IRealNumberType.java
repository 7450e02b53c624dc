/*
 * Number type that adds no fixed-point members, unlike IIntegerNumberType.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IRealNumberType extends INumberType {

}
