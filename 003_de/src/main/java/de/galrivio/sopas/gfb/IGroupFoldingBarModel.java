package de.galrivio.sopas.gfb;

import java.awt.Image;

import javax.swing.JComponent;

/**
 * An instance of this interface represents model data container for view in form of an
 * {@link IGroupFoldingBar}.<br>
 * All data represents are used to build the group folding bar.
 */
public interface IGroupFoldingBarModel {

	/**
	 * Value constant for "collapsed" state.
	 */
	String STATE_COLLAPSED = "collapsed";

	/**
	 * Value constant for "expanded" state.
	 */
	String STATE_EXPANDED = "expanded";

	/**
	 * Gets the count of groups which is contained in this model.
	 * 
	 * @return <code>int</code> with the number of groups.
	 */
	int getGroupCount();

	/**
	 * Specifies if the group with <code>i</code> has to be visible.
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return <code>boolean</code> true for visible, false for invisible
	 */
	boolean isGroupVisible(int i);

	/**
	 * Specifies if the group should be enabled.
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return <code>boolean</code> as flag, if group with position <code>i</code> is enabled.
	 */
	boolean isGroupEnabled(int i);

	/**
	 * Specifies if the specific group <code>i</code> should be initially expanded.
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return <code>boolean</code> as flag, if group with position <code>i</code> should initially
	 *         be expanded.
	 */
	boolean isInitiallyExpanded(int i);

	/**
	 * This method yields the xor group set name for a specific group. If the group is not part of a
	 * xor group set, it yields <code>null</code>.
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return The name of the xor group set as <code>String</code>, or <code>null</code>, if this
	 *         group is not part of one.
	 */
	String getXorGroupSetName(int i);

	/**
	 * Gets the content of the group at position <code>i</code> to display in that group.
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return A {@link JComponent} representing the content of this group.
	 */
	JComponent getComponent(int i);

	/**
	 * Gets the name of a specific position of this model.
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return <code>String</code> representing the name of a specific position.
	 */
	String getName(int i);

	/**
	 * Gets the image as icon.
	 * 
	 * @param i
	 *            defines the position within the list of groups.
	 * @return the icon represented by an image for a specific position within the list of groups.
	 */
	Image getIcon(int i);

	/**
	 * Gets the caption at a specific group in this model, aka "title".
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return <code>String</code> representing the caption at the position <code>i</code>.
	 */
	String getCaption(int i);

	/**
	 * Gets the tool tip text for this specific group in the model.
	 * 
	 * @param i
	 *            <code>int</code> representing the number of the group.
	 * @return <code>String</code> The tooltip text for the group.
	 */
	String getToolTipText(int i);

	/**
	 * This method adds a new {@link IGfbModelListener} to this instance. Every listener which has
	 * been added here (and has not been removed by
	 * {@link #removeGfbModelListener(IGfbModelListener)}) will be informed about changes occurred
	 * in this model (i.e. their {@link IGfbModelListener#modelChanged()} method will be called).
	 * 
	 * @param listener
	 *            The {@link IGfbModelListener} to add.
	 */
	void addGfbModelListener(IGfbModelListener listener);

	/**
	 * This method removes an existing instance of {@link IGfbModelListener} from this instance.
	 * 
	 * @param listener
	 *            The {@link IGfbModelListener} to remove.
	 */
	void removeGfbModelListener(IGfbModelListener listener);

	/**
	 * This will return the name of the GroupFoldingBar the implementing class is representing.
	 * 
	 * @return The name of the GFB.
	 */
	String getGroupFoldingBarName();
}
