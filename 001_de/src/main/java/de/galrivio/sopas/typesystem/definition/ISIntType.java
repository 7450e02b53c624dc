/*
 * Integer type whose bound constants span the Byte range, -128 to 127.
 */
package de.galrivio.sopas.typesystem.definition;

public interface ISIntType extends IIntegerNumberType, IBasicTypeElement {

	Number SINT_MIN_VALUE = Byte.MIN_VALUE;
	Number SINT_MAX_VALUE = Byte.MAX_VALUE;

}
