/*
 * Shows a project's devices in a Swing tree whose displayed model is a fixed filter model wrapping
 * a replaceable base model. The filter model is installed once by the constructor and cannot be
 * swapped afterwards; callers change only the base model beneath it. initialize must run before
 * use: it wires the popup menu, drag and drop, actions, core listener and selection adapters, and
 * terminate releases the same set. Label, online-state and position changes are reported as events
 * on the base model. Subclasses supply the node index operations, and a collapse listener keeps
 * the root expanded.
 */
package de.galrivio.sopas.et.swinggui.multiview.treeview;

import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeModelFilter;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeUtils;
import de.galrivio.sopas.framework.frontend.dnd.compound.TreeTransferHandler;
import de.galrivio.sopas.framework.frontend.help.HelpDriver;
import de.galrivio.sopas.framework.frontend.interfaces.IHelpProvider;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.treeview.IDeviceTreeBuilder;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.treeview.impl.ITreeUpdate;
import de.galrivio.sopas.framework.frontend.treeview.impl.automation.TreeActionsController;
import de.galrivio.sopas.framework.frontend.treeview.impl.automation.TreePopupMenuController;
import de.galrivio.sopas.framework.frontend.treeview.impl.automation.TreeSelectionListenerAdapter;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ProjectNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.SubDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.policy.DefaultTreePolicyFactory;
import de.galrivio.sopas.framework.frontend.treeview.policy.ITreePolicyFactory;
import de.galrivio.sopas.framework.frontend.treeview.render.ProjectTreeCellRenderer;
import de.galrivio.sopas.framework.frontend.treeview.visitor.FindDeviceNodeVisitor;
import de.galrivio.sopas.framework.frontend.treeview.visitor.TreeModelTraverser;
import de.galrivio.sopas.utils.Assert;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class AbstractProjectTree extends JTree implements ITreeUpdate, IHelpProvider
{
  private static final long serialVersionUID = -5326386851295991516L;
  protected final IContext m_context;
  protected final TreeModelFilter m_filterModel;
  protected  ProjectNode m_root;
  private TreePopupMenuController m_menuController;
  private TreeTransferHandler m_treeTransferHandler;
  private TreeActionsController m_treeActionsController;
  private TreeProjectListenerAdapter m_coreAdapter;
  private TreeSelectionListenerAdapter m_treeSelectionListenerAdapter;
  private IDeviceTreeBuilder m_treeBuilder;
  private ITreePolicyFactory m_policyFactory;
  private IETCore m_core;
  
  /**
   * Expands the path again right after a collapse whose last component is the root of the
   * displayed model, so the root cannot stay collapsed; expansion events need no handling.
   */
  class TreeRootExpansionPreventer implements TreeExpansionListener
  {
    // see interface
    public void treeExpanded(TreeExpansionEvent event)
    {
    }
    // see interface
    public void treeCollapsed(TreeExpansionEvent event)
    {
      TreePath l_path = event.getPath();
      if ((l_path != null) && (l_path.getLastPathComponent() == AbstractProjectTree.this.getRoot()))
      {        
        AbstractProjectTree.this.expandPath(l_path);
      }
    }
  }
  
  public AbstractProjectTree(IContext context, IDeviceTreeBuilder treeBuilder)
  {
    // JTree's constructor passes this null to setModel, which the override below accepts without
    // effect, so JTree creates no default model. The filter model is then installed through
    // super.setModel, because this class's own setModel refuses any non-null model.
    super((TreeModel)null);
    if (DialogSupport.isWindowsThemeActive())
    {
      // Without opacity the background behind the tree shows through under the Windows theme.
      setOpaque(false);
    }
    m_context = context;
    m_treeBuilder = treeBuilder;
    m_filterModel = new TreeModelFilter();
    super.setModel(m_filterModel);
    addTreeExpansionListener(new TreeRootExpansionPreventer());
  }

  /**
   * Initialization method
   * @param controller 
   * @param core 
   * @param layout 
   */
  public void initialize(ITreeController controller, IETCore core, ILayout layout)
  {
    // Must run once after construction and before terminate; the layout argument is not used. The
    // policy factory is built over the filter model, and every later node initialize call in this
    // class takes it from here.
    m_core = core;
    m_policyFactory = new DefaultTreePolicyFactory(controller, m_filterModel);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    ProjectTreeCellRenderer l_renderer = new ProjectTreeCellRenderer(m_filterModel);
    setCellRenderer(l_renderer);    
    // Renders a sample label once to read the renderer font's height. The row height becomes the
    // larger of the current value and that height, so rows are never lower than the rendered text.
    Component l_comp = l_renderer.getTreeCellRendererComponent(this, "Tg", true, true, true, 0, true);
    setRowHeight(Math.max(getRowHeight(), l_comp.getFontMetrics(l_comp.getFont()).getHeight()));
    m_menuController = new TreePopupMenuController();
    m_menuController.initialize(controller, null);
    m_treeTransferHandler = new TreeTransferHandler(createDefaultTransferSupports());
    // Drops may land either on a node or between nodes.
    m_treeTransferHandler.initialize(this, DropMode.ON_OR_INSERT);
    m_treeActionsController = new TreeActionsController();
    m_treeActionsController.initialize(controller);
    m_coreAdapter = new TreeProjectListenerAdapter();
    m_coreAdapter.initialize(core, this);
    m_treeSelectionListenerAdapter = new TreeSelectionListenerAdapter();
    m_treeSelectionListenerAdapter.initialize(controller);
    // getRoot reads the displayed filter model, so the root is selected only if the filter already
    // has one at this point.
    AbstractTreeNode l_root = getRoot();
    if (l_root != null)
    {
      TreePath l_treePath = new TreePath(TreeUtils.getTreePath(l_root));
      setSelectionPath(l_treePath);
    }
  }

  /**
   * create the transfer supports that are available by default.
   * @return list of transfer supports
   */
  protected List createDefaultTransferSupports()
  {
    // Empty here; subclasses extend this list, which initialize hands to the transfer handler.
    return new ArrayList();
  }
  
  /**
   * Termination method
   */
  public void terminate()
  {
    // Requires a prior initialize and runs only once, since every controller field is nulled after
    // it is terminated. The core, tree builder and base model are left in place.
    m_menuController.terminate();
    m_menuController = null;
    m_treeTransferHandler.terminate();
    m_treeTransferHandler = null;
    m_treeActionsController.terminate();
    m_treeActionsController = null;
    m_coreAdapter.terminate();
    m_coreAdapter = null;
    m_treeSelectionListenerAdapter.terminate();
    m_treeSelectionListenerAdapter = null;
    m_policyFactory = null;
  }
  
  /**
   * Get the core object
   * @return IETCore
   */
  public IETCore getCore()
  {
    return (m_core);
  }
  
  /**
   * Get the tree builder
   * @return {@link IDeviceTreeBuilder}
   */
  protected IDeviceTreeBuilder getTreeBuilder()
  {
    return (m_treeBuilder);
  }
  
  /**
   * Get the policy factory
   * @return {@link ITreePolicyFactory}
   */
  protected ITreePolicyFactory getPolicyFactory()
  {
    return (m_policyFactory);
  }
  
  /**
   * Get the root of the displayed model
   * @return {@link AbstractTreeNode}
   */
  protected AbstractTreeNode getRoot()
  {
    // Returns the filter model's root, or null while no model is set.
    TreeModel l_model = getModel();
    if (l_model != null)
    {
      return ((AbstractTreeNode)l_model.getRoot());
    }
    else
    {
      return (null);
    }
  }

  /**
   * Exchange current base model
   * @param newModel
   */
  protected void replaceModel(TreeModel newModel)
  {
    // Does nothing when the same model is passed again. Otherwise the new model goes in first, and
    // the old root is terminated afterwards only if it is an AbstractTreeNode. Passing null leaves
    // the filter with no base model and terminates the old root.
    TreeModel l_oldModel = getBaseModel();
    if (l_oldModel != newModel)
    {
      setBaseModel(newModel);
      if (l_oldModel != null)
      {
        TreeNode l_oldRoot = (TreeNode)l_oldModel.getRoot();
        if (l_oldRoot instanceof AbstractTreeNode)
        {
          ((AbstractTreeNode)l_oldRoot).terminate();
        }
      }
    }
  }
  /**
   * Find the device node in the tree.
   * @param device to be used
   * @return <code>DeviceNode</code>
   */
  public DeviceNode findDeviceNode(IDeviceObject device)
  {
    // Walks the base model rather than the displayed filter model. Callers must handle a null
    // result, as deviceOnlineChanged does.
    FindDeviceNodeVisitor l_visitor = new FindDeviceNodeVisitor(device);
    TreeModelTraverser.visitTreeNodes(getBaseModel(), l_visitor);
    return (l_visitor.getSearchResult());
  }
  
  /**
   * 
   * @see javax.swing.JTree#setModel(javax.swing.tree.TreeModel)
   */
  public void setModel(TreeModel newModel) {
    // Null must pass silently because JTree's constructor calls this with the initial null model.
    // Any other model is refused, so models are changed only through setBaseModel or replaceModel.
    if (newModel == null) {
      return;
    }
    throw new UnsupportedOperationException();
  }

  /**
   * represents the base model
   * @return DefaultTreeModel
   */
  public DefaultTreeModel getBaseModel()
  {
    // Any model given to setBaseModel must be a DefaultTreeModel for this cast to hold.
    return ((DefaultTreeModel)m_filterModel.getModel());
  }
  
  /**
   * Replace the base model
   * @param model  user object model
   */
  public void setBaseModel(TreeModel model)
  {
    m_filterModel.setModel(model);
  }
  
  /**
   * Update the node label.
   * @param newLabel
   */
  public void setProjectLabel(String newLabel)
  {
    // m_root is the field a subclass fills when it builds the tree. nodeChanged on the base model
    // reports the new label to listeners.
    m_root.setLabel(newLabel);
    getBaseModel().nodeChanged(m_root);
  }

  /**
   * Indicate the new on-line state AND update the label.
   * @param device to be used
   * @param online state
   */
  public void deviceOnlineChanged(IDeviceObject device, boolean online)
  {
    DeviceNode l_node = findDeviceNode(device);
    
    if (l_node != null)
    {
      // The online flag is not stored here; the change event alone makes the node's cell be
      // redrawn.
      getBaseModel().nodeChanged(l_node);
    }
  }
  
  /**
   * Update the label to the designated name.
   * @param device to be updated
   * @param instanceName
   */
  public void updateDeviceLabel(IDeviceObject device, String instanceName)
  {
    DeviceNode l_node = findDeviceNode(device);
    
    if (l_node != null)
    {
      // The device node itself is refreshed only when instanceName is the device's first name. For
      // example, with names [A, B], updating A refreshes the device node and updating B does not;
      // sub-device nodes are searched in both cases.
      if (device.getDeviceNames().indexOf(instanceName) == 0)
      {
        getBaseModel().nodeChanged(l_node);
      }
      // and always ..
      updateSubDeviceNodes(l_node, instanceName);
    }
  }

  /**
   * Update nodes with this prefix and/ or instance name
   * @param node to be updated
   * @param instanceName
   */
  private void updateSubDeviceNodes(AbstractTreeNode node, String instanceName)
  {
    // Depth-first over the whole subtree below node, including the children of sub-device nodes.
    // Every SubDeviceNode whose prefix equals instanceName gets a change event, and instanceName
    // must not be null because equals is called on it.
    int l_childCount = getBaseModel().getChildCount(node);
    for (int i = 0; i < l_childCount; i++)
    {
      AbstractTreeNode l_child = (AbstractTreeNode)getBaseModel().getChild(node, i);
      if (l_child instanceof SubDeviceNode)
      {
        SubDeviceNode l_subDeviceNode = (SubDeviceNode)l_child;
        if (instanceName.equals(l_subDeviceNode.getPrefix()))
        {
          getBaseModel().nodeChanged(l_child);
        }
      }
      updateSubDeviceNodes(l_child, instanceName);
    }
  }

  /**
   * Select the node closest to the pressed location before the event is processed.
   * @see javax.swing.JTree#processMouseEvent(java.awt.event.MouseEvent)
   */
  protected void processMouseEvent(MouseEvent e)
  {
    // Selecting on press, before JTree handles the event, means the handling that follows already
    // sees the pressed row as selected. The closest row is used, so a press below the last row
    // selects that last row, and on an empty tree the selection is cleared.
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
    {
      TreePath l_path = getClosestPathForLocation(e.getX(), e.getY());
      setSelectionPath(l_path);
    }
    super.processMouseEvent(e);
  }

  // see interface
  public String getCurrentHelpID()
  {
    return  HelpDriver.getHelpID("project.tree");
  }
  
  public abstract int getMaxNodeIndex();
  
  public abstract int getNodeIndex(AbstractTreeNode node);
  
  public abstract void setNodeIndex(AbstractTreeNode node, int newIndex);
  
  /**
   * Returns the nodes, not the paths, so they can be located again after a move. The result
   * includes root itself when it is expanded, and it is an empty array when root is collapsed,
   * because getExpandedDescendants then returns null.
   */
  public TreeNode[] rememberExpandedNodes(TreeNode root)
  {
    List l_nodes = new ArrayList();
    TreePath l_treePath = new TreePath(TreeUtils.getTreePath(root));
    Enumeration l_expandedDescendants = getExpandedDescendants(l_treePath);
    if (l_expandedDescendants != null)
    {
      while (l_expandedDescendants.hasMoreElements())
      {
        TreePath l_nodePath = (TreePath)l_expandedDescendants.nextElement();
        l_nodes.add(l_nodePath.getLastPathComponent());
      }
    }
    return ((TreeNode[])l_nodes.toArray(new TreeNode[0]));
  }
  
  public void restoreExpandedNodes(TreeNode[] nodes)
  {
    // Each path is rebuilt from the node's current parent chain, so this still works after the
    // nodes have moved.
    for (int i = 0; i < nodes.length; i++)
    {
      TreePath l_nodePath = new TreePath(TreeUtils.getTreePath(nodes[i]));
      setExpandedState(l_nodePath, true);
    }
  }
  
  /**
   * Performs a move as a remove followed by an insert on the base model. The node is terminated in
   * between and re-initialized afterwards, and its expanded descendants are captured first and
   * re-expanded last, since removal drops their expansion. newPosition counts the children left
   * after removal: with [A, B, C], moving A to 2 leaves [B, C], and inserting at 2 gives [B, C,
   * A].
   */
  protected void moveTreeNode(int newPosition, AbstractTreeNode node)
  {
    AbstractTreeNode l_parent = (AbstractTreeNode)node.getParent();
    TreeNode[] l_nodes = rememberExpandedNodes(node);
    getBaseModel().removeNodeFromParent(node);
    node.terminate();
    int l_childCount1 = l_parent.getChildCount();
    int l_childCount2 = getBaseModel().getChildCount(l_parent);
    Assert.evalAssertion(l_childCount1 == l_childCount2);
    // newPosition may equal the child count, which appends the node at the end.
    Assert.evalAssertion(l_childCount1 >= newPosition);
    getBaseModel().insertNodeInto(node, l_parent, newPosition);
    node.initialize(m_context, getPolicyFactory());
    restoreExpandedNodes(l_nodes);
    selectNode(node);
  }

  /**
   * The path comes from the node's parent chain, so the node must be attached under the displayed
   * root. Ancestors are expanded before selecting, then the row is scrolled into view.
   */
  protected void selectNode(TreeNode node)
  {
    TreeNode[] l_treePathArray = TreeUtils.getTreePath(node);
    TreePath l_treePath = new TreePath(l_treePathArray);
    makeVisible(l_treePath);
    setSelectionPath(l_treePath);
    scrollPathToVisible(l_treePath);
  }
}
