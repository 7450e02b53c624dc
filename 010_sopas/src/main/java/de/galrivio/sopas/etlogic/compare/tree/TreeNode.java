package de.galrivio.sopas.etlogic.compare.tree;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.compare.CompareState;
import de.galrivio.sopas.etlogic.compare.CopyResult;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareTreeFilter;
import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.etlogic.compare.ITreeNodeValue;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.typesystem.definition.TypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Default implementation of the {@link ITreeNode} interface.
 *
 */
public class TreeNode implements ITreeNode, ChangeListener<String> {

    private static final Logger LOG = Logger.getLogger(TreeNode.class.getName());

    /**
     * Above this many elements a variable is read as raw bytes and never expanded; exactly 16384
     * elements is still resolved, since the check is strictly greater.
     */
    private static final int MAX_SUPPORTED_VARIABLE_SIZE = 16384;

    /**
     * Fixed id, so a raw-valued node gets at most one placeholder child.
     */
    private static final String UNRESOLVABLE_CHILD_ID = "UnresolvableChild";
    private static final String UNKNOWN_BLOCK = "Unknown Block";
    private static final String UNKNOWN_GROUP = "Unknown Group";

    private final String m_nodeId;
    private final String m_label;
    private final ITreeNode m_parent;
    private final byte m_level;
    private final ObjectProperty<CompareState> m_stateProperty = new SimpleObjectProperty<CompareState>(CompareState.SYNCHRON);

    // TreeNode is loaded ensures that the node is added with all children it "had" at the time of adding the node
    // It does not re-add children that were not there on first adding, even if they appear later on
    // If set to loaded, there is no way for the TreeNode to know that new children appeared
    // Do NOT initially set loaded to false, or else useless children that track node updates will appear in ET-Explorer etc.
    private boolean m_childrenLoaded = true;

    // Path
    private List<ITreeNode> m_childNodes = null;

    // Leave
    private List<ITreeNodeValue> m_values = null;
    private List<String> m_searchNotes;

    public TreeNode() {
        // Root node: no parent, and its id and label are the current time in milliseconds as text.
        this(null, String.valueOf(System.currentTimeMillis()));
    }

    public TreeNode(final ITreeNode parent, final String id) {
        this(parent, id, id);
    }

    public TreeNode(final ITreeNode parent, final String id, final String label) {
        this(parent, id, label, Collections.<String>emptySet());
    }

    public TreeNode(final ITreeNode parent, final String id, final String label, final Set<String> searchNotes) {
        m_parent = parent;
        m_nodeId = id.equals(label) ? label : id; // Use same string instance if same (this is basically what String.intern() does)..
        m_label = label;

        // A copy, so clearing the notes in loadChildren never touches the caller's set.
        m_searchNotes = new ArrayList<String>(searchNotes); // TODO: Maybe use HashTrieSet instead? (for memory usage)

        if (parent != null) {
            // Depth is the number of ancestors: a child of the root is 1 and its child is 2. It is
            // computed once, since the parent is final.
            byte l_level = 1;
            ITreeNode l_node = parent;
            while (l_node.hasParent()) {
                l_level++;
                l_node = l_node.getParent();
            }
            m_level = l_level;
        } else {
            m_level = 0;
        }

        // Forward state changes to the parent (important for virtual tree updates)
        m_stateProperty.addListener(new ChangeListener<CompareState>() {

            @Override
            public void changed(final ObservableValue<? extends CompareState> observable, final CompareState oldValue,
                    final CompareState newValue) {
                // The parent must be a TreeNode; the forwarded state lets each ancestor recompute
                // its own state.
                if (hasParent()) {
                    ((TreeNode) getParent()).announceStateChanged(TreeNode.this, newValue);
                }
            }
        });
    }

    private void initChildren() {
        if (m_childNodes == null) {
            m_childNodes = new ArrayList<ITreeNode>();
        }
    }

    @Override
    public String getId() {
        return m_nodeId;
    }

    @Override
    public String getLabel() {
        return m_label;
    }

