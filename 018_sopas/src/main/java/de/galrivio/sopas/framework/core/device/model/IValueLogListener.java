package de.galrivio.sopas.framework.core.device.model;

import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Called for each logged value. hashValue is the hash stored with the source item.
 */
public interface IValueLogListener {

	/**
	 * New value for cid item logged.
	 * @param source is cid item logged
	 * @param node contains new value
	 * @param hashValue of source
	 */
	public abstract void newLogValue(IDACidItem source, IDANode node,
			long hashValue);

}
