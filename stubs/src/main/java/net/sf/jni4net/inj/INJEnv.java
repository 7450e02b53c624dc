/*
 * Stand-in for net.sf.jni4net.inj.INJEnv of the jni4net .NET bridge (no jar on Maven Central).
 * A host program: the bridge environment is never created here, the type only lets the proxies compile.
 */
package net.sf.jni4net.inj;

/** The JNI environment handed to proxies by the .NET bridge. */
public interface INJEnv {
}
