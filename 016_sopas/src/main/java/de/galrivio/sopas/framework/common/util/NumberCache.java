/*
 * Hands out boxed Integer and Byte objects from one lazily created shared instance, so repeated
 * requests for the same small value can return the very same object. Each getter tests a range,
 * fills the matching array slot on the first request for a value and returns that slot afterwards;
 * a value that takes no cached branch gets a new object on every call.
 */
package de.galrivio.sopas.framework.common.util;

/**
 * Im Singleton implementierter Cache für die Klassen Integer und Byte.
 *	
 */
public class NumberCache {

	// ************************************************************************************************
	// private constants
	// ************************************************************************************************
	private static final int POSITIVE_INTEGER_LIMIT = 256;
	private static final int NEGATIVE_INTEGER_LIMIT = 0;

	private static final int POSITIVE_BYTE_LIMIT = 127;
	private static final int NEGATIVE_BYTE_LIMIT = 128;

	
	// ************************************************************************************************
	// private members
	// ************************************************************************************************
	private final Integer m_positiveIntegerContent[] = new Integer[NumberCache.POSITIVE_INTEGER_LIMIT];
	private final Integer m_negativeIntegerContent[] = new Integer[NumberCache.NEGATIVE_INTEGER_LIMIT];
	
	private final Byte m_positiveByteContent[] = new Byte[NumberCache.POSITIVE_BYTE_LIMIT];
	private final Byte m_negativeByteContent[] = new Byte[NumberCache.NEGATIVE_BYTE_LIMIT];
	
	private static NumberCache ms_instance;


	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private NumberCache () {
		super ();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NumberCache getInstance () {
		if (ms_instance == null) {
			ms_instance = new NumberCache();	
		}
		return ms_instance;
	}
	
	/**
	 * Gibt eine Integer-Instanz zurueck.
	 * @param i Der angefragte Wert.
	 * @return Integer Die Instanz des angefragten Integer-Wertes.
	 */
	public Integer getInteger (int i) {
		// Example: the first getInteger(42) stores a new Integer in slot 42, and each later call
		// for 42 returns that stored object, so == holds between the results.
		if (i >= 0 && i < NumberCache.POSITIVE_INTEGER_LIMIT) {
			if (m_positiveIntegerContent[i] == null) {
				m_positiveIntegerContent[i] = new Integer (i);
			}
			return m_positiveIntegerContent[i];
		} else if (i < 0 && i > NumberCache.NEGATIVE_INTEGER_LIMIT) {
			if (m_negativeIntegerContent[-i] == null) {
				m_negativeIntegerContent[-i] = new Integer (i);
			}
			return m_negativeIntegerContent[-i];
		} else {
			return new Integer (i);
		}
	}

	/**
	 * Gibt eine Byte-Instanz zurueck.
	 * @param b Der angefragte Wert.
	 * @return Byte Die Instanz des angefragten Byte-Wertes.
	 */
	public Byte getByte (byte b) {
		// Byte slots are indexed by the value itself, so this branch covers 0 through 126, each
		// held in the slot of the same number.
		if (b >= 0 && b < NumberCache.POSITIVE_BYTE_LIMIT) {
			if (m_positiveByteContent[b] == null) {
				m_positiveByteContent[b] = new Byte(b);
			}
			return m_positiveByteContent[b];
		} else if (b < 0 && b > NumberCache.NEGATIVE_BYTE_LIMIT) {
			if (m_negativeByteContent[-b] == null) {
				m_negativeByteContent[-b] = new Byte(b);
			}
			return m_negativeByteContent[-b];
		} else {
			return new Byte(b);
		}
	}
}
