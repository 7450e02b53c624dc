/*
 * Integer number type that can sit as an element inside xbyte unions.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IUIntXType extends IIntegerNumberType, IXByteElement {

}
