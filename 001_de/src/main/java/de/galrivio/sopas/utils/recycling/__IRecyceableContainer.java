/*
 * Forwards the container interface to a CLR object: the constructor passes the environment and
 * handle to system.Object, and every method is a native call.
 */
package de.galrivio.sopas.utils.recycling;

import net.sf.jni4net.attributes.ClrMethod;
import net.sf.jni4net.attributes.ClrProxy;
import net.sf.jni4net.inj.INJEnv;

@ClrProxy()
class __IRecyceableContainer extends system.Object implements
        IRecyceableContainer {

    protected __IRecyceableContainer(INJEnv __env, long __handle) {
        super(__env, __handle);
    }

    /**
     * The descriptor "()I" means no arguments and an int result.
     */
    @ClrMethod(value = "()I")
    public native int getClazzID();

    @ClrMethod(value = "()V")
    public native void reset();

    @ClrMethod(value = "()I")
    public native int getCapacity();
}
