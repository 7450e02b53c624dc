package de.galrivio.sopas.scl;

/**
 * The addressing modes for CoLa communication.<BR>
 * 
 * {@scl.api.type ENUM}
 */
public enum ColaAddressingMode {
	/** BY_NAME. */
	BY_NAME,
	/** BY_INDEX. */
	BY_INDEX;

	/** 
	 * Returns a textual representation of the AddressingMode.
	 * 
	 * @return A textual representation of the AddressingMode
	 */
	public String asString(){
		// Returns the constant name unchanged, e.g. "BY_INDEX".
		return name();
	}
}
