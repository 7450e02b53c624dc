package de.galrivio.sopas.framework.frontend.treeview.nodes;

/**
 * Root node of the project tree. Its children are the device nodes; it shows the project label.
 */
public class ProjectNode extends AbstractTreeNode
{
   private static final long serialVersionUID = 1L;

   /** The project label, null until the tree sets it */
   private String m_label;


   public ProjectNode()
   {
      super("TOOL_PROJECTTREE_DEFAULT_ROOTNODE");
   }


   public String getLabel()
   {
      return m_label;
   }


   public void setLabel(String label)
   {
      m_label = label;
   }
}
