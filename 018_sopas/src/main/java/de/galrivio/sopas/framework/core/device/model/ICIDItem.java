package de.galrivio.sopas.framework.core.device.model;

import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Base of cid items: a short name, a root-qualified name and a type.
 */
public interface ICIDItem {

	/**
	 * @return the unqualified name
	 */
	public abstract String getName();

	/**
	 * Returns the name of this node qualified with its path from root. The returned name looks
	 * like this: path.foo.
	 * 
	 * @return the full qualified name of this variable
	 */
	public abstract String getFullName();

	public abstract ITypeElement getType();

}
