package de.galrivio.sopas.scl;

/**
 * The supported byte order.
 */
public enum ByteOrder {
	/** LITTLE_ENDIAN. */
	LITTLE_ENDIAN,
	/** BIG_ENDIAN. */
	BIG_ENDIAN;

	/** 
	 * Returns a textual representation of the ByteOrder.
	 * 
	 * @return A textual representation of the ByteOrder
	 */
	public String asString(){
		// Returns the constant name unchanged, e.g. "BIG_ENDIAN".
		return name();
	}

	/**
	 * Resolves a byte order name such as "Big_Endian" or "LITTLE_ENDIAN", in any case. Anything
	 * that is not little endian, null included, yields BIG_ENDIAN.
	 *
	 * @param name the byte order name
	 * @return the byte order
	 */
	public static ByteOrder findInstance(String name) {
		return LITTLE_ENDIAN.name().equalsIgnoreCase(name) ? LITTLE_ENDIAN : BIG_ENDIAN;
	}
}
