/*
 * Shows a SOPAS project as a JTree whose fixed model is a TreeModelFilter, with the real node tree
 * held inside it as a base model. Subclasses swap the base model through replaceModel or
 * setBaseModel, and the public setModel rejects any non-null model. initialize must run before the
 * tree is used: it builds the policy factory, renderer, popup menu, drag and drop handler and
 * listener adapters, and terminate ends four of them and drops the references. Update callbacks
 * look up a DeviceNode in the base model and then send nodeChanged for it. Subclasses decide how
 * devices become nodes and supply the index methods.
 */
package de.galrivio.sopas.framework.frontend.treeview.impl;

import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeModelFilter;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeUtils;
import de.galrivio.sopas.framework.frontend.dnd.compound.ITransferSupport;
import de.galrivio.sopas.framework.frontend.dnd.compound.TreeTransferHandler;
import de.galrivio.sopas.framework.frontend.help.HelpDriver;
import de.galrivio.sopas.framework.frontend.interfaces.IHelpProvider;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.treeview.IDeviceTreeBuilder;
import de.galrivio.sopas.framework.frontend.treeview.TreeController;
import de.galrivio.sopas.framework.frontend.treeview.impl.automation.TreeActionsController;
import de.galrivio.sopas.framework.frontend.treeview.impl.automation.TreePopupMenuController;
import de.galrivio.sopas.framework.frontend.treeview.impl.automation.TreeProjectListenerAdapter;
import de.galrivio.sopas.framework.frontend.treeview.impl.automation.TreeSelectionListenerAdapter;
import de.galrivio.sopas.framework.frontend.treeview.impl.dnd.DevicePageDragSupport;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ProjectNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.SubDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.policy.DefaultTreePolicyFactory;
import de.galrivio.sopas.framework.frontend.treeview.policy.ITreePolicyFactory;
import de.galrivio.sopas.framework.frontend.treeview.render.ProjectTreeCellRenderer;
import de.galrivio.sopas.framework.frontend.treeview.visitor.FindDeviceNodeVisitor;
import de.galrivio.sopas.framework.frontend.treeview.visitor.TreeModelTraverser;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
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

/**
 * Display the logical representation of a SOPAS project in a tree component for
 * the GUI.
 * 
 */
public abstract class AbstractProjectTree extends JTree implements ITreeUpdate, IHelpProvider
{
	private static final long serialVersionUID = 5567386896752205060L;

	/**
	 * Subclasses pass this context to the device nodes they initialize; SimpleTree hands it to
	 * DeviceNode.initialize.
	 */
	protected final IContext m_context;

	/**
	 * The model JTree holds for its whole life; the renderer and the policy factory get this same
	 * filter.
	 */
	protected final TreeModelFilter m_filterModel;

	/**
	 * Root node whose label setProjectLabel changes; it must be set before that call.
	 */
	protected ProjectNode m_root;

	/**
	 * Created in initialize and ended in terminate; null before initialize and after terminate, as
	 * are the other controllers and adapters below.
	 */
	private TreePopupMenuController m_menuController;

	private TreeActionsController m_treeActionsController;

	private TreeProjectListenerAdapter m_coreAdapter;

	private TreeSelectionListenerAdapter m_treeSelectionListenerAdapter;

	/**
	 * Given at construction; subclasses read it through getTreeBuilder to build a node tree for
	 * each device.
	 */
	private IDeviceTreeBuilder m_treeBuilder;

	/**
	 * getPolicyFactory returns null until initialize builds this and again after terminate.
	 */
	private ITreePolicyFactory m_policyFactory;

	/**
	 * Installed on this tree by initialize with DropMode.ON_OR_INSERT; its supports come from
	 * createDefaultTransferSupports, which subclasses may override.
	 */
	private TreeTransferHandler m_treeTransferHandler;

	/**
	 * Keeps the root open: when a collapse of the model's root path is reported, that path is
	 * expanded again, while collapses of other paths are left alone.
	 */
	@SuppressWarnings("synthetic-access")
	class TreeRootExpansionPreventer implements TreeExpansionListener
	{
		public TreeRootExpansionPreventer()
		{
		}

		public void treeExpanded(TreeExpansionEvent event)
		{
		}

		public void treeCollapsed(TreeExpansionEvent event)
		{
			TreePath l_path = event.getPath();
			// Identity check against the current model root; a null path is ignored.
			if (l_path != null && l_path.getLastPathComponent() == getRoot())
			{
    			expandPath(l_path);
			}
		}
	}

