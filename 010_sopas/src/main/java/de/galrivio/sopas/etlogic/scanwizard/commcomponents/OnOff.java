/*
 * Maps a boolean to ON or OFF and back; toBoolean returns false for OFF and for null.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

public enum OnOff {
	ON, OFF;
	
	public static OnOff fromBoolean(boolean _b) {
		return _b ? ON : OFF;
	}
	
	public static boolean toBoolean(OnOff _e) {
		if(_e == ON) {
			return true;
		}
		return false;
	}
}
