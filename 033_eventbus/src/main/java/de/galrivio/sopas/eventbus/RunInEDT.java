/*
 * Method-only marker annotation, retained at runtime so reflection can find it on handler methods.
 */
package de.galrivio.sopas.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RunInEDT {}
