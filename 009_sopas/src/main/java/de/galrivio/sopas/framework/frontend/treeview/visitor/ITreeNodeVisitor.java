package de.galrivio.sopas.framework.frontend.treeview.visitor;

import javax.swing.tree.TreeModel;

/**
 * TreeModelTraverser calls visit once per node in preorder. Any return other than CONTINUE stops
 * descent into that node's children. Only EXIT also ends the rest of the traversal.
 */
public interface ITreeNodeVisitor {

  /** Return this code to continue with the next siblings or parent */
  static final int CONTINUE = 0x00;
  /** Return this code to cut off the current node, doesnt work for the treeRoot node! */
  static final int CUT = 0x01;
  /** Return this code to totally exit visiting */
  static final int EXIT = 0x02;

  /**
   * Visit the node. Visiting will not stop even if a RuntimeException is thrown here
   *
   * @param treeModel the containing treeModel
   * @param treeNode the node
   * @return one of CUT, CONTINUE or EXIT
   */
  public int visit(TreeModel treeModel, Object treeNode);

}
