/*
 * Keeps the CLR Type for IRecycleable: InitJNI saves it in a static field and typeof returns it
 * afterwards.
 */
package de.galrivio.sopas.utils.recycling;

import net.sf.jni4net.attributes.ClrTypeInfo;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

@ClrTypeInfo()
public final class IRecycleable_ {

    private static Type staticType;

    public static Type typeof() {
        return staticType;
    }

    private static void InitJNI(INJEnv env, Type staticType) {
        IRecycleable_.staticType = staticType;
    }
}
