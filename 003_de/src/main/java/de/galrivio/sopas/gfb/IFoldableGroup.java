package de.galrivio.sopas.gfb;

import javax.swing.JComponent;

/**
 * This class represents a single "Group" which can be folded and unfolded. This refers to a logical
 * setting and not the implementation/design as "taskpane group".
 */
public interface IFoldableGroup {

	/**
	 * Gets the name of this group.
	 * 
	 * @return The name as <code>String</code>.
	 */
	public String getName();

	/**
	 * Collapses the element, i.e. scrolls it up or shrinks it.
	 */
	public void collapse();

	/**
	 * Expands the element, i.e. scrolls it down or enlarges it.
	 */
	public void expand();

	/**
	 * Enables or disables the group.
	 * 
	 * @param b
	 *            <code>true</code> causes group to be enabled.
	 */
	void setEnabled(boolean b);

	/**
	 * Show or hide the group.
	 * 
	 * @param b
	 *            <code>true</code> causes group to be shown.
	 */
	void setVisible(boolean b);

	/**
	 * Returns if the group is enabled.
	 * 
	 * @return <code>true</code>, if group is enabled.
	 */
	boolean isEnabled();

	/**
	 * Returns if the group is visible.
	 * 
	 * @return <code>true</code>, if group is visible.
	 */
	boolean isVisible();

	/**
	 * Returns if the group is expanded.
	 * 
	 * @return <code>true</code>, if group is expanded.
	 */
	boolean isExpanded();
	
	/**
	 * This method yields the content component.
	 * 
	 * @return content component
	 */
	JComponent getComponent();
}
