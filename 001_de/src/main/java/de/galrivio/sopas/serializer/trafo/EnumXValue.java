/*
 * Carries an EnumX bit-field value as a plain int: equality needs another EnumXValue with the same
 * number, the hash code is the number itself, and toString prints it in decimal.
 */
package de.galrivio.sopas.serializer.trafo;

final class EnumXValue extends XByteValue {
	private int m_value;

	EnumXValue(final int value) {
		m_value = value;
	}

	@Override
	public boolean isEnumX() {
		return true;
	}

	@Override
	public int getEnumX() {
		return m_value;
	}

	@Override
	public String toString() {
		return new StringBuffer().append(getEnumX()).toString();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof EnumXValue && getEnumX() == ((EnumXValue) obj).getEnumX();
	}

	@Override
	public int hashCode() {
		return m_value;
	}
}
