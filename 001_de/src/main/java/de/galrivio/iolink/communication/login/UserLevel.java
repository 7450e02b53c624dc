/*
 * Maps eight named user levels to the bytes 0 to 7 by ordinal. fromByte searches linearly and
 * throws IllegalArgumentException for any other byte.
 */
package de.galrivio.iolink.communication.login;

/**
 * Enum type of available user levels
 */
enum UserLevel {
	
	RUN,
	OPERATOR,
	MAINTENANCE,
	AUTHORIZEDCLIENT,
	SERVICE,
	SICKSERVICE,
	PRODUCTION,
	DEVELOPER;

	public byte toByte() {
		return (byte) ordinal();
	}

	public static UserLevel fromByte(byte value) {
		for (UserLevel l : values()) {
			if (l.toByte() == value) {
				return l;
			}
		}
		throw new IllegalArgumentException(value + " is not a valid user level");
	}
}
