package de.galrivio.sopas.scl;

/**
 * The supported dialects for CoLa communication.<BR>
 * 
 * {@scl.api.type ENUM}
 */
public enum ColaDialect {
	/** CoLa-A. */
	COLA_A,
	/** CoLa-B. */
	COLA_B,
	/**
	 * Matches CoLa-A and CoLa-B.
	 */
	COLA_AB;

	/** 
	 * Returns a textual representation of the Dialect.
	 * 
	 * @return A textual representation of the Dialect
	 */
	public String asString(){
		// Returns the constant name unchanged, e.g. "COLA_AB".
		return name();
	}
}
