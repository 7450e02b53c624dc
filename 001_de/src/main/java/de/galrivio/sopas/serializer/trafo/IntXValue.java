package de.galrivio.sopas.serializer.trafo;

/**
 * Represents a signed integer value of an XByte element.
 *
 */
final class IntXValue extends XByteValue {

    private short value;

    /**
     * Creates a new signed integer value.
     *
     * @param value
     *            The value.
     */
    IntXValue(short value) {
        this.value = value;
    }

    @Override
    public boolean isIntX() {
        return true;
    }

    @Override
    public short getIntX() {
        return value;
    }

    @Override
    public String toString() {
        return new StringBuffer().append(getIntX()).toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Only another IntXValue can be equal; other XByteValue kinds holding the same number
        // never are.
        return obj instanceof IntXValue && getIntX() == ((IntXValue) obj).getIntX();
    }

    @Override
    public int hashCode() {
        // Matches equals: equal values give equal hashes.
        return value;
    }
}
