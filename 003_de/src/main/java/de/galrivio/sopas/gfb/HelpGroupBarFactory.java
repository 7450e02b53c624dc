package de.galrivio.sopas.gfb;

import com.l2fprod.common.swing.HelpTaskPaneGroup;
import com.l2fprod.common.swing.FoldingTaskPane;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class represents a central instance for creating help group bars. It is intended to
 * ensure to always create components being of the same type (internally).
 */
public class HelpGroupBarFactory {

	/** Border size in pixel. */
	private static final int BORDER = 5;

	/**
	 * Creas an {@link IGroupFoldingBar}.
	 * 
	 * @param title
	 *            String ; name of the Component used as name and as title for the header
	 * @param icon
	 *            the icon
	 * @return The created {@link IGroupFoldingBar} component.
	 */
	public static IHelpGroupBar createHelpGroupBar(final String title, final Icon icon) {

		// BORDER is 5 pixels.
		final FoldingTaskPane l_taskPane = new FoldingTaskPane(BORDER);
		l_taskPane.setName(title);
		l_taskPane.setGroupAnimated(0);
		// Passes 0 where GroupFoldingBarFactory passes 1 to setGroupScrollable.
		l_taskPane.setGroupScrollable(0);
		l_taskPane.updateTitle(title, icon);
		return l_taskPane;
	}

	/**
	 * Creas an {@link IFoldableGroup} with help pane border.
	 * 
	 * @param title
	 *            String with the title tagline text
	 * @param icon
	 *            Icon
	 * @param contentPanel
	 *            JComponent
	 * @param toolTipText
	 * @return {@link IFoldableGroup}
	 */
	public static IFoldableGroup createHelpGroup(final String title, final Icon icon,
		final JComponent contentPanel, final String toolTipText) {
		// not animated, special background
		final HelpTaskPaneGroup l_taskPaneGroup = new HelpTaskPaneGroup(false);
		// HTML entities are decoded, e.g. "A &amp; B" becomes "A & B"; a null title stays null.
		l_taskPaneGroup.setTitle(StringEscapeUtils.unescapeHtml(title));
		l_taskPaneGroup.setIcon(icon);
		// Unlike createFoldableGroup, the tooltip is set even when blank.
		l_taskPaneGroup.setToolTipText(StringEscapeUtils.unescapeHtml(toolTipText));
		l_taskPaneGroup.setAnimated(false);
		// Help groups scroll into view on expand; folding bar groups pass false.
		l_taskPaneGroup.setScrollOnExpand(true);

		if (contentPanel != null) {
			l_taskPaneGroup.add(contentPanel);
		}

		// Help groups start collapsed like folding bar groups.
		l_taskPaneGroup.collapse();

		return l_taskPaneGroup;
	}
}
