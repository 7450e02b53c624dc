package de.galrivio.sopas.gfb;

import java.util.List;

import javax.swing.JComponent;

/**
 * This interface represents the view part of the "Group Folding Bar" concept.<br/>
 * Instances of this class are representing complete GroupFoldingBars, i.e. a bar with multiple
 * elements. Every element of this bar is represented by an {@link IFoldableGroup} instance.
 */
public interface IGroupFoldingBar {

	/**
	 * Gets the GUI-component for this view instance.
	 * 
	 * @return <code>JComponent</code> as GUI component.
	 */
	JComponent getGroupFoldingBarComponent();

	/**
	 * Adds a {@link IFoldableGroup} at the end of this folding bar.
	 * 
	 * @param group
	 *            The group to add.
	 */
	void addGroup(IFoldableGroup group);

	/**
	 * Inserts a {@link IFoldableGroup} at a specific position in this folding bar.
	 * 
	 * @param group
	 *            The group to insert.
	 * @param index
	 *            The position at which insertion should be performed.<br>
	 *            Position <code>0</code> is the first position.
	 * @throws IndexOutOfBoundsException
	 *             If the index given is invalid, i.e. &lt; 0 or &gt; GroupCount
	 */
	void insertGroupAt(IFoldableGroup group, int index) throws IndexOutOfBoundsException;

	/**
	 * Removes the given group.
	 * 
	 * @param group
	 *            {@link IFoldableGroup} The group which should be removed from this folding bar.
	 */
	void removeGroup(IFoldableGroup group);

	/**
	 * Removes the group at the given position.<br/>
	 * Please keep in mind that this will shift (i.e. move) all other groups placed behind of the
	 * removed one to lower indices.
	 * 
	 * @param index
	 *            The index to remove.<br/>
	 *            Index <code>0</code> is the first position.
	 * @throws IndexOutOfBoundsException
	 *             If the index is invalid, i.e. &lt; 0 or &gt; GroupCount
	 */
	void removeGroupAt(int index) throws IndexOutOfBoundsException;

	/**
	 * Removes all elements from this group folding bar.<br/>
	 * A completely empty group folding bar will be the result.
	 */
	void removeAllGroups();

	/**
	 * Gets the count of elements of this group folding bar component.
	 * 
	 * @return <code>int</code> The number of elements in this group folding bar.
	 */
	int getGroupCount();

	/**
	 * Returns immutable {@link List} of all {@link IFoldableGroup}s of this controller.<br>
	 * Result will never be <code>null</code>, but a list having no elements if this bar does not
	 * contain groups.
	 * 
	 * @return A {@link List} of all {@link IFoldableGroup}s.
	 */
	List<?> getAllGroups();

	/**
	 * Gets the element at the given position.<br/>
	 * This means: if this group folding bar contains 10 foldable groups and a user want's to access
	 * the third one, he must use 2, because this is count from 0. So, index 0 specifies the first
	 * foldable group, index 1 the second and so on.
	 * 
	 * @param index
	 *            The index of that element to return.<br/>
	 *            Index <code>0</code> is the first position.
	 * @return The element from this group folding bar at a specific position.
	 * @throws IndexOutOfBoundsException
	 *             If the index is invalid, i.e. &lt; 0 or &gt; GroupCount
	 */
	IFoldableGroup getGroupAt(int index) throws IndexOutOfBoundsException;

	/**
	 * This method is used to get the name of this controls root element.<br/>
	 * It is a convenience for {@link #getGroupFoldingBarComponent()}.{@link JComponent#getName()}.
	 * 
	 * @return The name of the managed folding bar.
	 */
	String getName();
}
