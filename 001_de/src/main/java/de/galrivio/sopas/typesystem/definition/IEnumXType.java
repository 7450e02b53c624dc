/*
 * Enum choices and default combined with an xbyte element's width and name.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IEnumXType extends IXByteElement, IEnumType {

}
