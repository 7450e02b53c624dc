/*
 * Declares an empty public class with no fields or methods.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

public class ScanManagerUtils {

}
