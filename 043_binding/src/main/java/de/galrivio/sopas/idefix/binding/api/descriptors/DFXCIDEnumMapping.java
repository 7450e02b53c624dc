/*
 * Runtime-retained annotation holding a single int that reflection can read.
 */
package de.galrivio.sopas.idefix.binding.api.descriptors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DFXCIDEnumMapping {
    int value();
}
