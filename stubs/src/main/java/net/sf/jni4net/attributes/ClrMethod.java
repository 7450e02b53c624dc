/*
 * Stand-in for net.sf.jni4net.attributes.ClrMethod of the jni4net .NET bridge (no jar on Maven Central).
 * Only the marker the generated .NET proxies carry; no bridge is loaded.
 */
package net.sf.jni4net.attributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a native proxy method with its JNI signature, e.g. "()I". */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClrMethod {

    /** @return the JNI signature of the .NET method */
    String value();
}
