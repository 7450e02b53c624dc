/*
 * Boolean default value combined with an IXByteElement's width and name.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IBoolXType extends IBoolType, IXByteElement {
	
}
