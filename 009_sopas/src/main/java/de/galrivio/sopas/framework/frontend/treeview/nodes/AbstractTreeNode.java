package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.treeview.policy.ITreePolicy;
import de.galrivio.sopas.framework.frontend.treeview.policy.ITreePolicyFactory;

import java.awt.Frame;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Abstract base class for all nodes in the tree.
 */
public abstract class AbstractTreeNode extends DefaultMutableTreeNode implements IContext
{
   /** The caption of this node. Is shown directly in the tree. */
   private final String m_captionKey;

   /** The policy which can influence the tree behaviour */
   private ITreePolicy m_policy;

   /** Our context */
   private IContext m_context;

   /** Node Id */
   private String m_id;


   /**
    * Create a new AbstractTreeNode
    *
    * @param caption The caption of this node
    */
   public AbstractTreeNode(String caption)
   {
      m_captionKey = caption;
   }


   /**
    * Initialize this tree node
    */
   public void initialize(IContext parentContext, ITreePolicyFactory policyFactory)
   {
      // m_context works as the initialized flag, so a second call does nothing until terminate. A
      // null parentContext leaves the node counted as not initialized.
      if (m_context == null)
      {
         m_context = parentContext;

         // Get the policy (if we have the policy factory)
         if ((m_policy == null) && (policyFactory != null))
         {
            m_policy = policyFactory.createPolicy(this);
            // The factory may return null; the node then has no policy.
            if (m_policy != null)
            {
               m_policy.initialize(this);
            }
         }

         // Initialize sub nodes
         Enumeration<?> l_enumeration = children();
         while (l_enumeration.hasMoreElements())
         {
            // Initialization runs top down: the parent's context and policy are set before any
            // child starts.
            MutableTreeNode l_node = (MutableTreeNode) l_enumeration.nextElement();
            // Children that are not AbstractTreeNode are skipped; they get no context and no
            // policy.
            if (l_node instanceof AbstractTreeNode)
            {
               AbstractTreeNode l_atn = (AbstractTreeNode) l_node;
               l_atn.initialize(this, policyFactory);
            }
         }
      }
   }


   /**
    * Terminate this tree node
    */
   public void terminate()
   {
      // On a node that is not initialized, terminate does nothing and does not descend, so its
      // children are not terminated through it.
      if (m_context != null)
      {
         // Reset context reference
         m_context = null;

         // Dispose the policy
         if (m_policy != null)
         {
            m_policy.terminate();
            m_policy = null;
         }

         // Terminate sub nodes
         Enumeration<?> l_enumeration = children();
         while (l_enumeration.hasMoreElements())
         {
            MutableTreeNode l_node = (MutableTreeNode) l_enumeration.nextElement();
            if (l_node instanceof AbstractTreeNode)
            {
               AbstractTreeNode l_atn = (AbstractTreeNode) l_node;
               l_atn.terminate();
            }
         }
      }
   }


   /**
    * Set the assigned Id of a node.
    *
    * @param id The id of this node
    */
   void setId(String id)
   {
      // Package-private, so only code in this package, such as the node factory, assigns ids.
      m_id = id;
   }


   /**
    * Returns the assigned Id of a node.<br>
    * By default the id is null. It must explicitly be assigned during creation.
    *
    * @return The assigned id or null if no id is defined.
    */
   public String getId()
   {
      return m_id;
   }


   public String getCaptionKey()
   {
      return m_captionKey;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public String toString()
   {
      // Returns the caption key as it is, and JTree's default renderer displays this text.
      return m_captionKey;
   }


   /**
    * Get the root window from the context
    *
    * @return The root window
    */
   @Override
   public Frame getRootWindow()
   {
      // Null before initialize and after terminate.
      if (m_context != null)
      {
         return m_context.getRootWindow();
      }
      return null;
   }

}
