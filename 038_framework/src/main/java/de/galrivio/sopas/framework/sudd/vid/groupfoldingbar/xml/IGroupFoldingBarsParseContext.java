/*
 * Outer parse context that supplies named ControlGroupInfo definitions for lookup and collects
 * each finished GroupFoldingBarInfo; a null lookup result aborts parsing.
 */
package de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.xml;

import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.groupfoldingbar.GroupFoldingBarInfo;

public interface IGroupFoldingBarsParseContext {
	ControlGroupInfo getControlGroupInfo(String definitionName);
	void addGroupFoldingBarInfo(GroupFoldingBarInfo groupFoldingBarInfo);
}
