/*
 * Builds a hash key from an input string and a string type. Keys match on the string, the type's
 * concrete class, its maximum length, its length-bits value and its fixed-length flag. equals also
 * compares the default values, which hashCode leaves out, so keys that differ only in default
 * value share a hash but are not equal.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IStringType;

public class ValueReaderCacheStringKey {

	private String m_input;
	private IStringType       m_stringType;

	public ValueReaderCacheStringKey(String input, IStringType type) {
		m_input = input;
		m_stringType = type;
	}

	@Override
	public int hashCode() {
		final int l_prime = 31;

		int l_result = 1;

		l_result = l_prime * l_result
				+ (m_input == null ? 0 : m_input.hashCode());
		l_result = l_prime
				* l_result
				+ (m_stringType == null ? 0 : m_stringType.getClass()
						.hashCode());
		// The maximum length is an int, so it is added directly; the fixed-length flag is boxed so
		// Boolean's hashCode can be used.
		l_result = l_prime * l_result + m_stringType.getMaxLength();
		l_result = l_prime * l_result
				+ m_stringType.getLengthBits().hashCode();
		l_result = l_prime * l_result
				+ Boolean.valueOf(m_stringType.hasFixedLength()).hashCode(  );

		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		ValueReaderCacheStringKey l_other = (ValueReaderCacheStringKey) obj;

		if (m_input == null) {
			if (l_other.m_input != null) {
				return false;
			}
		} else if (!m_input.equals(l_other.m_input)) {
			return false;
		}

		if (m_stringType == null) {
			if (l_other.m_stringType != null) {
				return false;
			}
		} else if (m_stringType.getClass() != l_other.m_stringType.getClass()) {
			return false;
		}
		// Checks the remaining attributes in order and returns false on the first mismatch.
		if (m_stringType.getMaxLength() != l_other.m_stringType
				.getMaxLength()) {
			return false;
		} else if (!m_stringType.getDefaultValue().equals(
				l_other.m_stringType.getDefaultValue())) {
			return false;
		} else if (m_stringType.hasFixedLength() != l_other.m_stringType
				.hasFixedLength()) {
			return false;
		} else if (!m_stringType.getLengthBits().equals(
				l_other.m_stringType.getLengthBits())) {
			return false;
		}

		return true;
	}
}
