/*
 * Union of IXByteElement entries through IAbstractXByteType; declares no members itself.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IByteType extends IAbstractXByteType {

}
