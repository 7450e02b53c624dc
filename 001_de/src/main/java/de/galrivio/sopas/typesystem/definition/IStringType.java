package de.galrivio.sopas.typesystem.definition;

import java.nio.charset.Charset;

/**
 * Reuses IArrayType.LengthBits for the character count, so strings and arrays share one 16 or 32
 * bit choice.
 */
public interface IStringType extends IBasicTypeElement {

	/**
	 * @return Default value
	 */
	String getDefaultValue();

	/**
	 * @return Max length of string
	 */
	int getMaxLength();

	/**
	 * @return True if has fixed length
	 */
	boolean hasFixedLength();

	/**
	 * @return Return the number of bits to describe the number of transferred characters
	 */
	IArrayType.LengthBits getLengthBits();

	/**
	 * @return Returns the used encoding
	 */
	Charset getEncoding();
}
