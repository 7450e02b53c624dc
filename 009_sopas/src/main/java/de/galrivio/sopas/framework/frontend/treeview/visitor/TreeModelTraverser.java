package de.galrivio.sopas.framework.frontend.treeview.visitor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreeModel;

/**
 *  Helper to traverse a TreeModel
 * The TreeModel can be visited using a {@link ITreeNodeVisitor}.
 *
 */
public class TreeModelTraverser {

  private static final Logger LOG = Logger.getLogger(TreeModelTraverser.class.getName());

  /**
   * Traverse the tree.
   *
   * @param treeModel
   * @param visitor
   * @return EXIT when visit should not continue
   */
  public static int visitTreeNodes(TreeModel treeModel, ITreeNodeVisitor visitor) {
    // A null model yields EXIT without the visitor being called.
    if (treeModel!=null) {
      return visit(treeModel, treeModel.getRoot(), visitor);
    } else {
      return ITreeNodeVisitor.EXIT;
    }
  }

  /**
   * Visit a single node and its children. We use a preorder algorithm here
   *
   * @param treeModel the TreeModel
   * @param node the current node
   * @param visitor the ITreeNodeVisitor
   * @return the visitor's result for the current node, or ITreeNodeVisitor.EXIT if a child requested exit
   */
  private static int visit(TreeModel treeModel, Object node, ITreeNodeVisitor visitor) {
    int vc = ITreeNodeVisitor.CONTINUE;
    // A null node, including a null child from getChild, is skipped and reported as CONTINUE.
    if (node!=null) {
      try {
        // If the visitor throws, vc stays CONTINUE, so the error is logged and the children are
        // still visited.
        vc = visitor.visit(treeModel, node);
      } catch(Exception e) {
        LOG.log(Level.SEVERE, "Error visiting TreeNode",e);
      }
      if (vc==ITreeNodeVisitor.CONTINUE) {
        int vcc = ITreeNodeVisitor.CONTINUE;
        int childCount = treeModel.getChildCount(node);
        // Only EXIT from a child stops this loop. A child returning CUT only skips its own
        // subtree, and its siblings are still visited.
        for(int i=0; i<childCount && vcc!=ITreeNodeVisitor.EXIT;++i) {
          Object child = treeModel.getChild(node, i);
          vcc = visit(treeModel, child, visitor);
        }
        // EXIT is passed up so that each ancestor stops its loop too. CUT from a child is not
        // propagated.
        if (vcc==ITreeNodeVisitor.EXIT) {
          vc = vcc;
        }
      }
    }
    return vc;
  }

}
