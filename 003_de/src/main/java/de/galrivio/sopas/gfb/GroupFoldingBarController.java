package de.galrivio.sopas.gfb;

import com.l2fprod.common.swing.FoldingTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import java.awt.Container;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * This class represents a controller which controls a single {@link IGroupFoldingBar}.<br/>
 * As source of information a {@link IGroupFoldingBarModel} having groups is used.<br/>
 * It's the controller task to create the group folding bar view in correspondence with the given
 * model.
 */
public class GroupFoldingBarController implements IGfbModelListener, IGfbPersistency {

	/**
	 * This field represents the model as source for the displayed data.
	 */
	private final IGroupFoldingBarModel m_model;

	/**
	 * Field for the created {@link IGroupFoldingBar} whose data is managed by this controller.
	 */
	private final IGroupFoldingBar m_bar;

	/**
	 * This map contains the selection groups which are derived from the model.
	 */
	private final Map<String, SelectionGroup> m_selectionGroups;

	/**
	 * Creates a new {@link GroupFoldingBarController}.
	 * 
	 * @param model
	 *            Model is needed to initialize this controller.<br/>
	 *            The created view (i.e. the GroupFoldingBar) is derived from model meta data, which
	 *            are retrieved here once.
	 */
	public GroupFoldingBarController(final IGroupFoldingBarModel model) {
		// Only the empty bar is created here; groups are built on the first modelChanged call.
		m_model = model;
		m_bar = GroupFoldingBarFactory.createGroupFoldingBar(model.getGroupFoldingBarName());
		m_selectionGroups = new HashMap<String, SelectionGroup>();
	}

	/**
	 * create the FoldingBar with Groups and FoldingBar components
	 */
	@Override
    public void modelChanged() {
		final FoldingTaskPane l_groupFoldingBarComponent = (FoldingTaskPane) m_bar.getGroupFoldingBarComponent();
		final Container l_parent = l_groupFoldingBarComponent.getParent();

		final int l_count = m_model.getGroupCount();

		// A bar without a parent has not been placed yet, so its groups are rebuilt from the
		// model. Once it has a parent, existing groups are updated in place by index.
		if (l_parent == null) {
			//Remove all groups from old gfb model.
			m_bar.removeAllGroups();
		}

		int l_barIndex = 0;
		for (int i = 0; i < l_count; i++) {
			final JComponent l_component = m_model.getComponent(i);
			// A skipped model index has no bar group, so the update branch below reads the
			// bar by its own index.
			if (l_component == null) {
				continue;
			}
			IFoldableGroup l_group;
			if (l_parent == null) {
				final String l_name = m_model.getName(i);
				final String l_title = m_model.getCaption(i);
				final String l_tooltip = m_model.getToolTipText(i);
				final Image l_image = m_model.getIcon(i);
				final Icon l_icon;
				if (l_image != null) {
					l_icon = new ImageIcon(l_image);
				} else {
					l_icon = null;
				}
				l_group = GroupFoldingBarFactory.createFoldableGroup(l_name, l_title, l_icon,
					l_component, l_tooltip);
				// The map outlives rebuilds, so a set name seen earlier reuses its SelectionGroup
				// and id. HashMap accepts a null key, so all groups with no set name share one
				// SelectionGroup.
				final String l_selectionGroupName = m_model.getXorGroupSetName(i);
				if (!m_selectionGroups.containsKey(l_selectionGroupName)) {
					final SelectionGroup l_selectionGroup = new SelectionGroup();
					m_selectionGroups.put(l_selectionGroupName, l_selectionGroup);
				}
				m_selectionGroups.get(l_selectionGroupName).add(l_group);
				// The initial expansion state is applied only when groups are built, never on
				// later updates.
				if (m_model.isInitiallyExpanded(i)) {
					l_group.expand();
				} else {
					l_group.collapse();
				}
				m_bar.addGroup(l_group);
			} else {
				l_group = m_bar.getGroupAt(l_barIndex);
			}
			l_barIndex++;

			// A group hidden by the model or by its component's visibility is collapsed first, so
			// it shows collapsed when it reappears.
			if (!m_model.isGroupVisible(i)) {
				l_group.collapse();
			} else if (!m_model.getComponent(i).isVisible()) {
				l_group.collapse();
			}

			l_group.setVisible(m_model.isGroupVisible(i) && m_model.getComponent(i).isVisible());
			// The cast holds because GroupFoldingBarFactory creates every group as a
			// JTaskPaneGroup.
			final Icon l_currIcon = ((JTaskPaneGroup) l_group).getIcon();
			if (m_model.getIcon(i) != null) {
				final ImageIcon l_newIcon = new ImageIcon(m_model.getIcon(i));

				if (!l_newIcon.equals(l_currIcon)) {
					((JTaskPaneGroup) l_group).setIcon(l_newIcon);
				}
			} else {
				if (((JTaskPaneGroup) l_group).getIcon() != null) {
					((JTaskPaneGroup) l_group).setIcon(null);
				}
			}

		}
		// Only IllegalArgumentException is swallowed. A bar with no groups is skipped.
		if (!m_bar.getAllGroups().isEmpty()) {
			try {
				l_groupFoldingBarComponent.recalculateGroupHeights((JTaskPaneGroup) m_bar
					.getGroupAt(0));
			} catch (IllegalArgumentException e) {
				// ignored
			}
		}
	}

