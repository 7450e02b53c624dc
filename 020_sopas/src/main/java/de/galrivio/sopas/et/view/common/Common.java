/*
 * Declares an empty public class with no fields, methods or explicit constructors.
 */
package de.galrivio.sopas.et.view.common;

public class Common
{
}
