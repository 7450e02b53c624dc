package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * The interface to represent an lazy loaded node of a tree.
 */
public interface ITreeNode {

    /**
     * The separator between labels in path-like text, e.g. labels node0, node1 and node2 join to
     * node0.node1.node2 as in getFullLabel. Implementations read this constant from the interface,
     * so changing it changes every joined label.
     */
    String TREENODE_PATH_SEPARATOR = ".";

    /**
     * Return the ID of this node
     *
     * @return ID
     */
    String getId();

    /**
     * Return the local label of this node (without any parents).
     *
     * @return the label
     */
    String getLabel();

    /**
     * Return the full label of this node (including all parents). example: {@code node0.node1.node2}.
     *
     * @return the label
     */
    String getFullLabel();

    /**
     * Return the parent of this node.
     *
     * @return parent node
     */
    ITreeNode getParent();

    /**
     * Return true, if this node has at least one parent (is not RootNode).
     *
     * @return true if it has a parent
     */
    boolean hasParent();

    /**
     * Return the level of this node. Root (direct children of root node) has level 0.
     *
     * @return level
     */
    int getLevel();

    /**
     * Return the children of this node. The children are lazy loaded by a task execution. The order is alphabetical by label.
     *
     * @return the children
     */
    Collection<ITreeNode> getChildrenUnmodifiable();

    /**
     * Return true, if this node is a leaf.
     *
     * @return true if this node has a value
     */
    boolean isLeaf();

    /**
     * Return true, if all children are properly loaded. Return false if this node has no children.
     *
     * @return true if all children are properly loaded.
     */
    boolean isLoaded();

    /**
     * trigger the loading of all children recursively
     */
    void loadAllChildren();

    /**
     * trigger the async loading of direct children
     */
    void loadChildren();

    /**
     * trigger the async loading of child with a specific depth
     */
    void loadChildren(int depth);

    /**
     * Returns a read only {@link ReadOnlyObjectProperty} which uses {@link CompareState} to represent the state of this node.
     *
     * @return a read-only {@link ReadOnlyObjectProperty} of the state of this node
     */
    ReadOnlyObjectProperty<CompareState> stateProperty();

    /**
     * Retrieve the {@link CompareState} value out of the {@link ReadOnlyObjectProperty} for this node.
     *
     * @return the current state of this node
     */
    CompareState getState();

    /**
     * Triggers the copy value task which take the current value of source device id and set it to target device id. This has only an affect, if this node
     * has a value for both devices. If the target device can not be reached, there will be an error. If the source device and target device are the same,
     * the value will be copied to all other devices.
     *
     * @param sourceDeviceId the uuid of the source where the current value are from
     * @param targetDeviceId the uuid of the device where to copy the value
     * @return the results of all involved setter calls in a map. The key is the involved node. The value is the CopyResult.
     */
    Map<ITreeNode, CopyResult> copyValue(Long sourceDeviceId, Long targetDeviceId);

    /**
     * Add a child to this node in order to build a map like structure. This is only used for creating a tree node structure and should be only used on
     * the root node ({@code rootNode.addChild()}).
     *
     * @param keyPath the the names of the each map key (inclusive the childNodeName itself). If an element in the array is duplicated multiple times, it
     *                will be compact to one node.
     * @return the created or existing child node
     */
    ITreeNode addChild(List<String> keyPath);

    /**
     * Add a variable to this node in order to build a map like structure and load its data for calculating the state. This is only used for creating a
     * tree node structure and should be only used on
     * the root node ({@code rootNode.addVariable()}).
     *
     * @param deviceId uuid of the device
     * @param device   the device
     * @param fullPath the absolute path to the variable
     * @param label    the label of the variable (just the node label)
     * @param value    the current value of the node
     * @param groups   groups, the variable belongs to
     */
    void addVariable(Long deviceId, ICoreDevice device, String fullPath, String label, String value, Set<String> groups);

    /**
     * Return the value node of this node.
     *
     * @param deviceId the uuid of the device from what the value should be returned.
     * @return the value node or null
     */
    ITreeNodeValue getValue(Long deviceId);

    /**
     * Return true, if this node has a value. This could be the root node of a deep tree structure or a leaf node.
     *
     * @param deviceId the uuid of the device which should have a value (only this value from the device would be interessting)
     * @return true if this node has a value
     */
    boolean hasValue(Long deviceId);

    /**
     * Return true if this node has values.
     *
     * @return true if this node has value
     */
    boolean hasValues();

    /**
     * Return true, if this node is accepted by the given filter.
     *
     * @param filter the filter which describes which states are accepted
     * @return true if the filter accepts this node
     */
    boolean accept(IDeviceCompareTreeFilter filter);

    /**
     * Walks through the tree and collects all nodes which have a parent, but the parent does not have a value (root value nodes).
     *
     * @return root value nodes which contain children (subtrees)
     */
    List<ITreeNode> findRootValueNodes();
}