    @Override
    public String getFullLabel() {
        return createFullLabel();
    }

    /**
     * Dotted path of labels, leaving out the level-0 root. Root > "Block" > "Group" > "Var" gives
     * "Block.Group.Var".
     */
    private String createFullLabel() {
        final StringBuilder l_fullName = new StringBuilder(getLabel());

        ITreeNode l_parent = getParent();
        while (l_parent != null && l_parent.getLevel() > 0) {
            l_fullName.insert(0, new StringBuilder(String.valueOf(l_parent.getLabel())).append(".").toString());
            l_parent = l_parent.getParent();
        }

        return l_fullName.toString();
    }

    @Override
    public ITreeNode getParent() {
        return m_parent;
    }

    @Override
    public boolean hasParent() {
        if (m_parent != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getLevel() {
        return m_level;
    }

    protected List<String> getSearchNotes() {
        return m_searchNotes;
    }

    @Override
    public Collection<ITreeNode> getChildrenUnmodifiable() {
        return m_childNodes == null ? Collections.<ITreeNode>emptyList() : Collections.unmodifiableCollection(m_childNodes);
    }

    @Override
    public boolean isLeaf() {
        // Check for empty is necessary -> Empty list applies to variable, but sub-variables (such as children of an array) do not have children
        if (m_childrenLoaded && (m_childNodes == null || m_childNodes.isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isLoaded() {
        return m_childrenLoaded;
    }

    protected void setChildren(final List<ITreeNode> children) {
        m_childNodes = children;
    }

    @Override
    public void addVariable(final Long deviceId, final ICoreDevice device, final String blockName, final String groupName, final String variableName, final Set<String> searchNotes) {
        // Null or empty block and group names become placeholders, so no path segment is ever
        // empty.
        addVariable(deviceId, device, new ArrayList(Arrays.asList(
                blockName == null || blockName.isEmpty() ? UNKNOWN_BLOCK : blockName,
                groupName == null || groupName.isEmpty() ? UNKNOWN_GROUP : groupName)), variableName, searchNotes);
    }

    public void addVariable(final Long deviceId, final ICoreDevice device, final String variableName, final String... path) {
        addVariable(deviceId, device, Arrays.asList(path), variableName, new HashSet<String>());
    }

    public void addVariable(final Long deviceId, final ICoreDevice device, final List<String> path, final String variableName, final Set<String> searchNotes) {
        final ICoreVariable l_variable = (ICoreVariable) device.getVariable(variableName);

        // Create variable node only if user has the required rights to read the variable
        if (l_variable != null && device.getAuthenticator().getCurrentUserLevel().compareTo(l_variable.getVisibilityUserLevel()) >= 0) {
            try {
                IDANode l_readResult = null;
                byte[] l_rawReadResult = null;

                // The read happens before any node is created, so a failing read leaves the tree
                // unchanged.
                if (isTooBigToResolve(l_variable)) {
                    l_rawReadResult = l_variable.readAsBytes();
                } else {
                    l_readResult = l_variable.read();
                }

                final TreeNode l_node = addChild(path);
                TreeNode l_variableNode = null;

                if (l_node.hasChild(variableName)) {
                    final TreeNode l_child = l_node.getChild(variableName);
                    if (l_child.hasValues()) {
                        for (final ITreeNodeValue l_value : l_child.getValues()) {
                            // A same-named node holding a value of another type (for example raw
                            // against resolved) gets a suffixed sibling holding the same type, or one
                            // at the first free index,
                            // "Var0", "Var1" and so on, while the label stays the plain name.
                            if (!TypeUtil.equalsIgnoreValueAndAttributes(l_value.getCoreVariable().getType(), l_variable.getType())) {
                                // Create child with new name if the variable exists with different type for this device
                                // This occures with the creation of Raw-Nodes (too big arrays view as different type)
                                int i = 0;
                                String l_childId = new StringBuilder(String.valueOf(variableName)).append(i).toString();
                                while (l_node.hasChild(l_childId) && !holdsType(l_node.getChild(l_childId), l_variable)) {
                                    i++;
                                    l_childId = new StringBuilder(String.valueOf(variableName)).append(i).toString();
                                }
                                l_variableNode = l_node.addChild(l_childId, searchNotes, variableName, l_node);
                            }
                        }
                    }
                }

                if (l_variableNode == null) {
                    // Otherwise the same-named node is reused, so values from several devices
                    // gather on one node.
                    l_variableNode = l_node.addChild(variableName, searchNotes, variableName, l_node);
                }

                // Exactly one of the two read results is set, depending on the size check above.
                if (l_readResult != null) {
                    l_variableNode.createValue(deviceId, device, l_variable, l_readResult);
                } else {
                    l_variableNode.createValue(deviceId, device, l_variable, l_rawReadResult);
                }
            } catch (final DAException e) {
                LOG.log(Level.INFO,
                        new StringBuilder("Unable to read variable ").append(variableName).append(": ").append(e.getMessage())
                                .toString());
            }
        }
    }

    private boolean holdsType(final TreeNode node, final ICoreVariable variable) {
        return node.hasValues() && node.getValues().stream()
                .anyMatch(value -> TypeUtil.equalsIgnoreValueAndAttributes(value.getCoreVariable().getType(), variable.getType()));
    }

    private boolean isTooBigToResolve(final ICoreVariable variable) {
        if (TypeUtil.getElementsCount(variable.getType()) > MAX_SUPPORTED_VARIABLE_SIZE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TreeNode addChild(final List<String> path) {
        // An empty or null path returns this node. ["Block","Group"] creates or reuses Block under
        // this node, then Group under Block, and returns Group.
        if (path == null || path.isEmpty()) {
            return this;
        } else {
            final String l_nodeName = path.get(0);
            // Intermediate path nodes get no search notes.
            return addChild(l_nodeName, new HashSet<String>(), l_nodeName, this).addChild(path.subList(1, path.size()));
        }
    }

    private TreeNode addChild(final String id, final Set<String> searchNotes, final String label, final ITreeNode parent) {
        // An existing child is returned as is; the label and search notes of this call are
        // ignored.
        if (hasChild(id)) {
            return getChild(id);
        } else {
            initChildren();
            final TreeNode l_child = new TreeNode(parent, id, label, searchNotes);
            m_childNodes.add(l_child);
            return l_child;
        }
    }

    private void addUnresolvableChild() {
        if (!hasChild(UNRESOLVABLE_CHILD_ID)) {
            initChildren();
            final UnresolvableTreeNode l_child = new UnresolvableTreeNode(this, UNRESOLVABLE_CHILD_ID, "Too big to resolve",
                    new HashSet<String>());
            m_childNodes.add(l_child);
        }
    }

    private boolean hasChild(final String id) {
        if (!isLeaf() && m_childNodes.stream().anyMatch(node -> node.getId().equals(id))) {
            return true;
        }
        return false;
    }

    private TreeNode getChild(final String id) {
        // Returns null when absent; callers check hasChild first.
        return (TreeNode) m_childNodes.stream().filter(child -> child.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Methode to invoke only when a value property of a {@link ITreeNodeValue} changed.
     */
    @Override
    public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
        // Update the states of the current node -> Is used to update the treeview
        refreshCompareState();
    }

    /**
     * Replaces any earlier value of the same device. No listener is added, because a raw value
     * never changes its property.
     */
    private void createValue(final Long deviceId, final ICoreDevice coreDevice, final ICoreVariable variable, final byte[] value) {
        if (m_values == null) {
            m_values = new ArrayList<ITreeNodeValue>();
        } else {
            final ITreeNodeValue l_oldValue = getValue(deviceId);
            if (l_oldValue != null) {
                LOG.log(Level.INFO, String.format("Removing old value for node %s and device %d!", getId(), deviceId));
                // Stop listening for value changes on the old value (not needed anymore + don't push update for it)
                l_oldValue.nodeValueProperty().removeListener(this);

                m_values.remove(l_oldValue);
            }

        }

        final ITreeNodeValue l_newValue = new RawTreeNodeValue(deviceId, coreDevice, variable, value);
        m_values.add(l_newValue);

        refreshCompareState();

        // Marked as not loaded so that loadChildren adds the "Too big to resolve" child.
        m_childrenLoaded = false;
    }

    private void createValue(final Long deviceId, final ICoreDevice coreDevice, final ICoreVariable variable, final IDANode node) {
        if (m_values == null) {
            m_values = new ArrayList<ITreeNodeValue>();
        } else {
            final ITreeNodeValue l_oldValue = getValue(deviceId);
            if (l_oldValue != null) {
                LOG.log(Level.INFO, String.format("Removing old value for node %s and device %d!", getId(), deviceId));
                // Stop listening for value changes on the old value (not needed anymore + don't push update for it)
                l_oldValue.nodeValueProperty().removeListener(this);

                m_values.remove(l_oldValue);
            }

        }

        final ITreeNodeValue l_newValue = new TreeNodeValue(deviceId, coreDevice, variable, node);
        // Changes to the value text recompute this node's state through changed().
        l_newValue.nodeValueProperty().addListener(this);
        m_values.add(l_newValue);

        refreshCompareState();

        // Only load child values (i.e. struct- and array-elements), if this node is a struct or an array
        if (node.isArray() || node.isStruct()) {

            // If the node was in two different states -> since now we see that it has children -> asynchron is not correct
            // Then we need to check "simple" values and "children ignoring the number of elements in it's children", just like simple values
            if (getState().equals(CompareState.ASYNCHRON)) {
                boolean l_isReallyAsynchron = false;

                for (final ITreeNodeValue l_value : m_values) {
                    // Only use the other values, not the new value (compare only the already loaded children, not the just received new)
                    if (!l_value.getDeviceId().equals(deviceId) && !equalsIgnoreArrayLength(node, l_value.getIDANode())) {
                        l_isReallyAsynchron = true;
                        break;
                    }
                }

                if (!l_isReallyAsynchron) {
                    setState(CompareState.NOT_SYNCHRONIZABLE_ANYMORE);
                }
            }

            try {
                // If it is an empty array do not make it looking like having children -> do not set m_childrenLoaded to false
                if (node.isArray()) {
                    // An empty array is not marked as unloaded, so it does not look expandable.
                    if (node.getArrayLength() == 0) {
                        return;
                    }
                }
            } catch (final DAInvalidTypeException e) {
                // IGNORE -> Will never happen because the isArray test already succeeded
            }

            // The elements are turned into child nodes later by loadChildren.
            m_childrenLoaded = false;
        }
    }

    /**
     * Compares arrays and structs element by element over the common prefix only. [1,2,3] against
     * [1,2] is equal, while [1,5] against [1,2,3] is not. Mixed kinds and plain values fall
     * through to equals.
     */
    public boolean equalsIgnoreArrayLength(final IDANode node1, final IDANode node2) {
        try {
            if (node1.isArray() && node2.isArray()) {
                // Arrays can have different length, test the elements that both have -> Length difference is detected by isSyncronous as asynchron
                for (int i = 0; i < Math.min(node1.getArrayLength(), node2.getArrayLength()); i++) {
                    if (!equalsIgnoreArrayLength(node1.getChildren().get(i), node2.getChildren().get(i))) {
                        return false; // Just need to find one difference
                    }
                }

                return true;
            }

            // IDANode.equals() also takes type names such as "Daten, "Word" etc, so comparing the two types names does not work
            // -> compare recursively all elements and value nodes instead
            if (node1.isStruct() && node2.isStruct()) {
                // Structs can have different number of elements. Test the elements both have. The isSynchron test will detect the difference
                for (int i = 0; i < Math.min(node1.getChildren().size(), node2.getChildren().size()); i++) {
                    if (!equalsIgnoreArrayLength(node1.getChildren().get(i), node2.getChildren().get(i))) {
                        return false; // Just need to find one difference
                    }
                }

                return true;
            }
        } catch (final DAInvalidTypeException e) {
            // IGNORE -> Should not occure because checks are performed that have been performed before
        }

        // No difference found -> Nodes are synchronous -> Compare all fields
        return node1.equals(node2);
    }

    // Does not refresh the values
    private void refreshCompareState() {
        setState(determineCompareState());
    }

    public CompareState determineCompareState() {
        // Needs at least one value present, since m_values is read without a null check.
        final int l_size = m_values.size();
        if (l_size <= 1) {
            return CompareState.STANDALONE;
        } else {

            final Set<ITreeNodeValue> l_values = new HashSet<ITreeNodeValue>(l_size);

            for (final ITreeNodeValue l_value : m_values) {
                // The first value seeds the set. Any later value that adds successfully differs
                // from all earlier ones and means ASYNCHRON; duplicates are not added, so
                // identical values end up SYNCHRON.
                if (l_values.isEmpty()) {
                    l_values.add(l_value);
                } else if (l_values.add(l_value)) {
                    return CompareState.ASYNCHRON;
                }
            }

            return CompareState.SYNCHRON;
        }
    }

    @Override
    public ITreeNodeValue getValue(final Long deviceId) {
        if (!hasValues()) {
            return null;
        } else {
            return m_values.stream().filter(value -> value.getDeviceId().equals(deviceId)).findFirst().orElse(null);
        }
    }

    public List<ITreeNodeValue> getValues() {
        return m_values;
    }

    @Override
    public boolean hasValues() {
        if (m_values != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasValue(final Long deviceId) {
        if (hasValues()) {
            return m_values.stream().anyMatch(value -> value.getDeviceId().equals(deviceId));
        }
        return false;
    }

    @Override
    public synchronized void loadAllChildren() {
        // Maximum depth expands the whole subtree.
        loadChildren(Integer.MAX_VALUE);
    }

    @Override
    public synchronized void loadChildren() {
        // A node at level 2 passes depth 3: it loads its own children, but those, at level 3,
        // stop.
        loadChildren(getLevel() + 1);
    }

    @Override
    public synchronized void loadChildren(final int depth) {
        // Does nothing once loaded or when this level reaches the depth limit.
        if (!isLoaded() && m_level < depth) {
            initChildren();

            for (final ITreeNodeValue l_value : m_values) {
                if (l_value instanceof RawTreeNodeValue) {
                    // One placeholder child no matter how many devices hold raw values.
                    addUnresolvableChild();
                } else {
                    try {
                        final IDANode l_node = l_value.getIDANode();

                        if (l_node.isArray() || l_node.isStruct()) {
                            for (final IDANode l_child : l_node.getChildren()) {
                                // IMPORTANT: Use special addChild method, to keep the values
                                // The values have been loaded already, so don't loose them
                                addChild(Arrays.asList(l_child.getName())).createValue(l_value.getDeviceId(), l_value.getCoreDevice(),
                                        l_value.getCoreVariable(), l_child);
                            }
                        }
                    } catch (final DAInvalidTypeException e) {
                        LOG.log(Level.WARNING, String.format("Unable to load child for node %s: Invalid type (%s)!", getLabel(), e.getMessage()));
                    }
                }
            }

            // Recursion is bounded by the same depth.
            for (final ITreeNode l_node : getChildrenUnmodifiable()) {
                l_node.loadChildren(depth);
            }

            m_childrenLoaded = true;
            // After loading, search notes are dropped, so the name filter matches only labels from
            // then on.
            m_searchNotes.clear();
            m_searchNotes = null;
        }
    }

    @Override
    public ReadOnlyObjectProperty<CompareState> stateProperty() {
        return m_stateProperty;
    }

    @Override
    public CompareState getState() {
        return m_stateProperty.get();
    }

    protected void setState(final CompareState state) {
        m_stateProperty.set(state);
    }

    // @TODO: Refactor -> Is the given state necessary or is it already set getState()?
    public void announceStateChanged(final ITreeNode origin, final CompareState state) {
        // Same state as now: nothing to recompute or forward.
        if (getState().equals(state)) {
            return; // Current state did not yet change
        } else if (!state.hasHigherPriority(getState())) {
            // The incoming state does not outrank the current one, so every child is checked
            // again, because the child that set the current state may have changed. A value node
            // with a STANDALONE child becomes NOT_SYNCHRONIZABLE_ANYMORE.
            CompareState l_newState = state; // Default, could still be topped by child (asynchroness overwrites synchroness of parent
            final boolean l_isValueNode = hasValues();

            for (final ITreeNode l_child : getChildrenUnmodifiable()) {
                final CompareState l_childState = l_child.getState();

                if (l_childState.hasHigherPriority(l_newState)) {
                    l_newState = l_childState;
                } else if (l_isValueNode && l_childState.equals(CompareState.STANDALONE)) {
                    l_newState = CompareState.NOT_SYNCHRONIZABLE_ANYMORE;
                }

                // Can break the loop if the highes prio was found
                if (l_newState.hasHighestPriority()) {
                    break;
                }

            }

            // The property fires only on a real change, which forwards the state to the parent in
            // turn.
            setState(l_newState);
        } else { // Priority of new state was higher than current state of this node ->  no need to check other nodes
            // A higher-priority state wins without looking at the other children.
            setState(state);
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.etlogic.compare.ITreeNode#copyValue(java.lang.Long,
     * java.lang.Long)
     */
    @Override
    public Map<ITreeNode, CopyResult> copyValue(final Long source, final Long target) {
        // Only copy if state is right
        if (getState() == CompareState.ASYNCHRON) {
            // Only ASYNCHRON nodes copy. Any other state returns an empty, unmodifiable map and
            // the children are not visited.
            final Map<ITreeNode, CopyResult> l_result = new HashMap<ITreeNode, CopyResult>();
            performCopy(source, target, l_result);
            return l_result;
        } else {
            return Collections.<ITreeNode, CopyResult>emptyMap();
        }
    }

    private void performCopy(final Long source, final Long target, final Map<ITreeNode, CopyResult> result) {
        // A node with values copies itself and does not descend into its children.
        if (hasValues()) { // Leave with values
            final ITreeNodeValue l_sourceValue = getValue(source);
            final ITreeNodeValue l_targetValue = getValue(target);

            if (l_sourceValue != null && l_targetValue != null) {
                // Raw values are never copied, even if the target is writable.
                if (l_sourceValue.isRaw() || l_targetValue.isRaw()) {
                    result.put(this, CopyResult.valueTooBig());
                } else if (l_targetValue.isWritable()) {
                    try {
                        // The old text is taken before the copy so the result can report both
                        // values.
                        final String l_oldValue = l_targetValue.getNodeValue();

                        DAUtils.deepCopy(l_sourceValue.getIDANode(), l_targetValue.getIDANode());

                        // Refresh state and value of nodes of the source or target device
                        refreshValues(target);
                        refreshCompareState();

                        result.put(this, CopyResult.success(l_oldValue, l_targetValue.getNodeValue()));
                    } catch (final Exception e) {
                        // Every exception is caught, so one failing node records its own result
                        // and copying goes on for its siblings.
                        LOG.log(Level.SEVERE, new StringBuilder("Unable to perform copy for node ").append(getFullLabel()).append("!").toString());

                        if (e instanceof DAInvalidTypeException) {
                            result.put(this, CopyResult.invalidType(e));
                        } else if (e instanceof DAInvalidValueException) {
                            result.put(this, CopyResult.invalidValue(e));
                        } else {
                            result.put(this, CopyResult.error(e));
                        }
                    }
                } else {
                    result.put(this, CopyResult.notWritable());
                }

            } else {
                // If source or target is missing
                result.put(this, CopyResult.noValue());
            }
        } else {
            m_childNodes.forEach(child -> ((TreeNode) child).performCopy(source, target, result));
        }
    }

    private void refreshValues(final Long deviceId) {
        final ITreeNodeValue l_value = getValue(deviceId);

        if (l_value != null) {
            // Only go deeper if not a leaf node and children are already loaded (otherwise we can just refresh the value of this node)
            if (!isLeaf() && isLoaded()) {
                m_childNodes.forEach(child -> ((TreeNode) child).refreshValues(deviceId));
            } else {
                l_value.refresh();
            }
        }

    }

    @Override
    public List<ITreeNode> findRootValueNodes() {
        final List<ITreeNode> l_values = new LinkedList<ITreeNode>();
        if (!hasValues()) {
            for (final ITreeNode l_node : getChildrenUnmodifiable()) {
                l_values.addAll(l_node.findRootValueNodes());
            }
        } else {
            // Find the highest node in the hierarchy that still has values
            // -> The search note is applied to the TreeNode that will get the value, so it is saved in many elements in the tree
            // -> If all of those elements would be shown in the tree (all elements with a search note and maybe the isSynchron-state of the tree), the tree gets large and the changes for each element are hard to understand
            // -> Therefore, the top-most element in the current line of search-hits is flaged with the isSynchron-state and the search note and hidden
            // -> IGNORE if isLeaf changes from false to true here, because only those treenodes will have values with the same search-notes or isSynchron-state
            ITreeNode l_node = this;
            // Climbs while the parent still has values, so the top-most value node of a struct or
            // array branch is returned once in place of each element.
            while (l_node.hasParent() && l_node.getParent().hasValues()) {
                l_node = l_node.getParent();
            }
            l_values.add(l_node);
        }
        return l_values;
    }

    @Override
    public boolean accept(final IDeviceCompareTreeFilter filter) {
        // Hides STANDALONE nodes when singles are hidden; in async-only mode only ASYNCHRON nodes
        // pass.
        if ((filter.hideSingles() && getState().equals(CompareState.STANDALONE)) ||
                filter.showAsyncNodesOnly() && !getState().equals(CompareState.ASYNCHRON)) {
            // Reject the node because of compare-state union only mode
            return false;
        }

        // Reject nodes that do not match the given name filter
        if (filter.hasNameFilter()) {
            if (filter.isNameFilterCaseSensitive()) {
                // Matches search notes and the label first, then the full dotted label, so a hit
                // on an ancestor's label also matches.
                if ((m_searchNotes != null && m_searchNotes.stream().anyMatch(note -> note.contains(filter.getNameFilter()))) ||
                        getLabel().contains(filter.getNameFilter())) {
                    return true;
                }

                return getFullLabel().contains(filter.getNameFilter());
            } else {
                if ((m_searchNotes != null && m_searchNotes.stream().anyMatch(note -> note.toLowerCase().contains(filter.getLowerCaseNameFilter()))) ||
                        getLabel().toLowerCase().contains(filter.getLowerCaseNameFilter())) {
                    return true;
                }

                return getFullLabel().toLowerCase().contains(filter.getLowerCaseNameFilter());
            }

        }

        return true;
    }

    @Override
    public int hashCode() {
        int l_result = 1;
        // Hash and equality use only the id and the parent, and parent equality repeats up to the
        // root, so nodes with the same id path are equal whatever their labels, values or state.
        l_result = 31 * l_result + (m_nodeId == null ? 0 : m_nodeId.hashCode());
        l_result = 31 * l_result + (m_parent == null ? 0 : m_parent.hashCode());
        return l_result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof TreeNode)) {
            return false;
        } else {
            final TreeNode l_other = (TreeNode) obj;
            if (m_nodeId == null) {
                if (l_other.m_nodeId != null) {
                    return false;
                }
            } else if (!m_nodeId.equals(l_other.m_nodeId)) {
                return false;
            }
            if (m_parent == null) {
                if (l_other.m_parent != null) {
                    return false;
                }
            } else if (!m_parent.equals(l_other.m_parent)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("[Level: ").append(getLevel()).append(", Label: ").append(getFullLabel()).append(", Leaf: ")
                .append(isLeaf()).append("]").toString();
    }
}
