/*
 * Subtype of IXContType that adds no members to the element list.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IContType extends IXContType {

}
