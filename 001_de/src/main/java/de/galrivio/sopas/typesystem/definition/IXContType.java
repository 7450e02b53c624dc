/*
 * Basic type element that exposes a list of xbyte elements, each with a width and name.
 */
package de.galrivio.sopas.typesystem.definition;

import java.util.List;

public interface IXContType extends IBasicTypeElement {

	List<IXByteElement> getElements();
	
}
