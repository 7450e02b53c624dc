/*
 * Renders each row of the project tree with one shared Swing label, setting its caption, font,
 * icon, colors and border on every call before returning it. The caption comes from a
 * TreeNodeLocalizer. The icon is chosen by OR-ing a node-type code with state bits and using the
 * sum as an index into an icon table filled once when the class loads. Device nodes get a bold
 * font when their device is online, and a highlighted background when their build info fails the
 * generation check against the framework build version. Whether a page node is drawn as a folder
 * depends on the child count of the filtered model passed to the constructor.
 */
package de.galrivio.sopas.framework.frontend.treeview.render;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeModelFilter;
import de.galrivio.sopas.framework.frontend.resources.ImageResourcePack;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ConditionNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.HubNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.PageNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ProjectNode;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;

public class ProjectTreeCellRenderer implements TreeCellRenderer
{

	private static final ImageResourcePack RES = new ImageResourcePack(
	                                                                           "de.galrivio.sopas.framework.frontend.treeview.render.imageResources",
	                                                                           "de/galrivio/sopas/framework/frontend/treeview/render");

	/**
	 * Node-type codes fit in the low three bits (0 to 5), so they can be OR-ed with the state bits
	 * below without overlap.
	 */
	private static final int PROJECT = 0x00;
	private static final int DEVICE = 0x01;
	private static final int FOLDER = 0x02;
	private static final int DEVICEPAGE = 0x03;
	private static final int CONDITION = 0x04;
	private static final int HUB = 0x05;

	/**
	 * CLOSED and ONLINE share bit 0x08. This works because CLOSED is only combined with FOLDER and
	 * ONLINE only with DEVICE, so the type code tells which meaning applies.
	 */
	private static final int CLOSED = 0x08;

	private static final int ONLINE = 0x08;

	/**
	 * PAGE marks a node that has its own device page, and ERROR marks a node that failed the
	 * consistency check. The largest index in use is FOLDER|CLOSED|PAGE|ERROR = 2+8+16+32 = 58.
	 */
	private static final int PAGE = 0x10;
	private static final int ERROR = 0x20;

