package de.galrivio.sopas.etlogic.compare.tree;

import de.galrivio.sopas.etlogic.compare.IDeviceCompareTreeFilter;
import de.galrivio.sopas.etlogic.compare.ITreeNode;

import java.util.HashSet;

/**
 * Special marker tree node that is never accepted by any tree filter
 */
public class UnresolvableTreeNode extends TreeNode {

    /**
     * Constructor
     * 
     * @param parent
     *            Parent node in the tree
     * @param id
     *            Unique id of this node
     * @param label
     *            Label of this node used by TreeView renderer
     * @param searchNotes
     *            List of notes for (string) search inside tree
     */
    public UnresolvableTreeNode(ITreeNode parent, String id, String label, HashSet<String> searchNotes) {
        super(parent, id, label, searchNotes);
    }

    /**
     * This returns false for every filter, including null, so this node never appears in a
     * filtered view.
     */
    @Override
    public boolean accept(IDeviceCompareTreeFilter treeFilter) {
        return false;
    }

}
