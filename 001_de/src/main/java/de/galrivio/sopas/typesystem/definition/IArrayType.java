package de.galrivio.sopas.typesystem.definition;

/**
 * Array definition. The element count is bounded by getMaxLength, and the width of the length
 * indication is given by getLengthBits.
 */
public interface IArrayType extends ITypeElement {

	/**
	 * @return Returns the max number of elements.
	 */
	int getMaxLength();

	/**
	 * @return True, if the array length is fixed, false if the length is variable
	 */
	boolean isFixedLength();

	/**
	 * @return child type of array
	 */
	ITypeElement getChildType();

	/**
	 * @return Default value
	 */
	String getDefaultValue();

	/**
	 * @return Return the number of bits of the length indication
	 */
	LengthBits getLengthBits();

	/**
	 * Possible 'lengthWidth' values of the array length indication
	 */
	public enum LengthBits {
		/**
		 * _16 is also the fallback for any unrecognised or null width string.
		 */
		_16,
		_32;

		/**
		 * Matches only the exact strings "16" and "32". Null, "" or " 32" all give _16 and never
		 * throw, because the constant is the receiver of equals.
		 */
		public static LengthBits fromString(String lengthWidth) {
			if("16".equals(lengthWidth)) {
				return _16;
			} else if("32".equals(lengthWidth)) {
				return _32;
			}
			// Falls back instead of throwing, so a missing or unknown width reads as 16 bits.
			return _16;
		}
	}

}
