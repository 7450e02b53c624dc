package de.galrivio.sopas.gfb;

/**
 * Expands specified groups in the groupfoldingbar controller.
 */
public interface IGfbPersistency {

	/**
	 * Opens all groups which are contained in that array.
	 * 
	 * @param groupNames
	 *            String array with names of foldable groups
	 */
	public void expandGroups(String[] groupNames);

	/**
	 * Delivers all names of groups which are expanded at the moment.<br>
	 * If no groups are expanded, an empty array will be returned.
	 * 
	 * @return that array the names of all expanded groups
	 */
	public String[] getNamesOfExpandedGroups();

}
