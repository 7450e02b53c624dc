/*
 * IAbstractXByteType subtype that adds nothing to its inherited union element list.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IWordType extends IAbstractXByteType{

}
