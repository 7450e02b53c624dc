package de.galrivio.sopas.gfb;

import com.l2fprod.common.swing.FoldingTaskPaneGroup;

import java.util.ArrayList;

/**
 * This class represents the capability of a {@link de.galrivio.sopas.gfb.IGroupFoldingBarModel} to
 * contain "exclusive group sets", i.e. sets of groups within a single folding bar that exclude
 * each other.
 * <p>
 * This class allows to add groups to this selection group respectively remove them.
 */
public class SelectionGroup {

	/** Initial value for the <code>m_id</code> field. */
	public static final int INITIAL_VALUE = -1;

	/** A list of Integers which wraps the unique <code>m_id</code> fields. */
	private static ArrayList<Integer> ms_createdIDs = null;

	/** An identifier for this instance, which has to be unique. */
	private final int m_id;

	/**
	 * Creates a new {@link SelectionGroup}.
	 */
	public SelectionGroup() {
		// The id registry is static, shared by all instances and only grows; remove never releases
		// an id.
		if (ms_createdIDs == null) {
			ms_createdIDs = new ArrayList<Integer>();
		}
		int l_newId;
		do {
			// The double's raw bits are truncated to their low 32 bits by intValue.
			l_newId = new Long(Double.doubleToLongBits(Math.random()
				* System.currentTimeMillis())).intValue();
			// A duplicate is reset to INITIAL_VALUE to force another draw. A drawn value of -1
			// also loops, so INITIAL_VALUE is never an id and can mark "no selection group" in
			// remove.
			for (int l_i = 0; l_i < ms_createdIDs.size(); l_i++) {
				if (l_newId == ms_createdIDs.get(l_i).intValue()) {
					l_newId = INITIAL_VALUE;
					break;
				}
			}
		} while (l_newId == INITIAL_VALUE);
		ms_createdIDs.add(new Integer(l_newId));
		m_id = l_newId;
	}

	/**
	 * Adds an Group to the Selection Group Set.
	 * 
	 * @param group
	 *            the Group that is added
	 */
	public void add(final IFoldableGroup group) {
		((FoldingTaskPaneGroup) group).setSelectionGroupNumber(m_id);
	}

	/**
	 * Removes an Group from the Selection Group Set.
	 * 
	 * @param group
	 *            the Group that is removed
	 */
	public void remove(final IFoldableGroup group) {
		((FoldingTaskPaneGroup) group).setSelectionGroupNumber(INITIAL_VALUE);
	}

}
