/*
 * Wires keyboard and mouse handling onto the tree of an ITreeController: a double-click or the
 * Space key opens the device page of the selected node, Ctrl+T anywhere in the window moves focus
 * to the tree, and Ctrl+A is unbound. Bindings use string keys, so the action map maps each key to
 * an action object and the input maps map keystrokes to keys, and terminate removes entries from
 * both. initialize must run before terminate, because terminate reads the tree through the
 * controller that initialize stored and then clears it.
 */
package de.galrivio.sopas.framework.frontend.treeview.impl.automation;

import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class TreeActionsController
{
	private static final String ACTION_FOCUS_ON_PROJECT_TREE_ACTION = "ACTION_FOCUS_ON_PROJECT_TREE_ACTION";
	private static final String ACTION_OPEN_DEVICEPAGE_ACTION = "ACTION_OPEN_DEVICEPAGE_ACTION";
	private static final String ACTION_COPY_DEVICE_IN_TREE_ACTION = "ACTION_COPY_DEVICE_IN_TREE_ACTION";
	private static final String ACTION_PASTE_DEVICE_IN_TREE_ACTION = "ACTION_PASTE_DEVICE_IN_TREE_ACTION";
	private static final String ACTION_TOGGLE_TREE_LAYOUT_ACTION = "TOGGLE_TREE_LAYOUT_ACTION";
	
	/**
	 * The false argument makes the stroke fire on key press rather than release.
	 */
	private static final KeyStroke FOCUS_ON_TREE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK, false);
	private static final KeyStroke OPEN_DEVICEPAGE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false);
	private static final KeyStroke COPY_DEVICE_IN_TREE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
	private static final KeyStroke PASTE_DEVICE_IN_TREE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
	private static final KeyStroke TOGGLE_TREE_LAYOUT_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
	
	/**
	 * Compile-time constant; no code shown here reads it.
	 */
	private static final boolean DEBUG = false;
	
	private static final String ACTION_DEBUG_REBUILD_TREE_ACTION = "ACTION_REBUILD_TREE_ACTION";
	private static final String ACTION_DEBUG_REPAINT_TREE = "ACTION_DEBUG_REPAINT_TREE";
	
	private static final KeyStroke DEBUG_REBUILD_TREE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
	/**
	 * Ctrl+Alt+F5, paired with the repaint action below.
	 */
	private static final KeyStroke DEBUG_REPAINT_TREE = KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
	
	private ITreeController m_controller;
	
	public void initialize(ITreeController controller)
	{
		// Stored so terminate can later reach the same tree.
		m_controller = controller;
		JTree l_tree = controller.getTree();
		// open the devicepage of the selected node on mouse double-click
		l_tree.addMouseListener(new DoubleClickListenerAdapter(m_controller));
		// disable Ctrl-A in Tree
		KeyStroke l_keyStrokeCTRLA = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
		// The no-argument getInputMap is the WHEN_FOCUSED map, so Ctrl+A is removed only from the
		// bindings used while the tree itself has focus.
		l_tree.getInputMap().remove(l_keyStrokeCTRLA);
		// register actions
		l_tree.getActionMap().put(ACTION_FOCUS_ON_PROJECT_TREE_ACTION, new FocusOnProjectTreeAction(l_tree));
		l_tree.getActionMap().put(ACTION_OPEN_DEVICEPAGE_ACTION, new OpenDevicePageAction(controller));
		// register keystrokes for actions
		l_tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(FOCUS_ON_TREE_KEYSTROKE, ACTION_FOCUS_ON_PROJECT_TREE_ACTION);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).put(OPEN_DEVICEPAGE_KEYSTROKE, ACTION_OPEN_DEVICEPAGE_ACTION);
		// Putting a keystroke into the tree's own input map takes precedence over a binding for
		// the same keystroke in its parent map.
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).put(COPY_DEVICE_IN_TREE_KEYSTROKE, ACTION_COPY_DEVICE_IN_TREE_ACTION);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).put(PASTE_DEVICE_IN_TREE_KEYSTROKE, ACTION_PASTE_DEVICE_IN_TREE_ACTION);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).put(TOGGLE_TREE_LAYOUT_KEYSTROKE, ACTION_TOGGLE_TREE_LAYOUT_ACTION);
	}
	
	public void terminate()
	{
		JTree l_tree = m_controller.getTree();
		// deregister actions
		l_tree.getActionMap().remove(ACTION_FOCUS_ON_PROJECT_TREE_ACTION);
		l_tree.getActionMap().remove(ACTION_OPEN_DEVICEPAGE_ACTION);
		l_tree.getActionMap().remove(ACTION_COPY_DEVICE_IN_TREE_ACTION);
		l_tree.getActionMap().remove(ACTION_PASTE_DEVICE_IN_TREE_ACTION);
		l_tree.getActionMap().remove(ACTION_DEBUG_REBUILD_TREE_ACTION);
		l_tree.getActionMap().remove(ACTION_TOGGLE_TREE_LAYOUT_ACTION);
		// deregister keystrokes
		l_tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(FOCUS_ON_TREE_KEYSTROKE);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).remove(OPEN_DEVICEPAGE_KEYSTROKE);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).remove(COPY_DEVICE_IN_TREE_KEYSTROKE);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).remove(PASTE_DEVICE_IN_TREE_KEYSTROKE);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).remove(DEBUG_REBUILD_TREE_KEYSTROKE);
		l_tree.getInputMap(JComponent.WHEN_FOCUSED).remove(TOGGLE_TREE_LAYOUT_KEYSTROKE);
		
		// reset empties the buffer so a later initialize starts with nothing copied.
		m_copiedDeviceBytes.reset();
		// From here until the next initialize the instance holds no controller.
		m_controller = null;
	}
	
	/**
	 * Handles Ctrl+T: it requests focus for the tree and, when nothing is selected, selects the
	 * root so keys such as Space have a node to act on.
	 */
	private static class FocusOnProjectTreeAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private final JTree m_tree;
		
		public FocusOnProjectTreeAction(JTree tree)
		{
			m_tree = tree;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			m_tree.requestFocus();
			// The selection is left alone when one already exists, so refocusing keeps the user's
			// place.
			if (m_tree.getSelectionModel().getSelectionCount() == 0)
			{
				m_tree.getSelectionModel().setSelectionPath(new TreePath(m_tree.getModel().getRoot()));
			}
		}
	}
	
	/**
	 * Handles Space: it opens the device page of the selected node and ignores every other kind of
	 * node.
	 */
	private static class OpenDevicePageAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private final transient ITreeController m_controller;
		
		public OpenDevicePageAction(ITreeController controller)
		{
			m_controller = controller;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// getSelectionPath gives the first selected path, so with several rows selected only
			// that node is considered.
			TreePath l_treePath = m_controller.getTree().getSelectionPath();
			if (l_treePath == null)
			{
				return;
			}
			// Every node in the tree model is treated as an IContext; a node of another type would
			// cause a ClassCastException here.
			IContext l_context = (IContext) l_treePath.getLastPathComponent();
			if (l_context instanceof IDevicePageContext)
			{
				m_controller.openDevicePage((IDevicePageContext) l_context);
			}
		}
	}
	
	/**
	 * Byte buffer for a copied device; terminate empties it.
	 */
	private ByteArrayOutputStream m_copiedDeviceBytes = new ByteArrayOutputStream();
	
	/**
	 * Works on the current selection rather than the clicked location, relying on the tree's mouse
	 * handling to have selected the clicked row before mouseClicked is delivered.
	 */
	private static class DoubleClickListenerAdapter extends MouseAdapter
	{
		private final ITreeController m_controller;
		
		public DoubleClickListenerAdapter(ITreeController controller)
		{
			m_controller = controller;
		}
		
		public void mouseClicked(MouseEvent e)
		{
			// Only an exact count of 2 qualifies, so a third rapid click does not open the page a
			// second time.
			if (e.getClickCount() == 2)
			{
				TreePath l_treePath = m_controller.getTree().getSelectionPath();
				if (l_treePath != null)
				{
					IContext l_clickedContext = (IContext) l_treePath.getLastPathComponent();
					if (l_clickedContext instanceof IDevicePageContext)
					{
						m_controller.openDevicePage((IDevicePageContext) l_clickedContext);
					}
				}
			}
		}
	}
	
	/**
	 * updateUI reinstalls the look-and-feel delegate, which makes the tree rebuild its rendering
	 * state and repaint.
	 */
	private static class DebugRepaintTreeAction extends AbstractAction
	{
		private final transient ITreeController m_controller;
		
		public DebugRepaintTreeAction(ITreeController controller)
		{
			m_controller = controller;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("Debug: Repaint Tree (updateUI)");
			JTree l_tree = m_controller.getTree();
			l_tree.updateUI();
		}
	}
}
