/*
 * Represents one enumeration entry, pairing an int value with a label and a reference to its
 * IDAEnum. Equality, hash code and ordering depend only on the value, so two choices with the same
 * value but different labels or enums count as equal.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;

public final class DAChoice implements IDAChoice {
	private final IDAEnum m_enum;

	private final int m_value;

	private final String m_label;

	/**
	 * Copies value and label from choice but binds the new object to daEnum.
	 */
	public DAChoice(IDAEnum daEnum, IDAChoice choice) {
		this(daEnum, choice.getValue(), choice.getLabel());
	}

	public DAChoice(IDAEnum daEnum, int value, String label) {
		m_enum = daEnum;
		m_value = value;
		m_label = label;
	}

	public IDAEnum getEnum() {
		return m_enum;
	}

	public int getValue() {
		return m_value;
	}

	public String getLabel() {
		return m_label;
	}

	@Override
	public int hashCode() {
		return this.m_value;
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
		final DAChoice l_other = (DAChoice) obj;
		if (m_value != l_other.m_value) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "[DAChoice, Label='" + this.getLabel() + "' Value="
				+ this.getValue() + "]";
	}
	
	/**
	 * Casts the argument to DAChoice, so any other IDAChoice implementation raises
	 * ClassCastException; for example, values 3 and 7 give -1.
	 */
	public int compareTo(IDAChoice otherChoice) {
        
        int l_thisVal = this.m_value;
        int l_anotherVal = ((DAChoice)otherChoice).m_value;
        
        return (l_thisVal<l_anotherVal ? -1 : (l_thisVal==l_anotherVal ? 0 : 1));
        
    }

}
