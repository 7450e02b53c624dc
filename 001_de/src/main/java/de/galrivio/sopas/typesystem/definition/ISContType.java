/*
 * IXContType subtype that inherits only the xbyte element list.
 */
package de.galrivio.sopas.typesystem.definition;

public interface ISContType extends IXContType {

}
