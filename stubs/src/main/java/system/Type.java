/*
 * Stand-in for system.Type of the jni4net .NET bridge (no jar on Maven Central): the Java proxy of a
 * .NET type, handed to the InitJNI methods of generated proxies. A host program: never created here.
 */
package system;

import net.sf.jni4net.inj.INJEnv;

/** Java proxy of a .NET System.Type. */
public class Type extends system.Object {

    protected Type(INJEnv env, long handle) {
        super(env, handle);
    }
}
