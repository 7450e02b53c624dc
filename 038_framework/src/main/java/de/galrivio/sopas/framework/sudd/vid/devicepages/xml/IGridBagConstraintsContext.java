/*
 * Lets a parse context receive the grid bag constraints parsed for its element.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;

public interface IGridBagConstraintsContext {
	
	void setGridbagConstraints(GroupGridBagConstraints gridBagConstraints);
}
