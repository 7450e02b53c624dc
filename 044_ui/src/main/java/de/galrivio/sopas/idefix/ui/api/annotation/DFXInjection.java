package de.galrivio.sopas.idefix.ui.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to mark a method to be called for a controller extension
 * in order to call the method during loading, parent injection, and weaving.
 * 
 * The controller type must be declared as parameter for correct method order support.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface DFXInjection {
}