	public JComponent getGroupFoldingBarComponent() {
		return m_bar.getGroupFoldingBarComponent();
	}

	/**
	 * Expands the group given by parameter name.<br/>
	 * Expands the group of the managed {@link IGroupFoldingBar} which is identified by parameter
	 * name.<br>
	 * It is not checked, if another group was expanded before. Calling this method selects a group
	 * as actual.
	 * 
	 * @param name
	 *            The name of the group which should expand.
	 * @throws IllegalArgumentException
	 *             If the name does not identify any element of the managed
	 *             {@link IGroupFoldingBar}.
	 */
	public void expandGroup(final String name) throws IllegalArgumentException {
		// Throws for an unknown name before any group changes.
		final IFoldableGroup l_group = findGroup(name);
		l_group.expand();
	}

	/**
	 * Collapses the group given by parameter name.
	 * 
	 * @param name
	 *            See {@link #expandGroup(String)}.
	 * @throws IllegalArgumentException
	 *             See {@link #expandGroup(String)}.
	 */
	public void collapseGroup(final String name) throws IllegalArgumentException {
		final IFoldableGroup l_group = findGroup(name);
		l_group.collapse();
	}

	/**
	 * Finds the group in the managed {@link IGroupFoldingBar} with the name specified.
	 * 
	 * @param name
	 *            The name of the group as identifier.
	 * @return The {@link IFoldableGroup}; never <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If no group with the name given is existing.
	 */
	private IFoldableGroup findGroup(final String name) throws IllegalArgumentException {
		// Linear scan where the first match wins; groups with a null name never match, so a null
		// argument always throws.
		final List<?> l_groups = m_bar.getAllGroups();
		final Iterator<?> it = l_groups.iterator();
		while (it.hasNext()) {
			final IFoldableGroup l_group = (IFoldableGroup) it.next();
			if (l_group.getName() != null && l_group.getName().equals(name)) {
				return l_group;
			}
		}
		throw new IllegalArgumentException("A foldable group with name " + name
			+ " does not exist.");
	}

	/**
	 * Helper opens all specified Groups.
	 * 
	 * @param groupNames
	 *            String array with names of foldable groups
	 */
	@Override
    public void expandGroups(final String[] groupNames) {
		//delegate back to "normal" expander
		for (int i = 0; i < groupNames.length; i++) {
			// An unknown name throws and stops the loop, leaving earlier names expanded. A null
			// array throws NullPointerException.
			expandGroup(groupNames[i]);
		}
	}

	/**
	 * Retrieves the names of all expanded groups
	 * 
	 * @return that array the names of all expanded groups
	 */
	@Override
	public String[] getNamesOfExpandedGroups() {

		// Stays empty when nothing is expanded, giving the empty array the interface promises.
		final List<String> l_expandedGroupNames = new ArrayList<String>();

		// get all groups here
		final List<?> l_allGroups = m_bar.getAllGroups();

		// iterate over all groups

		final Iterator<?> it = l_allGroups.iterator();
		while (it.hasNext()) {
			final IFoldableGroup l_group = (IFoldableGroup) it.next();

			// if group is expanded, add it to the list
			if (l_group.isExpanded()) {
				// Can add null for a group created with a null name.
				l_expandedGroupNames.add(l_group.getName());
			}
		}

		// put the collected names into an array of strings as return value

		final String[] l_namesOfAllExpandedGroups = l_expandedGroupNames.toArray(new String[] {});

		return l_namesOfAllExpandedGroups;
	}

}
