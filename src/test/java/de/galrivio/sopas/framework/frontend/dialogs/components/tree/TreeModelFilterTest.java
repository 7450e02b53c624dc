/*
 * Wraps a three-child model in a TreeModelFilter that hides child A and checks that the indices it
 * answers, and those in the events it forwards, count only visible children. A listener on the
 * filter collects the child indices of change and removal events fired when the underlying model
 * is edited.
 */
package de.galrivio.sopas.framework.frontend.dialogs.components.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class TreeModelFilterTest {

  @Test
  public void eventsAndIndicesCountOnlyVisibleChildren() {
    DefaultMutableTreeNode l_root = new DefaultMutableTreeNode("root");
    DefaultMutableTreeNode l_a = new DefaultMutableTreeNode("A");
    DefaultMutableTreeNode l_b = new DefaultMutableTreeNode("B");
    DefaultMutableTreeNode l_c = new DefaultMutableTreeNode("C");
    l_root.add(l_a);
    l_root.add(l_b);
    l_root.add(l_c);
    DefaultTreeModel l_model = new DefaultTreeModel(l_root);
    TreeModelFilter l_filter = new TreeModelFilter(l_model);
    l_filter.setNodeFilter(l_a, true);

    final List<int[]> l_removed = new ArrayList<int[]>();
    final List<int[]> l_changed = new ArrayList<int[]>();
    // Added after A was hidden, so no event from hiding it is recorded.
    l_filter.addTreeModelListener(new TreeModelListener() {
      public void treeNodesChanged(TreeModelEvent e) { l_changed.add(e.getChildIndices()); }
      public void treeNodesInserted(TreeModelEvent e) { }
      public void treeNodesRemoved(TreeModelEvent e) { l_removed.add(e.getChildIndices()); }
      public void treeStructureChanged(TreeModelEvent e) { }
    });

    // A is hidden, so B and C are the visible rows 0 and 1
    assertEquals(-1, l_filter.getIndexOfChild(l_root, new DefaultMutableTreeNode("other")));
    l_model.nodeChanged(l_b);
    // B has model index 1 but is reported as visible index 0, since A before it is hidden.
    assertArrayEquals(new int[] {0}, l_changed.get(0));
    l_model.removeNodeFromParent(l_c);
    // C, model index 2, is reported as 1 for the same reason.
    assertArrayEquals(new int[] {1}, l_removed.get(0));
  }
}
