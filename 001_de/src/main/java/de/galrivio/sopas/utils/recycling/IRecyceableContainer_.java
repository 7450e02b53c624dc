/*
 * Holds the CLR Type for the container interface: InitJNI stores it and typeof returns it, so
 * typeof gives null until InitJNI runs.
 */
package de.galrivio.sopas.utils.recycling;

import net.sf.jni4net.attributes.ClrTypeInfo;
import net.sf.jni4net.inj.INJEnv;

import system.Type;

@ClrTypeInfo()
public final class IRecyceableContainer_ {

    private static Type staticType;

    public static Type typeof() {
        return staticType;
    }

    private static void InitJNI(INJEnv env, Type staticType) {
        IRecyceableContainer_.staticType = staticType;
    }
}
