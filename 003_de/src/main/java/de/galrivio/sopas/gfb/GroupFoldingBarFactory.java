package de.galrivio.sopas.gfb;

import com.l2fprod.common.swing.FoldingTaskPane;
import com.l2fprod.common.swing.FoldingTaskPaneGroup;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * This class represents a central instance for creating group folding bars. It is intended to
 * ensure to always create components being of the same type (internally).
 */
public class GroupFoldingBarFactory {

	/**
	 * Specifies, if an animation should be performed during "Collapse" and "Expand" of Folding Bar
	 * elements.
	 */
	private static final boolean ANIMATE = false;

	/**
	 * Creas an {@link IGroupFoldingBar}.
	 * 
	 * @param name
	 *            String ; name of the Component
	 * @return the created {@link IGroupFoldingBar} component
	 */
	public static IGroupFoldingBar createGroupFoldingBar(final String name) {

		final FoldingTaskPane l_taskPane = new FoldingTaskPane();
		l_taskPane.setName(name);

		// The help bar passes 0 to setGroupScrollable where this bar passes 1.
		l_taskPane.setGroupAnimated(0);
		l_taskPane.setGroupScrollable(1);
		return l_taskPane;
	}

	/**
	 * Creates an {@link IFoldableGroup}.
	 * 
	 * @param name
	 *            String with the name of the Component
	 * @param title
	 *            String with the title tagline text
	 * @param icon
	 *            Icon
	 * @param contentPanel
	 *            JComponent
	 * @param toolTipText
	 * @return {@link IFoldableGroup}
	 */
	public static IFoldableGroup createFoldableGroup(final String name, final String title, //
		final Icon icon, final JComponent contentPanel, final String toolTipText) {
		final FoldingTaskPaneGroup l_taskPaneGroup = new FoldingTaskPaneGroup(true);
		l_taskPaneGroup.setName(name);
		l_taskPaneGroup.setTitle(title);
		l_taskPaneGroup.setIcon(icon);
		// Null or blank tooltips are not set, so such groups show no tooltip.
		if (toolTipText != null && !toolTipText.trim().isEmpty()) {
			l_taskPaneGroup.setToolTipText(toolTipText);
		}
		l_taskPaneGroup.setAnimated(ANIMATE);
		// Help properties are copied once at creation; later changes on the panel are not seen.
		// With a null panel, putClientProperty gets null, which removes the key.
		l_taskPaneGroup.putClientProperty("ContextHelp", contentPanel != null
			? contentPanel.getClientProperty("ContextHelp") : null);
		l_taskPaneGroup.putClientProperty("HelpID", contentPanel != null
			? contentPanel.getClientProperty("HelpID") : null);

		l_taskPaneGroup.setScrollOnExpand(false);

		if (contentPanel != null) {
			l_taskPaneGroup.add(contentPanel);
		}

		// Every group starts collapsed; the controller expands it afterwards if the model asks.
		l_taskPaneGroup.collapse();

		return l_taskPaneGroup;
	}
}
