/*
 * Enum choices and default, usable wherever an IBasicTypeElement is expected.
 */
package de.galrivio.sopas.typesystem.definition;

public interface IEnum8Type extends IEnumType, IBasicTypeElement {
	
}
