/*
 * Struct type whose children are ITypeElements, which may themselves be arrays or structs.
 */
package de.galrivio.sopas.typesystem.definition;

import java.util.List;

public interface IStructType extends ITypeElement {

	/**
	 * @return Struct's elements
	 */
	List<ITypeElement> getElements();
}