	/**
	 * Sparse icon table with 63 slots, indexed by type plus state bits. Slots that no combination
	 * below fills stay null, so such an index gives the label no icon.
	 */
	private static final ImageIcon[] ICONS = new ImageIcon[0x3f];
	static {
		/*
		 * create the images
		 */
		ICONS[ProjectTreeCellRenderer.PROJECT] = new ImageIcon(
		                                                       ProjectTreeCellRenderer.RES.getImage("project.tree.project.image"));
		// Folders have separate images for expanded and collapsed state, each in four variants:
		// with or without PAGE and with or without ERROR.
		ICONS[ProjectTreeCellRenderer.FOLDER] = new ImageIcon(
		                                                      ProjectTreeCellRenderer.RES.getImage("project.tree.folder.open.image"));
		ICONS[ProjectTreeCellRenderer.FOLDER | ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                                                     ProjectTreeCellRenderer.RES.getImage("project.tree.folder.open.error.image"));
		ICONS[ProjectTreeCellRenderer.FOLDER | ProjectTreeCellRenderer.PAGE] = new ImageIcon(
		                                                                                    ProjectTreeCellRenderer.RES.getImage("project.tree.folder.open.page.image"));
		ICONS[ProjectTreeCellRenderer.FOLDER | ProjectTreeCellRenderer.PAGE | ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                                                                                   ProjectTreeCellRenderer.RES.getImage("project.tree.folder.open.page.error.image"));
		ICONS[ProjectTreeCellRenderer.FOLDER | ProjectTreeCellRenderer.CLOSED] = new ImageIcon(
		                                                                                      ProjectTreeCellRenderer.RES.getImage("project.tree.folder.closed.image"));
		ICONS[ProjectTreeCellRenderer.FOLDER | ProjectTreeCellRenderer.CLOSED |
		      ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                     ProjectTreeCellRenderer.RES.getImage("project.tree.folder.closed.error.image"));
		ICONS[ProjectTreeCellRenderer.FOLDER | ProjectTreeCellRenderer.CLOSED |
		      ProjectTreeCellRenderer.PAGE] = new ImageIcon(
		                                                    ProjectTreeCellRenderer.RES.getImage("project.tree.folder.closed.page.image"));
		ICONS[ProjectTreeCellRenderer.FOLDER | ProjectTreeCellRenderer.CLOSED |
		      ProjectTreeCellRenderer.PAGE | ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                                                    ProjectTreeCellRenderer.RES.getImage("project.tree.folder.closed.page.error.image"));
		// Device icons come in eight variants: offline or online, each with or without PAGE and
		// ERROR. For example, an online device with a page is 0x01|0x08|0x10 = 0x19 = 25.
		ICONS[ProjectTreeCellRenderer.DEVICE] = new ImageIcon(
		                                                      ProjectTreeCellRenderer.RES.getImage("project.tree.device.image"));
		ICONS[ProjectTreeCellRenderer.DEVICE | ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                                                      ProjectTreeCellRenderer.RES.getImage("project.tree.device.error.image"));
		ICONS[ProjectTreeCellRenderer.DEVICE | ProjectTreeCellRenderer.PAGE] = new ImageIcon(
		                                                                                     ProjectTreeCellRenderer.RES.getImage("project.tree.device.page.image"));
		ICONS[ProjectTreeCellRenderer.DEVICE | ProjectTreeCellRenderer.PAGE |
		      ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                     ProjectTreeCellRenderer.RES.getImage("project.tree.device.page.error.image"));
		ICONS[ProjectTreeCellRenderer.DEVICE |
		      ProjectTreeCellRenderer.ONLINE] = new ImageIcon(
		                                                      ProjectTreeCellRenderer.RES.getImage("project.tree.device.online.image"));
		ICONS[ProjectTreeCellRenderer.DEVICE |
		      ProjectTreeCellRenderer.ONLINE | ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                                                      ProjectTreeCellRenderer.RES.getImage("project.tree.device.online.error.image"));
		ICONS[ProjectTreeCellRenderer.DEVICE |
		      ProjectTreeCellRenderer.ONLINE |
		      ProjectTreeCellRenderer.PAGE] = new ImageIcon(
		                                                    ProjectTreeCellRenderer.RES.getImage("project.tree.device.online.page.image"));
		ICONS[ProjectTreeCellRenderer.DEVICE |
		      ProjectTreeCellRenderer.ONLINE |
		      ProjectTreeCellRenderer.PAGE | ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                                                    ProjectTreeCellRenderer.RES.getImage("project.tree.device.online.page.error.image"));
		ICONS[ProjectTreeCellRenderer.CONDITION] = new ImageIcon(
		                                                         ProjectTreeCellRenderer.RES.getImage("project.tree.condition.image"));
		// DEVICEPAGE is also the type used for every node that matches no other branch when
		// rendering, including page nodes without visible children.
		ICONS[ProjectTreeCellRenderer.DEVICEPAGE] = new ImageIcon(
		                                                    ProjectTreeCellRenderer.RES.getImage("project.tree.page.image"));
		ICONS[ProjectTreeCellRenderer.DEVICEPAGE |
		      ProjectTreeCellRenderer.ERROR] = new ImageIcon(
		                                                     ProjectTreeCellRenderer.RES.getImage("project.tree.page.error.image"));
		ICONS[ProjectTreeCellRenderer.HUB] = new ImageIcon(
		                                                   ProjectTreeCellRenderer.RES.getImage("project.tree.hub"));
	}

	/**
	 * The normal row font is the look-and-feel tree font; ONLINE_FONT is its bold form and is used
	 * only for devices that report online.
	 */
	private static final Font OFFLINE_FONT = UIManager.getFont("Tree.font");
	private static final Font ONLINE_FONT = ProjectTreeCellRenderer.OFFLINE_FONT.deriveFont(Font.BOLD);

