package de.galrivio.sopas.framework.frontend.treeview.impl.automation;

import de.galrivio.sopas.communicationserver.services.HubInfo;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.treeview.nodes.IHubNode;
import de.galrivio.sopas.utils.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Passes each tree selection to the controller as its current node context. Every node that can be
 * selected must be an IContext, or null.
 */
public final class TreeSelectionListenerAdapter implements TreeSelectionListener
{
   private static final Logger LOG = Logger.getLogger(TreeSelectionListenerAdapter.class.getName());

   private ITreeController m_controller;

   private JTree m_tree;


   /**
    * Initialize the adapter
    */
   public void initialize(ITreeController controller)
   {
      m_controller = controller;
      m_tree = m_controller.getTree();
      // The listener is added first. Then a selection that already existed, and so fires no event,
      // is applied once by hand.
      m_tree.addTreeSelectionListener(this);

      // Apply the current tree selection, if any
      TreePath l_selectionPath = m_tree.getSelectionPath();
      if (l_selectionPath != null)
      {
         treeSelectionChanged(l_selectionPath.getLastPathComponent());
      }
   }


   /**
    * Terminate the adapter
    */
   public void terminate()
   {
      // Calling terminate without initialize, or calling it twice, does nothing to the tree.
      if (m_tree != null)
      {
         m_tree.removeTreeSelectionListener(this);
         m_tree = null;
      }
      m_controller = null;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void valueChanged(TreeSelectionEvent e)
   {
      // The lead path is null when the selection is cleared, and null is then passed on as the
      // context.
      TreePath l_path = e.getNewLeadSelectionPath();
      Object l_selectedNode = null;
      if (l_path != null)
      {
         l_selectedNode = l_path.getLastPathComponent();
      }
      treeSelectionChanged(l_selectedNode);
   }


   private void treeSelectionChanged(Object selectedNode)
   {
      // If informational logging is active and the selected node is a hub node,
      // log its hub info.
      if (LOG.isLoggable(Level.INFO) && (selectedNode instanceof IHubNode))
      {
         IHubNode l_hubNode = (IHubNode) selectedNode;
         HubInfo l_hubInfo = l_hubNode.getHubInfo();
         LOG.log(Level.INFO, "Selected Treenode has HubInfo {0}.", l_hubInfo);
      }

      // Note: the following check for null is necessary to allow switching the tree
      // selection to null.
      Assert.evalAssertion(selectedNode == null || (selectedNode instanceof IContext));

      // Casting null succeeds, so a cleared selection sets a null context.
      m_controller.setCurrentNodeContext((IContext) selectedNode);
   }
}
