/*
 * Maps the 3-bit instance field of an event qualifier to named layers, and back by ordinal.
 */
package de.galrivio.iolink.communication.common;

/**
 * Event instance enumeration
 */
public enum EventInstance {

	UNKNOWN,
	PHY,
	DL,
	AL,
	APPLICATION,
	RESERVED;
	
	
	public static EventInstance fromNative(int value) {
        switch(value & 0b111) {
        case 0: return UNKNOWN;
        case 1: return PHY;
        case 2: return DL;
        case 3: return AL;
        case 4: return APPLICATION;
        // Values 5 to 7 all land here, and toNative then returns 5 because it uses the ordinal.
        default: return RESERVED;
        }
    }
	
	public int toNative() {
	    return ordinal();
	}
}
