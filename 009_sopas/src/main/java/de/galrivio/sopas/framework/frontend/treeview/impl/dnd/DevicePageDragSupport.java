/*
 * Lets the user drag a device page out of a tree. Both the allowed source actions and the
 * transferable come from the tree's first selected node. Only a node that is an IDevicePageContext
 * with a non-null page ident can be dragged, and then only as a copy carrying a
 * DevicePageTransferable. Components other than JTree, and all other selections, yield no action
 * and a null transferable.
 */
package de.galrivio.sopas.framework.frontend.treeview.impl.dnd;

import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.dnd.DevicePageTransferable;
import de.galrivio.sopas.framework.frontend.dnd.compound.TransferSupportAdapter;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class DevicePageDragSupport extends TransferSupportAdapter
{
   @Override
   public int getSourceActions(JComponent c)
   {
      // With no action Swing does not start a drag for this node.
      int l_result = DnDConstants.ACTION_NONE;

      if (c instanceof JTree)
      {
         IDevicePageContext l_pageContext = getSelectedDevicePageContext((JTree) c);
         if (l_pageContext != null)
         {
            // Only device pages with a page ident can be dragged
            if (l_pageContext.getDevicePageIdent() != null)
            {
               l_result = DnDConstants.ACTION_COPY;
            }
         }
      }

      return l_result;
   }


   @Override
   public Transferable createTransferable(JComponent c)
   {
      Transferable l_result = null;

      if (c instanceof JTree)
      {
         IDevicePageContext l_pageContext = getSelectedDevicePageContext((JTree) c);
         if (l_pageContext != null)
         {
            // Same test as getSourceActions, so a transferable is built only for nodes that were
            // offered for dragging.
            if (l_pageContext.getDevicePageIdent() != null)
            {
               l_result = new DevicePageTransferable(l_pageContext);
            }
         }
      }

      return l_result;
   }


   private IDevicePageContext getSelectedDevicePageContext(JTree tree)
   {
      IDevicePageContext l_result = null;

      AbstractTreeNode l_selectedTreeNode = getSelectedTreeNode(tree);
      if (l_selectedTreeNode instanceof IDevicePageContext)
      {
         l_result = (IDevicePageContext) l_selectedTreeNode;
      }

      return l_result;
   }


   private AbstractTreeNode getSelectedTreeNode(JTree tree)
   {
      AbstractTreeNode l_result = null;

      TreePath l_treePath = tree.getSelectionPath();
      if (l_treePath != null)
      {
         // Every node in the tree must be an AbstractTreeNode, or this cast fails with a
         // ClassCastException.
         l_result = (AbstractTreeNode) l_treePath.getLastPathComponent();
      }

      return l_result;
   }
}
