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
}
