/*
 * Integer number type usable as an element inside xbyte unions.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IIntXType extends IIntegerNumberType, IXByteElement	 {

}
