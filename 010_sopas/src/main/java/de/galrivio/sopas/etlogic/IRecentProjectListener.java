package de.galrivio.sopas.etlogic;

/**
 * When an existing path is re-added, a listener gets itemRemoved and then itemAdded for the same
 * path.
 */
public interface IRecentProjectListener {
	/** Called when an project gets removed from the list.<br>
	 * It also gets called if the new item is a duplicate.
	 */
	void itemRemoved(String oldfilename);
	/** Called when an item is added.<br>
	 *  It also gets called for duplicates.
	 */
	void itemAdded(String newfilename);
}
