/*
 * Stand-in for net.sf.jni4net.attributes.ClrProxy of the jni4net .NET bridge (no jar on Maven Central).
 * Only the marker the generated .NET proxies carry; no bridge is loaded.
 */
package net.sf.jni4net.attributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a Java class whose calls go to a .NET object. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClrProxy {
}
