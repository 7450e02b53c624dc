/*
 * Turns a project-tree node into its display caption, picking the source by node type: a project
 * label or default text, device name-and-label helpers, resource texts looked up by caption key,
 * or toString for values that are not an AbstractTreeNode.
 */
package de.galrivio.sopas.framework.frontend.treeview.render;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.HubNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ProjectNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.SubDeviceNode;

import javax.swing.tree.TreeNode;

public class TreeNodeLocalizer
{

	/**
	 * Translates the node value to text based on the node type, otherwise using the
	 * toString() method.
	 * 
	 * @param value the tree node
	 * @return the localized display text of the node
	 */
	public String getNodeName(final TreeNode value)
	{
		// toString is called before any type test, so value must not be null; its result is also
		// the caption for nodes outside the AbstractTreeNode hierarchy.
		String l_textValue = value.toString();

		if (value instanceof AbstractTreeNode) {
			final AbstractTreeNode l_node = (AbstractTreeNode) value;

			if (l_node instanceof ProjectNode) {
				final ProjectNode l_projectNode = (ProjectNode) l_node;
				String l_label = l_projectNode.getLabel();
				// A project without its own label shows the resource default root-node text.
				if (l_label == null) {
					l_label = Resources.getText("TOOL_PROJECTTREE_DEFAULT_ROOTNODE");
				}
				l_textValue = l_label;
			} else if (l_node instanceof AbstractDeviceNode) {
				final AbstractDeviceNode l_deviceNode = (AbstractDeviceNode) l_node;
				final IDeviceObject l_device = l_deviceNode.getDevice();
				if (l_deviceNode instanceof DeviceNode) {
					final String l_label = DeviceUtils.getNameAndLabel(l_device);
					l_textValue = l_label;
				} else if (l_deviceNode instanceof SubDeviceNode) {
					final String l_prefix = ((SubDeviceNode) l_deviceNode).getPrefix();
					final String l_label = DeviceUtils.getNameAndLabel(l_device, l_prefix);
					l_textValue = l_label;
				} else {
					// Other device nodes resolve their caption key through the device's resources,
					// with the key itself passed again as the last argument.
					final String l_labelKey = l_node.getCaptionKey();
					String l_label = Resources.getText(l_device, l_labelKey, l_labelKey);

					/*
					 * get the caption of the node from its device parameter if it is set
					 */
					final String l_labelVariable = l_deviceNode.getLabelVariable();
					// A non-blank String value of the named device parameter replaces the resource
					// caption. A missing parameter, a blank value or any exception while reading
					// it leaves the resource caption in place.
					if (l_labelVariable != null) {
						final IDeviceParameter l_parameter = l_device.getParameter(l_labelVariable);
						if (l_parameter != null) {
							try {
								final String l_value = (String) l_parameter.getValue();
								if ((l_value != null) && !l_value.trim().isEmpty()) {
									l_label = (String) l_parameter.getValue();
								}
							} catch (final Exception ex) {
							}
						}
					}

					l_textValue = l_label;
				}
			} else if (l_node instanceof HubNode) {
				l_textValue = Resources.getText("TOOL_PROJECTTREE_HUB_NODE");
			} else {
				// Nodes of any other type resolve their caption key without a device.
				final String l_labelKey = l_node.getCaptionKey();
				final String l_label = Resources.getText(null, l_labelKey, l_labelKey);
				l_textValue = l_label;
			}
		}

		return l_textValue;
	}

}
