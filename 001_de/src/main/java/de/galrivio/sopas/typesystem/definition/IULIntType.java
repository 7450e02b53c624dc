/*
 * Integer type with BigInteger bounds, because the upper bound exceeds Long.MAX_VALUE.
 */
package de.galrivio.sopas.typesystem.definition;

import java.math.BigInteger;

public interface IULIntType extends IIntegerNumberType, IBasicTypeElement {

	BigInteger ULINT_MIN_VALUE = new BigInteger("0"); // 0
	BigInteger ULINT_MAX_VALUE = new BigInteger("18446744073709551615"); // 2^64-1

}
