/*
 * Lets a parse context receive the visibility constraints parsed for its element.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

public interface IConditionsContext {
	
	void setVisibilityConstraints(VisibilityConstraints visibilityConstraints);
}
