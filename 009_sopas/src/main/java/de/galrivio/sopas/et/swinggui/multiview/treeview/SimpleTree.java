/*
 * Builds a flat project tree: a ProjectNode root with one device subtree per device, each made by
 * the tree builder. rebuildTree replaces the whole base model, while deviceAdded, deviceRemoved
 * and devicePositionChanged edit it in place. setNodeIndex asks only the project to move a device;
 * the tree node itself moves in devicePositionChanged.
 */
package de.galrivio.sopas.et.swinggui.multiview.treeview;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.treeview.IDeviceTreeBuilder;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ProjectNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class SimpleTree extends AbstractProjectTree
{

  private static final long serialVersionUID = 1L;

  public SimpleTree(IContext context, IDeviceTreeBuilder treeBuilder)
  {
    super(context, treeBuilder);
  }

  protected List createDefaultTransferSupports()
  {
    List l_supports = new ArrayList();
    l_supports.addAll(super.createDefaultTransferSupports());
    return l_supports;
  }

  public void removeTree()
  {
    replaceModel(null);
  }

  public void rebuildTree(IDeviceObject[] devices)
  {
    // Device subtrees are attached before the model is installed, so no insert events are fired
    // for them. The root is initialized afterwards with the policy factory, which is null unless
    // initialize has run.
    m_root = new ProjectNode(); 
    TreeModel l_newModel = new DefaultTreeModel(m_root);
    for (int i = 0; i < devices.length; i++)
    {
      DeviceNode l_deviceNode = getTreeBuilder().buildDeviceTree(devices[i]);
      m_root.add(l_deviceNode);
    }
    replaceModel(l_newModel);
    m_root.initialize(m_context, getPolicyFactory());
    IProject l_project = getCore().getProject();
    if (l_project != null)
    {
      String l_projectLabel = l_project.getLabel();
      setProjectLabel(l_projectLabel);
    }
    selectNode(getRoot());
  }

  public void deviceAdded(IDeviceObject device)
  {
    AbstractTreeNode l_root = getRoot();
    DefaultTreeModel l_model = getBaseModel();
    DeviceNode l_deviceNode = getTreeBuilder().buildDeviceTree(device);
    // Adding to the node directly fires no model event. nodesWereInserted therefore reports the
    // child at the index the model now gives it.
    l_root.add(l_deviceNode);
    l_deviceNode.initialize(m_context, getPolicyFactory());
    int l_insertIndex = l_model.getIndexOfChild(l_root, l_deviceNode);
    l_model.nodesWereInserted(l_root, new int[] {l_insertIndex});
    selectNode(l_deviceNode);
  }

  public void deviceRemoved(IDeviceObject device)
  {
    DeviceNode l_deviceNode = findDeviceNode(device);
    DefaultTreeModel l_model = getBaseModel();
    // The selected row is read before removal, and the same row index is then reselected, clamped
    // to the last row. For example, if row 4 was selected and 4 rows remain, row 3 is selected.
    int[] l_sel = getSelectionRows();
    l_model.removeNodeFromParent(l_deviceNode);
    l_deviceNode.terminate();
    if (l_sel != null && l_sel.length > 0)
    {
      this.setSelectionRow(Math.min(getRowCount()-1, l_sel[0]));
    }
  }

  public void deviceMappingChanged(IDeviceObject device)
  {
  }

  public void setNodeIndex(AbstractTreeNode node, int newIndex)
  {
    if (node instanceof DeviceNode)
    {
      DeviceNode l_deviceNode = (DeviceNode)node;
      int l_deviceIndex = getModel().getIndexOfChild(getRoot(), l_deviceNode);
      // Only an existing top-level device, a target within 0..getMaxNodeIndex and a real change
      // get past this check. The project is then asked to reposition the device; the tree is not
      // touched here.
      if ((l_deviceIndex != -1) && (newIndex >= 0) && (newIndex <= getMaxNodeIndex()) && (l_deviceIndex != newIndex))
      {
        IProject l_project = getCore().getProject();
        if (l_project != null)
        {
          l_project.setDevicePosition(l_deviceNode.getDevice(), newIndex);
        }
      }
    }
  }

  public void devicePositionChanged(IDeviceObject device, int oldPosition, int newPosition)
  {
    DeviceNode l_node = findDeviceNode(device);
    // oldPosition is not used; the node is moved within the base model to newPosition.
    moveTreeNode(newPosition, l_node);
  }
  
  public int getMaxNodeIndex()
  {
    // With three devices under the root the highest index is 2; with none it is -1.
    return (getModel().getChildCount(getRoot()) - 1);
  }

  public int getNodeIndex(AbstractTreeNode node)
  {
    return(getModel().getIndexOfChild(this.getRoot(), node));
  }
}
