/*
 * Maps the 2-bit mode field of an event qualifier to an enum. The ordinals equal the codes 0 to 3,
 * so toNative undoes fromNative.
 */
package de.galrivio.iolink.communication.common;

/**
 * Event mode enumeration
 */
public enum EventMode {

	RESERVED,
	EVENT_SINGLE_SHOT,
	EVENT_DISSAPPEARS,
	EVENT_APPEARS;


	public static EventMode fromNative(int value) {
        switch(value & 0b11) {
        case 1: return EVENT_SINGLE_SHOT;
        case 2: return EVENT_DISSAPPEARS;
        case 3: return EVENT_APPEARS;
        default: return RESERVED;
        }
    }

	public int toNative() {
	    return ordinal();
	}
}
