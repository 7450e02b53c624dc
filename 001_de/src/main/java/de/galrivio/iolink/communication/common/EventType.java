/*
 * Maps the 2-bit type field of an event qualifier to a severity. The ordinals equal the codes 0 to
 * 3, so toNative returns the code that fromNative was given.
 */
package de.galrivio.iolink.communication.common;

/**
 * Event type enumeration
 */
public enum EventType {
	RESERVED,
	INFORMATION,
	WARNING,
	ERROR;
	
	public static EventType fromNative(int value) {
        switch(value & 0b11) {
        case 1: return INFORMATION;
        case 2: return WARNING;
        case 3: return ERROR;
        default: return RESERVED;
        }
    }
	
	public int toNative() {
	    return ordinal();
	}
}