	/**
	 * Construct the JTree component.
	 */
	public AbstractProjectTree(IContext context, IDeviceTreeBuilder treeBuilder)
	{
		// Must be null: JTree's constructor calls the overridden setModel, which throws for any
		// non-null model, and m_filterModel is not yet assigned at that point.
		super((TreeModel) null);
		// Under the Windows theme the tree stops painting its own background so the parent's
		// background shows through.
		if (DialogSupport.isWindowsThemeActive())
		{
			setOpaque(false);
		}
		m_context = context;
		m_treeBuilder = treeBuilder;

		m_filterModel = new TreeModelFilter();
		// super.setModel skips this class's setModel, which would throw for a non-null model.
		super.setModel(m_filterModel);

		addTreeExpansionListener(new TreeRootExpansionPreventer());
	}

	/**
	 * Initialisation of the JTree.
	 * 
	 * @param controller
	 *            the tree controller.
	 * @param device
	 *            the device shown in the tree
	 * @param layout
	 *            GUI layout
	 */
	public void initialize(TreeController controller, IDeviceObject device,
			ILayout layout)
	{
		// SimpleTree passes this factory to each DeviceNode it initializes, so devices should be
		// added only after this line has run.
		m_policyFactory = new DefaultTreePolicyFactory(controller, m_filterModel);

		// do not allow tree to select multiple nodes at a time
		getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// set custom renderer
		ProjectTreeCellRenderer l_renderer = new ProjectTreeCellRenderer(m_filterModel);
		setCellRenderer(l_renderer);
		// Renders a sample cell to measure the font height the renderer uses; the row height
		// becomes the larger of that and the current one, e.g. a row height of 16 and a font
		// height of 19 gives 19, so text is not clipped.
		Component l_comp = l_renderer.getTreeCellRendererComponent(this, "Tg",
				true, true, true, 0, true);
		setRowHeight(Math.max(getRowHeight(), l_comp.getFontMetrics(l_comp
				.getFont()).getHeight()));
		// set context menu
		m_menuController = new TreePopupMenuController();
		m_menuController.initialize(controller, layout);

		m_treeTransferHandler = new TreeTransferHandler(
				createDefaultTransferSupports());
		m_treeTransferHandler.initialize(this, DropMode.ON_OR_INSERT);

		m_treeActionsController = new TreeActionsController();
		m_treeActionsController.initialize(controller);

		// Only this adapter receives the tree itself; the others receive the controller.
		m_coreAdapter = new TreeProjectListenerAdapter();
		m_coreAdapter.initialize(this, device);

		m_treeSelectionListenerAdapter = new TreeSelectionListenerAdapter();
		m_treeSelectionListenerAdapter.initialize(controller);

		// When the model already has a root, it is selected so the tree starts with a selection; a
		// null root leaves it empty.
		AbstractTreeNode l_root = getRoot();
		if (l_root != null)
		{
			// initial selection of node
			TreePath l_treePath = new TreePath(TreeUtils.getTreePath(l_root));
			setSelectionPath(l_treePath);
		}
	}

	/**
	 * Default drag and drop support is device page dragging alone; a fresh list is built on each
	 * call, and subclasses may override this to change the list handed to the TreeTransferHandler.
	 */
	protected List<ITransferSupport> createDefaultTransferSupports()
	{
		List<ITransferSupport> l_supports = new ArrayList<ITransferSupport>();
		l_supports.add(new DevicePageDragSupport());
		return l_supports;
	}

	/**
	 * Requires a prior initialize and may run once: each controller or adapter is dereferenced
	 * without a check before it is cleared. The transfer handler and the models are left in place.
	 */
	public void terminate()
	{
		m_menuController.terminate();
		m_menuController = null;
		m_treeActionsController.terminate();
		m_treeActionsController = null;
		m_coreAdapter.terminate();
		m_coreAdapter = null;
		m_treeSelectionListenerAdapter.terminate();
		m_treeSelectionListenerAdapter = null;
		m_policyFactory = null;
	}

	protected IDeviceTreeBuilder getTreeBuilder()
	{
		return m_treeBuilder;
	}

	protected ITreePolicyFactory getPolicyFactory()
	{
		return m_policyFactory;
	}

