package de.galrivio.sopas.typesystem.definition;

/**
 * Element of a byte union or container. Its width is an int, with no unit stated here.
 */
public interface IXByteElement {

	/**
	 * Get an elements width
	 * @return Element width
	 */
	int getWidth();

	/**
	 * @return Element's name
	 */
	String getName();
	
}
