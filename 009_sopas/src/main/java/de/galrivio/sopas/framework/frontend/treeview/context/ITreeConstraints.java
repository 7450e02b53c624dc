/*
 * Declares the user level range and the condition name that limit tree content.
 */
package de.galrivio.sopas.framework.frontend.treeview.context;

import de.galrivio.sopas.framework.common.UserLevel;

public interface ITreeConstraints
{
	UserLevel getMinUserLevel();

	UserLevel getMaxUserLevel();

	String getConditionName();
}
