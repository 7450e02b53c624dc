/*
 * Declares a checked exception that adds no state or constructors.
 */
package de.galrivio.sopas.framework.frontend.exceptions;

public class ImageResourceBundleException extends Exception
{
}
