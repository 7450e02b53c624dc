/*
 * Stand-in for system.Object of the jni4net .NET bridge (no jar on Maven Central): the Java side of a
 * .NET object. A host program: no .NET runtime is reached, the proxy only keeps the environment and
 * the handle it was built with.
 */
package system;

import net.sf.jni4net.inj.INJEnv;

/** Java proxy of a .NET object, identified by its handle. */
public class Object {

    private final INJEnv m_env;

    private final long m_handle;

    protected Object(INJEnv env, long handle) {
        m_env = env;
        m_handle = handle;
    }
}