	/**
	 * Root of the filter model; the cast requires every root to be an AbstractTreeNode.
	 */
	protected AbstractTreeNode getRoot()
	{
		TreeModel l_model = getModel();
		if (l_model != null)
		{
			return (AbstractTreeNode) l_model.getRoot();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Installs the new base model first and only then terminates the old root, so the filter no
	 * longer refers to the old tree when it ends. Passing the current model does nothing; passing
	 * null detaches and terminates the old tree.
	 */
	protected void replaceModel(TreeModel newModel)
	{
		TreeModel l_oldModel = getBaseModel();
		if (l_oldModel != newModel)
		{
			setBaseModel(newModel);
			if (l_oldModel != null)
			{
				TreeNode l_oldRoot = (TreeNode) l_oldModel.getRoot();
				if (l_oldRoot instanceof AbstractTreeNode)
				{
					((AbstractTreeNode) l_oldRoot).terminate();
				}
			}
		}
	}

	/**
	 * Walks the whole base model rather than the filtered view; the result can be null, which the
	 * callers here check.
	 */
	public DeviceNode findDeviceNode(IDeviceObject device)
	{
		FindDeviceNodeVisitor l_visitor = new FindDeviceNodeVisitor(device);
		TreeModelTraverser.visitTreeNodes(getBaseModel(), l_visitor);
		return l_visitor.getSearchResult();
	}

	/**
	 * Blocks any change of the JTree model: a non-null model throws UnsupportedOperationException
	 * and null is ignored. Base models go through setBaseModel or replaceModel.
	 */
	@Override
	public void setModel(TreeModel newModel)
	{
		if (newModel != null)
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The cast requires the base model to be a DefaultTreeModel or null.
	 */
	public DefaultTreeModel getBaseModel()
	{
		return (DefaultTreeModel) m_filterModel.getModel();
	}

	/**
	 * Swaps the base model without terminating the old root; replaceModel adds that step.
	 */
	public void setBaseModel(TreeModel model)
	{
		m_filterModel.setModel(model);
	}

	/**
	 * Update the project label in tree
	 * 
	 * @param newLabel
	 */
	@Override
	public void setProjectLabel(String newLabel)
	{
		m_root.setLabel(newLabel);
		// Notifies the base model's listeners that the root node changed.
		getBaseModel().nodeChanged(m_root);
	}

	
	/**
	 * Update the onlinestate in the tree
	 * 
	 * @param device
	 *            the device to be updated
	 * @param online
	 *            the online state of the device
	 */
	public void deviceOnlineChanged(IDeviceObject device, boolean online)
	{
		DeviceNode l_node = findDeviceNode(device);
		// Nothing happens when the device has no node in the base model.
		if (l_node != null)
		{
			getBaseModel().nodeChanged(l_node);
		}
	}

	/**
	 * Update the device label in the tree
	 * 
	 * @param device
	 *            the device to be updated
	 * @param instanceName
	 *            the instance name to be updated
	 */
	public void updateDeviceLabel(IDeviceObject device, String instanceName)
	{
		DeviceNode l_node = findDeviceNode(device);
		if (l_node != null)
		{
			// The device node itself is refreshed only when instanceName is the device's first
			// name, e.g. names [A, B] with B skip the device node but still refresh sub device
			// nodes with prefix B; a name not in the list gives -1 and is skipped too.
			if (device.getDeviceNames().indexOf(instanceName) == 0)
			{
				getBaseModel().nodeChanged(l_node);
			}

			updateSubDeviceNodes(l_node, instanceName);
		}
	}

	/**
	 * Recursively refreshes all sub device nodes below the given node whose
	 * prefix matches the given instance name.
	 * 
	 * @param node
	 * @param instanceName
	 */
	private void updateSubDeviceNodes(AbstractTreeNode node, String instanceName)
	{
		// Depth-first over the base model: every child is searched, matched or not, so nested sub
		// device nodes are reached. instanceName must be non-null because equals is called on it.
		int l_childCount = getBaseModel().getChildCount(node);
		for (int i = 0; i < l_childCount; i++)
		{
			AbstractTreeNode l_child = (AbstractTreeNode) getBaseModel().getChild(
					node, i);

			if (l_child instanceof SubDeviceNode)
			{
				SubDeviceNode l_subDeviceNode = (SubDeviceNode) l_child;
				if (instanceName.equals(l_subDeviceNode.getPrefix()))
				{
					getBaseModel().nodeChanged(l_child);
				}
			}
			updateSubDeviceNodes(l_child, instanceName);
		}
	}

	
	/**
	 * Selects the tree node closest to the location where the user has pressed
	 * the mouse.
	 * 
	 * @param e
	 *            mouse event
	 */
	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		// Selecting on press for every button makes a right-click select the nearest row before
		// super passes the event to the mouse listeners. On an empty tree the path is null, which
		// clears the selection.
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			final TreePath l_path = this.getClosestPathForLocation(e.getX(), e.getY());
			
			setSelectionPath(l_path);
		}

		super.processMouseEvent(e);
	}

	/**
	 * Returns the ID of the current help context.
	 * 
	 * @return the ID.
	 */
	public String getCurrentHelpID()
	{
		return HelpDriver.getHelpID("project.tree");
	}

	/**
	 * @param device
	 * @param oldPosition
	 * @param newPosition
	 */
	public void devicePositionChanged(IDeviceObject device, int oldPosition,
			int newPosition)
	{
		// do nothing
	}

	/**
	 * Index hooks for subclasses; SimpleTree measures them against the root's direct children.
	 */
	public abstract int getMaxNodeIndex();

	public abstract int getNodeIndex(AbstractTreeNode node);

	public abstract void setNodeIndex(AbstractTreeNode node, int index);

	/**
	 * Builds the path from the root down to node and expands its ancestors before selecting and
	 * scrolling, so the row exists when it is scrolled to.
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