	/**
	 * A single label is shared by all renderer instances and all rows. Each call must set every
	 * property it depends on again, or values from the previously painted row would carry over.
	 */
	private static final JLabel RENDERER = new JLabel();
	private static final Border FOCUS_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");
	private static Border NO_FOCUS_BORDER;
	static {
		ProjectTreeCellRenderer.RENDERER.setHorizontalAlignment(SwingConstants.LEFT);

		// The unfocused border is an empty border with the same insets as the focus border, so a
		// row's text does not shift when focus moves on or off it.
		if (ProjectTreeCellRenderer.FOCUS_BORDER != null) {
			final Insets l_insets = ProjectTreeCellRenderer.FOCUS_BORDER.getBorderInsets(ProjectTreeCellRenderer.RENDERER);
			ProjectTreeCellRenderer.NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(l_insets.top,
			                                                                          l_insets.left,
			                                                                          l_insets.bottom,
			                                                                          l_insets.right);
		} else {
			ProjectTreeCellRenderer.NO_FOCUS_BORDER = null;
		}
	}

	/**
	 * Consistency check for a node; currently every node is treated as consistent.
	 */
	private boolean isConsistent(final AbstractTreeNode node)
	{
		return true;
	}

	/**
	 * Filtered model whose child count decides whether a page node is drawn as a folder.
	 */
	private final TreeModelFilter m_model;

	private static final TreeNodeLocalizer TNL = new TreeNodeLocalizer();

	public ProjectTreeCellRenderer(final TreeModelFilter model)
	{
		super();
		m_model = model;
	}

