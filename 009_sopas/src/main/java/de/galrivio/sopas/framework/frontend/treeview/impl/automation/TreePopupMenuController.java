/*
 * Builds the tree's context menu from the layout's "TreePopupMenu" resources and binds keyboard
 * shortcuts for its items. CurrentContextProvider turns the tree selection into the current
 * IContext and passes it to listeners: the popup adapter hands it to the menu, and ExtItemUpdater
 * swaps in the selected device's extra menu items and their hotkeys. Hotkeys are found by walking
 * menu info recursively, and each is wrapped in ActionPolicyAdapter, so it runs only while its
 * visibility policy has marked it visible and enabled, and it receives the context provider as the
 * event source. Shift+F10 opens the menu at the selected row. terminate undoes initialize roughly
 * in reverse order and does nothing if no tree was set.
 */
package de.galrivio.sopas.framework.frontend.treeview.impl.automation;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.util.ActionUtil;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.menuparser.MenuInfo;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.context.IMutableContextListener;
import de.galrivio.sopas.framework.frontend.context.IMutableContextProvider;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.menu.ETPopupMenu;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;
import de.galrivio.sopas.framework.frontend.menu.MenuBuilder;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupAdapter;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupContextListenerSupport;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.treeview.policy.TreeMenuPolicyFactory;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TreePopupMenuController
{
	private JTree m_tree;
	private ETPopupMenu m_popupMenu;
	private TreePopupAdapter m_treePopupAdapter;
	private MenuInfo m_menuInfo;
	private ExtItemUpdater m_extItemUpdater;
	private CurrentContextProvider m_currentContext;
	private IPolicyFactory m_policyFactory;
	private InternalCommonContext m_commonContext;
	
	public static final String ACTION_OPEN_POPUP_MENU_ACTION = "ACTION_OPEN_POPUP_MENU_ACTION";
	private static final KeyStroke SHOW_POPUP_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F10, KeyEvent.SHIFT_DOWN_MASK);
	
	public void initialize(ITreeController treeController, ILayout layout)
	{
		m_tree = treeController.getTree();
		// initialize the CurrentContextProvider (provides context to actions and updates context listeners)
		m_currentContext = new CurrentContextProvider(m_tree);
		// Selection listening starts here, before any listener subscribes, so later subscribers
		// receive every change.
		m_currentContext.initialize();
		// initialize the treePopupMenu
		m_policyFactory = new TreeMenuPolicyFactory(m_currentContext, treeController.getTabViewController());
		m_menuInfo = FrontendResources.getMenuInfo(layout, "TreePopupMenu");
		m_popupMenu = MenuBuilder.buildETPopupMenu(m_menuInfo);
		m_popupMenu.initialize(null, treeController.getTree(), m_policyFactory, null);
		// init common context
		m_commonContext = new InternalCommonContext(m_tree, null, m_policyFactory, null);
		// Register hotkeys for the tree menu
		registerHotkeys(m_tree, m_menuInfo, m_policyFactory, m_currentContext, m_commonContext);
		// Device hotkeys are registered after the base ones, so when both use the same keystroke,
		// the later put into the input map replaces the base mapping.
		m_extItemUpdater = new ExtItemUpdater(m_popupMenu, m_policyFactory, m_currentContext);
		m_extItemUpdater.initialize(m_tree);
		
		// register SHOW_POPUP_ACTION
		m_tree.getActionMap().put(ACTION_OPEN_POPUP_MENU_ACTION, new OpenPopupMenuAction(m_tree, m_popupMenu));
		m_tree.getInputMap(JComponent.WHEN_FOCUSED).put(SHOW_POPUP_KEYSTROKE, ACTION_OPEN_POPUP_MENU_ACTION);
		
		// TreePopupAdapter
		m_treePopupAdapter = new TreePopupAdapter(m_popupMenu, m_currentContext);
		m_treePopupAdapter.initialize();
		m_tree.addMouseListener(m_treePopupAdapter);
	}
	
	public void terminate()
	{
		// A null tree means initialize never ran or terminate already ran, so a repeated call is
		// harmless.
		if (m_tree != null)
		{
			m_tree.removeMouseListener(m_treePopupAdapter);
			m_treePopupAdapter.terminate();
			m_treePopupAdapter = null;
			// deregister SHOW_POPUP_ACTION
			m_tree.getInputMap(JComponent.WHEN_FOCUSED).remove(SHOW_POPUP_KEYSTROKE);
			m_tree.getActionMap().remove(ACTION_OPEN_POPUP_MENU_ACTION);
			m_extItemUpdater.terminate();
			m_extItemUpdater = null;
			// Unregister hotkeys for the tree menu
			unregisterHotkeys(m_tree, m_menuInfo, m_commonContext);
			m_popupMenu.terminate();
			m_popupMenu = null;
			m_menuInfo = null;
			// The context provider is terminated after its listeners (popup adapter, updater) have
			// unsubscribed.
			m_currentContext.terminate();
			m_currentContext = null;
			m_tree = null;
		}
	}
	
	private static class OpenPopupMenuAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private final JTree m_tree;
		private final ETPopupMenu m_menu;
		
		public OpenPopupMenuAction(JTree tree, ETPopupMenu menu)
		{
			m_tree = tree;
			m_menu = menu;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			TreePath l_path = m_tree.getSelectionPath();
			if (l_path != null)
			{
				IContext l_context = (IContext) l_path.getLastPathComponent();
				// The menu opens at the top-left corner of the selected row, in tree coordinates,
				// because a keyboard trigger has no mouse position.
				Rectangle l_pathBounds = m_tree.getPathBounds(l_path);
				m_menu.show(l_context, m_tree, l_pathBounds.x, l_pathBounds.y);
			}
		}
	}
	
	/**
	 * Keeps no cached context: getContext reads the tree selection on every call and returns null
	 * when nothing is selected.
	 */
	private static class CurrentContextProvider implements IMutableContextProvider, TreeSelectionListener
	{
		private final PopupContextListenerSupport m_listeners = new PopupContextListenerSupport();
		private final JTree m_tree;
		
		CurrentContextProvider(JTree tree)
		{
			m_tree = tree;
		}
		
		public void initialize()
		{
			m_tree.addTreeSelectionListener(this);
		}
		
		public void terminate()
		{
			m_tree.removeTreeSelectionListener(this);
		}
		
		public void addContextListener(IMutableContextListener listener)
		{
			m_listeners.addPopupContextListener(listener);
		}
		
		public void removeContextListener(IMutableContextListener listener)
		{
			m_listeners.removePopupContextListener(listener);
		}
		
		public IContext getContext()
		{
			TreePath l_selectionPath = m_tree.getSelectionPath();
			if (l_selectionPath != null)
			{
				return (IContext) l_selectionPath.getLastPathComponent();
			}
			return null;
		}
		
		/**
		 * Fires even when the selection has not changed; callers use it to push a fresh context to
		 * the menu and updater just before acting.
		 */
		public void updateContext()
		{
			IContext l_context = getContext();
			m_listeners.firePopupContextChanged(l_context);
		}
		
		public void valueChanged(TreeSelectionEvent e)
		{
			updateContext();
		}
	}
	
	/**
	 * Wraps a menu-item action for hotkey use; the policy created in initialize reports visibility
	 * and enablement through the IVisibleComponent setters, and the wrapped action runs only when
	 * both flags are true.
	 */
	private static class ActionPolicyAdapter extends AbstractAction implements IVisibleComponent
	{
		private static final long serialVersionUID = 1L;
		private static final Logger LOG = Logger.getLogger(ActionPolicyAdapter.class.getName());
		
		private final Action m_action;
		private final transient IVisibilityConstraints m_constraints;
		private transient IVisibilityPolicy m_policy;
		/**
		 * Both flags start false, so the hotkey does nothing until the policy has set them.
		 */
		private boolean m_visible;
		private boolean m_enabled;
		private final transient CurrentContextProvider m_currentContext;
		
		public ActionPolicyAdapter(Action action, IVisibilityConstraints constraints, CurrentContextProvider currentContext)
		{
			m_action = action;
			m_constraints = constraints;
			m_currentContext = currentContext;
		}
		
		public void initialize(IPolicyFactory policyFactory)
		{
			// The guard makes repeated initialize calls create only one policy.
			if (m_policy == null)
			{
				m_policy = policyFactory.createPolicy(this);
				m_policy.initialize();
			}
		}
		
		public void terminate()
		{
			if (m_policy != null)
			{
				m_policy.terminate();
				m_policy = null;
				m_policy = null;
			}
		}
		
		public IVisibilityConstraints getVisibilityConstraints()
		{
			return m_constraints;
		}
		
		public void setVisible(boolean visible)
		{
			m_visible = visible;
		}
		
		public void setEnabled(boolean enabled)
		{
			m_enabled = enabled;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Refreshing first lets the policy and the extra menu items catch up with the
			// selection before the flags are checked.
			m_currentContext.updateContext();
			LOG.log(Level.INFO, "Action: visible=" + m_visible + ", enabled=" + enabled + ", action=" + m_action);
			if (m_visible && m_enabled && m_action != null)
			{
				LOG.log(Level.INFO, "executing...");
				// The copied event takes the context provider as its source so the wrapped action
				// can read the current context from it, while the id, command, time and modifiers
				// are kept.
				ActionEvent l_newEvent = new ActionEvent(m_currentContext, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
				m_action.actionPerformed(l_newEvent);
			}
			else
			{
				LOG.log(Level.INFO, "action {0} was not executed because of its constraints.", m_action);
			}
		}
	}
	
	/**
	 * Connects the popup menu to the context provider: the context is refreshed when a popup is
	 * requested, and each context change is forwarded to the menu.
	 */
	private static class TreePopupAdapter extends PopupAdapter implements IMutableContextListener
	{
		private final CurrentContextProvider m_currentContext;
		
		public TreePopupAdapter(ETPopupMenu menu, CurrentContextProvider currentContext)
		{
			super(menu);
			m_currentContext = currentContext;
		}
		
		public void initialize()
		{
			m_currentContext.addContextListener(this);
		}
		
		public void terminate()
		{
			m_currentContext.removeContextListener(this);
		}
		
		protected IContext getPopupContext(MouseEvent e)
		{
			// Firing first updates the menu and the extended items before the context is returned
			// for the popup.
			m_currentContext.updateContext();
			return m_currentContext.getContext();
		}
		
		public void contextChanged(IContext context)
		{
			getMenu().setContext(context);
		}
	}
	
	/**
	 * Keeps the extra device-specific menu items and their hotkeys in step with the selected
	 * node's device.
	 */
	private static class ExtItemUpdater implements IMutableContextListener
	{
		private final ETPopupMenu m_popupMenu;
		private final IPolicyFactory m_policyFactory;
		private final CurrentContextProvider m_currentContext;
		private JTree m_tree;
		private MenuInfo m_currentExtMenuInfo;
		private InternalCommonContext m_deviceCommonContext;
		
		public ExtItemUpdater(ETPopupMenu popupMenu, IPolicyFactory policyFactory, CurrentContextProvider currentContext)
		{
			m_popupMenu = popupMenu;
			m_policyFactory = policyFactory;
			m_currentContext = currentContext;
		}
		
		public void initialize(JTree tree)
		{
			m_tree = tree;
			m_currentContext.addContextListener(this);
		}
		
		public void terminate()
		{
			m_currentContext.removeContextListener(this);
		}
		
		private void updateExtendedMenuItems(IDeviceObject device)
		{
			MenuInfo l_deviceMenuInfo = null;
			// Hotkeys of the previous device are removed first, so switching devices never leaves
			// two devices' accelerators bound.
			if (m_tree != null && m_currentExtMenuInfo != null && m_deviceCommonContext != null)
			{
				/** unregister hotkeys of the old device contextmenuitem */
				unregisterHotkeys(m_tree, m_currentExtMenuInfo, m_deviceCommonContext);
			}
			
			JComponent[] l_extItems = null;
			if (device != null)
			{
				l_deviceMenuInfo = FrontendResources.getMenuInfo(device, "TreePopupMenu");
				m_currentExtMenuInfo = l_deviceMenuInfo;
				if (m_currentExtMenuInfo != null)
				{
					l_extItems = MenuBuilder.buildMenuItems(m_currentExtMenuInfo);
				}
				// A context is created even when the device has no menu info; the check below then
				// skips registration because the menu info is null.
				m_deviceCommonContext = new InternalCommonContext(m_tree, device, m_policyFactory, null);
			} else
			{
				// Example: after a device with a Ctrl+X item, selecting a non-device node
				// unregisters Ctrl+X above, clears both fields here, sets no extended items and
				// registers nothing.
				m_currentExtMenuInfo = null;
				m_deviceCommonContext = null;
			}
			
			// A null array is passed when there is no device or no device menu, leaving the popup
			// with no extended items.
			m_popupMenu.setExtendedItems(l_extItems);
			
			if (m_tree != null && m_currentExtMenuInfo != null && m_deviceCommonContext != null)
			{
				/** register hotkeys of the new device contextmenuitem */
				registerHotkeys(m_tree, m_currentExtMenuInfo, m_policyFactory, m_currentContext, m_deviceCommonContext);
			}
		}
		
		public void contextChanged(IContext context)
		{
			// Both non-device contexts and a null context (no selection) clear the extended items.
			if (context instanceof IDeviceContext)
			{
				updateExtendedMenuItems(((IDeviceContext) context).getDevice());
			} else
			{
				updateExtendedMenuItems(null);
			}
		}
	}
	
	/**
	 * Removes the hotkeys of the given menu and its sub menus from the tree's key maps.
	 */
	static void unregisterHotkeys(JTree tree, IMenuInfo menuInfo, InternalCommonContext commonContext)
	{
		if (menuInfo == null)
		{
			return;
		}
		
		// Menu items carry an action, and menus are containers whose sub menus are walked
		// recursively. Any other type is ignored.
		if (menuInfo.getType() == IMenuInfo.MENU_ITEM)
		{
			// A fresh action is created only to read its accelerator, then disposed right away.
			IInternalAction l_action = ActionUtil.createInternalAction(menuInfo, commonContext);
			if (l_action != null)
			{
				KeyStroke l_keyStroke = (KeyStroke) l_action.getValue(Action.ACCELERATOR_KEY);
				ActionUtil.disposeInternalAction(l_action);
				if (l_keyStroke != null)
				{
					ActionMap l_actionMap = tree.getActionMap();
					InputMap l_inputMap = tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
					
					// The input map value is the action object that registerHotkeys used as its
					// key, so this finds the exact registered instance, removes its action map
					// entry, and disposes it below.
					Object l_actionKey = l_inputMap.get(l_keyStroke);
					l_inputMap.remove(l_keyStroke);
					l_actionMap.remove(l_actionKey);
					if (l_actionKey instanceof IInternalAction)
					{
						ActionUtil.disposeInternalAction((IInternalAction) l_actionKey);
					}
				}
			}
		} else if (menuInfo.getType() == IMenuInfo.MENU)
		{
			IMenuInfo[] l_subMenus = menuInfo.getSubMenus();
			// Recursion covers nested menus at any depth; each level goes through the same type
			// dispatch.
			for (int i = 0; i < l_subMenus.length; i++)
			{
				unregisterHotkeys(tree, l_subMenus[i], commonContext);
			}
		}
	}
	
	/**
	 * Registers the hotkeys of the given menu and its sub menus at the tree, wrapped by their visibility policy.
	 */
	static void registerHotkeys(JTree tree, IMenuInfo menuInfo, IPolicyFactory policyFactory, CurrentContextProvider currentContext, InternalCommonContext commonContext)
	{
		if (menuInfo == null)
		{
			return;
		}
		
		if (menuInfo.getType() == IMenuInfo.MENU_ITEM)
		{
			// The created action is kept and wrapped below; only items that define an accelerator
			// get a binding.
			Action l_action = ActionUtil.createInternalAction(menuInfo, commonContext);
			if (l_action != null)
			{
				KeyStroke l_keyStroke = (KeyStroke) l_action.getValue(Action.ACCELERATOR_KEY);
				if (l_keyStroke != null)
				{
					// The menu info itself serves as the visibility constraints for the wrapper's
					// policy.
					ActionPolicyAdapter l_wrapperAction = new ActionPolicyAdapter(l_action, menuInfo, currentContext);
					l_wrapperAction.initialize(policyFactory);
					
					// The inner action object is the action map key: each registration gets a
					// distinct key, and unregisterHotkeys can get the instance back from the input
					// map to dispose it.
					Object l_actionKey = l_action;
					ActionMap l_actionMap = tree.getActionMap();
					// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the hotkey fire when the tree or a
					// component inside it has focus.
					InputMap l_inputMap = tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
					
					l_actionMap.put(l_actionKey, l_wrapperAction);
					// A later put with the same keystroke replaces this mapping in the input map.
					l_inputMap.put(l_keyStroke, l_actionKey);
				}
			}
		} else if (menuInfo.getType() == IMenuInfo.MENU)
		{
			IMenuInfo[] l_subMenus = menuInfo.getSubMenus();
			for (int i = 0; i < l_subMenus.length; i++)
			{
				registerHotkeys(tree, l_subMenus[i], policyFactory, currentContext, commonContext);
			}
		}
	}
}
