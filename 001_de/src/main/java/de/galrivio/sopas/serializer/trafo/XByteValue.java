/*
 * Base type for one element of an xbyte value list. By default every query returns false and every
 * getter throws IllegalStateException, so a subclass overrides just the pair for the kind it
 * holds, as UIntXValue does. The static factory methods pick the subclass.
 */
package de.galrivio.sopas.serializer.trafo;

public abstract class XByteValue {
	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	XByteValue(){
		
	}
	public static final XByteValue createBoolX(final boolean value) {
		// Returns one of two shared static instances rather than allocating a new object.
		return (value ? BoolXValue.TRUE_INSTANCE : BoolXValue.FALSE_INSTANCE);
	}

	public static final XByteValue createEnumX(final int value) {
		return new EnumXValue(value);
	}

	public static final XByteValue createIntX(final short value) {
		return new IntXValue(value);
	}

	public static final XByteValue createUIntX(final int value) {
		return new UIntXValue(value);
	}

	
	public boolean isBoolX() {
		return false;
	}

	public boolean isEnumX() {
		return false;
	}
	
	public boolean isIntX() {
		return false;
	}
	
	public boolean isUIntX() {
		return false;
	}

	public boolean getBoolX() {
		throw new IllegalStateException();
	}
	
	public int getEnumX() {
		throw new IllegalStateException();
	}
	
	public short getIntX() {
		throw new IllegalStateException();
	}
	
	public int getUIntX() {
		throw new IllegalStateException();
	}
}
