package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the topology. It holds a hub or device, which may contain children of its own.
 */
public class TopologyNode {

	private IETDevice m_device;

	/**
	 * Created once and returned directly by getChildren, so callers change it in place.
	 */
	private final List<TopologyNode> m_children;

	/**
	 * Constructs a new {@link TopologyNode} without children.
	 * 
	 * @param device
	 *            the device of this node.
	 */
	public TopologyNode(IETDevice device) {
		super();
		m_device = device;
		m_children = new ArrayList<TopologyNode>();
	}

	/**
	 * @return the device.
	 */
	public IETDevice getDevice() {
		return m_device;
	}

	/**
	 * Sets the device.
	 * 
	 * @param device
	 *            the device to set
	 */
	public void setDevice(IETDevice device) {
		m_device = device;
	}

	/**
	 * @return the children.
	 */
	public List<TopologyNode> getChildren() {
		return m_children;
	}

	/**
	 * Returns, if the selected node has children.
	 * 
	 * @return true, if there are children
	 */
	public boolean hasChildren() {
		if (m_children.size() != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Prints each child's device name after depth dashes, recursing into grandchildren. The
	 * parent's own name is not printed, and a node without children prints nothing.
	 */
	public static void printChildren(TopologyNode parent, int depth) {
		if (parent.hasChildren()) {
		    for(int i = 0; i<depth; i++)
			System.out.print("- ");

		    for (TopologyNode l_child : parent.getChildren()) {
			System.out.println(l_child.getDevice().getIdent().getName());
			printChildren(l_child, depth);
		    }
		}
	}
}
