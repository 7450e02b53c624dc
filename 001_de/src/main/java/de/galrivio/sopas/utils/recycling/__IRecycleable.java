/*
 * Stands in for a CLR object that implements IRecycleable, keeping its handle and sending
 * getClazzID and reset as native calls.
 */
package de.galrivio.sopas.utils.recycling;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;
import net.sf.jni4net.inj.INJEnv;

@ClrProxy()
class __IRecycleable extends system.Object implements IRecycleable {

    protected __IRecycleable(INJEnv __env, long __handle) {
        super(__env, __handle);
    }

    @ClrMethod(value = "()I")
    public native int getClazzID();

    @ClrMethod(value = "()V")
    public native void reset();
}
