package de.galrivio.sopas.serializer.trafo;

/**
 * Implementation for type UIntX. The unsigned value is stored in a Java int without any
 * range checks.
 */
final class UIntXValue extends XByteValue {
	private int m_value;

	UIntXValue(final int value) {
		m_value = value;
	}

	public boolean isUIntX() {
		return true;
	}

	public int getUIntX() {
		return m_value;
	}
	
	public String toString() {
		return new StringBuffer().append(getUIntX()).toString();
	}
	
	/**
	 * Only another UIntXValue holding the same int is equal, never another XByteValue kind.
	 * hashCode returns that same int, which keeps it consistent with equals.
	 */
	public boolean equals(final Object obj) {
		if(obj instanceof UIntXValue){
			if(this.getUIntX() == ((UIntXValue) obj).getUIntX()){					
				return true;
			}
		}
		return false;
	}
	
	public int hashCode() {
		return m_value;
	}
}
