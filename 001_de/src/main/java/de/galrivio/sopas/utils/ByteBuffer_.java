/*
 * Holds one static CLR Type that InitJNI stores and typeof hands back to callers.
 */
package de.galrivio.sopas.utils;

import net.sf.jni4net.attributes.ClrTypeInfo;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

@ClrTypeInfo
public final class ByteBuffer_ {
	private static Type staticType;

	public static Type typeof() {
		// Returns null until InitJNI has run, since the static field starts unset.
		return staticType;
	}

	private static void InitJNI(INJEnv jni, Type type) {
		staticType = type;
	}
}
