package de.galrivio.deployment.packformat.ssp;

import java.util.List;

/**
	Each board can have n components. Corresponds to a board section of the SSP header,
	starting with a "board:" line followed by its "component:" lines.
*/
public interface IBoard {
	/**
	 * Board number from the "board:" line; firmware headers must repeat it.
	 */
	int getIndex();
	List<IComponent> getComponents();
}