	/**
	 * Builds the row in a fixed order: caption and plain font, icon index from node type and
	 * state, selection colors, the build-compatibility background for devices, then the focus
	 * border. Values that are not an AbstractTreeNode get only their String.valueOf text, the
	 * plain font, a transparent background and the tree's foreground color.
	 */
	public Component getTreeCellRendererComponent(final JTree tree,
	                                              final Object value, final boolean selected,
	                                              final boolean expanded, final boolean leaf,
	                                              final int row, final boolean hasFocus)
	{
		// Cleared on every call because the shared label otherwise keeps tooltip text between
		// rows.
		ProjectTreeCellRenderer.RENDERER.setToolTipText(null);
		if (value instanceof AbstractTreeNode) {
			AbstractTreeNode l_node = (AbstractTreeNode) value;

			/*
			 * get the caption of the node first.
			 */

			ProjectTreeCellRenderer.RENDERER.setText(ProjectTreeCellRenderer.TNL.getNodeName(l_node));

			// Reset to the plain font first; only the online-device branch switches it to bold.
			ProjectTreeCellRenderer.RENDERER.setFont(ProjectTreeCellRenderer.OFFLINE_FONT);

			int l_iIcon;

			if (l_node instanceof ProjectNode) {
				l_iIcon = ProjectTreeCellRenderer.PROJECT;
			} else if (l_node instanceof DeviceNode) {
				l_iIcon = ProjectTreeCellRenderer.DEVICE;
				// getDevice is dereferenced without a null check, so every DeviceNode rendered
				// here must carry a device.
				final IDeviceObject l_device = ((DeviceNode) l_node).getDevice();
				if (l_device.isOnline()) {
					l_iIcon |= ProjectTreeCellRenderer.ONLINE;
					ProjectTreeCellRenderer.RENDERER.setFont(ProjectTreeCellRenderer.ONLINE_FONT);
				}
				if (((DeviceNode) l_node).hasDevicePage()) {
					l_iIcon |= ProjectTreeCellRenderer.PAGE;
				}
				if (!isConsistent(l_node)) {
					l_iIcon |= ProjectTreeCellRenderer.ERROR;
				}
			} else if (l_node instanceof PageNode && m_model.getChildCount(l_node) > 0) {
				// A page node counts as a folder only while the filtered model shows at least one
				// child for it; with all children filtered out it falls to the plain page icon of
				// the last branch. For example, a collapsed folder with a page is 0x02|0x08|0x10 =
				// 26.
				l_iIcon = ProjectTreeCellRenderer.FOLDER;
				if (!expanded) {
					l_iIcon |= ProjectTreeCellRenderer.CLOSED;
				}
				if (((PageNode) l_node).hasDevicePage()) {
					l_iIcon |= ProjectTreeCellRenderer.PAGE;
				}
				if (!isConsistent(l_node)) {
					l_iIcon |= ProjectTreeCellRenderer.ERROR;
				}
			} else if (l_node instanceof ConditionNode) {
				l_iIcon = ProjectTreeCellRenderer.CONDITION;
			} else if (l_node instanceof HubNode) {
				l_iIcon = ProjectTreeCellRenderer.HUB;
			} else {
				// Covers page nodes without visible children and any other AbstractTreeNode type.
				// Only the ERROR bit may be added here, because no other combination with
				// DEVICEPAGE has an image.
				l_iIcon = ProjectTreeCellRenderer.DEVICEPAGE;
				if (!isConsistent(l_node)) {
					l_iIcon |= ProjectTreeCellRenderer.ERROR;
				}
			}

			ProjectTreeCellRenderer.RENDERER.setIcon(ProjectTreeCellRenderer.ICONS[l_iIcon]);
			/*
			 * Highlight the node.
			 */
			if (selected) {
				// Selected rows are painted opaque with the look-and-feel selection colors.
				// Unselected rows become transparent, so the tree background shows and the label's
				// leftover background color has no effect.
				ProjectTreeCellRenderer.RENDERER.setOpaque(true);
				ProjectTreeCellRenderer.RENDERER.setBackground(UIManager.getColor("Tree.selectionBackground"));
				ProjectTreeCellRenderer.RENDERER.setForeground(UIManager.getColor("Tree.selectionForeground"));
			} else {
				ProjectTreeCellRenderer.RENDERER.setOpaque(false);
				ProjectTreeCellRenderer.RENDERER.setForeground(tree.getForeground());
			}

			/*
			 * Highlight the device node with a yellow background if its build generation
			 * is not compatible with the framework build version
			 */
			if (l_node instanceof DeviceNode) {
				// This runs after the selection step, so an incompatible device keeps its warning
				// background even when its row is selected.
				final IDeviceObject l_deviceObject = ((DeviceNode) l_node).getDevice();
				final BuildInfo l_buildInfo = l_deviceObject.getIdent().getBuildInfo();
				// Devices without build info are not checked and keep the normal background.
				if (l_buildInfo != null) {
            		// The framework's own build version is read from the VersionInfo build map
            		// under "BuildVersion" and cast to String.
            		if (!l_buildInfo.isGenVersionCompatible((String) VersionInfo.getBuildInfo().get("BuildVersion")))
            		{
	                    ProjectTreeCellRenderer.RENDERER.setOpaque(true);
            			ProjectTreeCellRenderer.RENDERER.setBackground( new Color(0xF0,0xC8,0x5a));
            		}
				}
			}


			/*
			 * Modify border based on focus.
			 */
			ProjectTreeCellRenderer.RENDERER.setBorder(hasFocus ? ProjectTreeCellRenderer.FOCUS_BORDER : ProjectTreeCellRenderer.NO_FOCUS_BORDER);
		} else {
			// fallback for values that are not tree nodes of the project tree
			ProjectTreeCellRenderer.RENDERER.setFont(ProjectTreeCellRenderer.OFFLINE_FONT);
			// String.valueOf turns a null value into the text "null" instead of throwing.
			ProjectTreeCellRenderer.RENDERER.setText(String.valueOf(value));
			ProjectTreeCellRenderer.RENDERER.setOpaque(false);
			ProjectTreeCellRenderer.RENDERER.setForeground(tree.getForeground());
		}

		// The same label object is returned for every row, and the next call overwrites its state.
		return ProjectTreeCellRenderer.RENDERER;
	}

}
