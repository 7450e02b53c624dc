package de.galrivio.iolink.communication.silink.datatypes;

import java.util.Arrays;

/**
 * Basic datatype holding its value as a raw byte array.
 */
public class DatatypeT {
	/** The data. */
	protected byte[] m_internaldata;

	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public byte[] getData() {
		// Returns the stored array itself, so a caller's changes to it change this value.
		return m_internaldata;
	}

	/**
	 * Sets the data.
	 * 
	 * @param data
	 *        the new data
	 * 
	 */
	public void setData(final byte[] data) {
		// Keeps the reference as given, so later changes to the caller's array show up here.
		m_internaldata = data;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString() */
	@Override
	public String toString() {
		// Prints "null" when no data has been set.
		return Arrays.toString(m_internaldata);
	}

	/**
	 * Gets the datatype name.
	 * 
	 * @return the datatype name
	 */
	public String getDatatypeName() {
		return "Byte Array";
	}

	/**
	 * Prints the formatted data.
	 * 
	 * @return the string
	 */
	public String printFormattedData() {
		return toString();
	}

	/**
	 * Validates the value of this datatype.
	 * <p>
	 * Returns true if the internal value does comply all criterias of this datatype.
	 * </p>
	 * 
	 * @return true, if is valid
	 */
	public boolean validate() {
		// A plain byte array accepts any content.
		return true;
	}
}
