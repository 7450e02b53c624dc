package de.galrivio.sopas.framework.frontend.tabbedviewarea.components.simpletabcontainer;

import de.galrivio.sopas.device.integration.internal.action.actionhost.ConstrainedActionHost;
import de.galrivio.sopas.framework.frontend.actions.CloseAllDevicePagesAction;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.menu.ETPopupMenu;
import de.galrivio.sopas.framework.frontend.menu.items.ETMenuItem;
import de.galrivio.sopas.framework.frontend.menu.popup.PopupAdapter;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.ThreadSafeTabContainer;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * SimpleTabContainer for the Workspace, based on ThreadSafeTabContainer
 */

public class SimpleTabContainer extends ThreadSafeTabContainer implements
    IContext
  {
  private static final long serialVersionUID = 1L;

  @SuppressWarnings("hiding")
  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(SimpleTabContainer.class);

  private static final Image CLOSE_TAB_IMAGE = RES
      .getImage("SimpleTabContainer.TabClose");            //$NON-NLS-1$

  /**
   * bound property that is set to true if the 'close tabs' Popupmenu entrys
   * should be visible/activated
   */
  public static final String CAN_CLOSE_TABS = "canCloseTabs"; //$NON-NLS-1$

  protected final static String OPEN_POPUP_MENU = "openPopupMenu"; //$NON-NLS-1$

  protected final static String CLOSE_CURRENT_TAB = "closeCurrentTab"; //$NON-NLS-1$

  protected final static String CLOSE_OTHER_TABS = "closeOtherTabs"; //$NON-NLS-1$

  protected final static String CYCLE_TABS_FORWARD = "cycleTabsForward"; //$NON-NLS-1$

  protected final static String CYCLE_TABS_BACKWARD = "cycleTabsBackward"; //$NON-NLS-1$

  private static final String CLOSE_ALL_DEVICE_PAGES = "closeAllDevicePages"; //$NON-NLS-1$

  /**
   * The popupMenu
   */
  private ETPopupMenu m_popupMenu;

  /**
   * root modal frame. has to be initialized lazy!
   */
  private Frame m_rootFrame = null;

  /**
   * bound property CAN_CLOSE_TABS
   */
  private boolean m_canCloseTabs;

  /**
   * IPolicyFactory to show/hide the popupMenu Entrys
   */
  private transient IPolicyFactory m_popupMenuPolicyFactory;

  /**
   * Field to hold SimpleTabMouseListener
   */
  private SimpleTabMouseListener m_simpletabMouseListener;


  /**
   * Opens the popupMenu of the tabList.
   */
  private class OpenPopupMenuAction extends AbstractAction
    {
    private static final long serialVersionUID = 1L;

    public OpenPopupMenuAction()
      {
      this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK));
      }

    public void actionPerformed(ActionEvent e)
      {
      SimpleTabContainer c = SimpleTabContainer.this;
      ETPopupMenu p = c.getPopupMenu();
      // An empty menu is not shown. The first entry is preselected so keyboard navigation starts
      // there.
      if ((p != null) && (p.getComponentCount() > 0))
        {
        Rectangle r = c.getUI().getTabBounds(c, c.getSelectedIndex());
        // The menu opens at the top-left corner of the selected tab.
        p.show(c, c, r.x, r.y);
        p.setSelected(p.getComponent(0));
        }
      }
    }

  /**
   * Closes the currently selected tab.
   */
  private class CloseCurrentTabAction extends AbstractAction
    {
    private static final long serialVersionUID = 1L;

    public CloseCurrentTabAction()
      {
      putValue(Action.NAME, RES.getString("SimpleTabContainer.PopupMenu.CloseTab")); //$NON-NLS-1$
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));
      putValue(Action.SMALL_ICON, new ImageIcon(CLOSE_TAB_IMAGE));
      }

    public void actionPerformed(ActionEvent e)
      {
      // The keyboard shortcut bypasses the menu policies, so the flag is checked again here.
      if (!getCanCloseTabs())
        return;
      SimpleTabContainer c = SimpleTabContainer.this;
      Component l_selectedComponent = c.getSelectedComponent();
      if (l_selectedComponent != null)
        {
        c.remove(l_selectedComponent);
        }
      }
    }

  /**
   * Selects the next or the previous tab, wrapping around at the ends.
   */
  private class CycleSelectedTabAction extends AbstractAction
    {
    private static final long serialVersionUID = 1L;
    private final boolean m_switchForward;

    public CycleSelectedTabAction(boolean direction)
      {
      m_switchForward = direction;
      if (direction)
        this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK));
      else
        this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK
            | InputEvent.SHIFT_DOWN_MASK));
      }

    public void actionPerformed(ActionEvent e)
      {
      SimpleTabContainer c = SimpleTabContainer.this;
      // With one tab or none there is nothing to cycle.
      if (c.getTabCount() > 1)
        {
        // Example with 4 tabs: forward from 3 gives (3+1)%4 = 0; backward from 0 gives (0+4-1)%4 =
        // 3. Adding the tab count before subtracting keeps the operand non-negative.
        if (m_switchForward)
          c.setSelectedIndex((c.getSelectedIndex() + 1) % c.getTabCount());
        else
          c.setSelectedIndex((c.getSelectedIndex() + c.getTabCount() - 1) % c.getTabCount());
        }
      }
    }

  /**
   * Closes all tabs except for the currently selected one.
   */
  private class CloseOtherTabsAction extends AbstractAction
    {
    private static final long serialVersionUID = 1L;

    public CloseOtherTabsAction()
      {
      putValue(Action.NAME, RES.getString("SimpleTabContainer.PopupMenu.CloseOtherTabs")); //$NON-NLS-1$
      }

    public void actionPerformed(ActionEvent e)
      {
      // The keyboard shortcut bypasses the menu policies, so the flag is checked again here.
      if (!getCanCloseTabs())
        return;
      SimpleTabContainer c = SimpleTabContainer.this;
      int l_index = c.getSelectedIndex();
      // have to start from top, since closing tabs changes tabIndices after
      // selected tab
      for (int i = c.getTabCount() - 1; i > l_index; i--)
        {
        c.remove(i);
        }
      // After the upper loop, the selected tab is still at l_index, so removing downward from
      // l_index-1 never shifts an index still to be visited. Example: 5 tabs with 2 selected
      // removes 4, 3, then 1, 0. A selected index of -1 makes the first loop remove every tab.
      for (int i = l_index - 1; i >= 0; i--)
        {
        c.remove(i);
        }
      }
    }

  private static class SimpleTabMouseListener extends PopupAdapter
    {
    private final IContext m_context;

    /**
     * Ctor
     */
    public SimpleTabMouseListener(ETPopupMenu menu, IContext context)
      {
      super(menu);
      this.m_context = context;
      }

    /**
     * Every popup gets the container itself as context, wherever on it the mouse event occurred.
     */
    protected IContext getPopupContext(MouseEvent e)
      {
      return m_context;
      }

    }

  /**
   * Contructor
   */
  public SimpleTabContainer()
    {
    // Synthetica = How to change the LAF of a Component
    putClientProperty("Synthetica.style", "WorkspaceTabbedPane");
    // Order matters. registerActions must run before the factory is set, because
    // setPopupMenuPolicyFactory builds the menu via updatePopupMenu, and addMenuItems reads the
    // close actions from the ActionMap. The mouse listener receives m_popupMenu, so it must follow
    // menu creation.
    setTabPlacement(BOTTOM);
    registerActions();
    setPopupMenuPolicyFactory(createPopupMenuPolicyFactory());
    addMouseListener(new SimpleTabMouseListener(m_popupMenu, this));
    // The field starts false, so this call really changes it and fires CAN_CLOSE_TABS after the
    // menu exists.
    setCanCloseTabs(true);
    }
  
  public void initialize()
    {
    // Captures the menu instance that is current at this call.
    m_simpletabMouseListener = new SimpleTabMouseListener(m_popupMenu, this);
    addMouseListener(m_simpletabMouseListener);
    }

  public void terminate()
    {
    removeMouseListener(m_simpletabMouseListener);
    m_popupMenu.terminate();
    // After this, getPopupMenu returns null, which OpenPopupMenuAction tolerates by doing nothing.
    m_popupMenu = null;
    }

  private void setPopupMenuPolicyFactory(IPolicyFactory factory)
    {
    // Passing the same factory neither rebuilds the menu nor fires an event.
    if (m_popupMenuPolicyFactory != factory)
      {
      IPolicyFactory l_oldValue = m_popupMenuPolicyFactory;
      m_popupMenuPolicyFactory = factory;
      updatePopupMenu();
      // Listeners must match this exact property name string.
      firePropertyChange("popupMenuPolicyFacory", l_oldValue, m_popupMenuPolicyFactory); //$NON-NLS-1$
      }
    }

  /**
   * Getter PopupMenuPolicyFactory
   * 
   * @return popUpMenuPolicyFactory (IPolicyFactory)
   */
  private IPolicyFactory getPopupMenuPolicyFactory()
    {
    return m_popupMenuPolicyFactory;
    }

  /**
   * Method to create our needed IPolicyFactory for the popupMenu
   * 
   * @return see above
   */
  protected IPolicyFactory createPopupMenuPolicyFactory()
    {
    return new PopupMenuPolicyFactory(this);
    }

  /**
   * Initiate the PopupMenu for this Class
   */
  protected void updatePopupMenu()
    {
    // The previous menu is terminated before it is replaced.
    if (m_popupMenu != null)
      {
      m_popupMenu.terminate();
      m_popupMenu = null;
      }
    m_popupMenu = new ETPopupMenu();
    addMenuItems(m_popupMenu);
    // The items must exist before initialize is handed the factory that reads each item's "policy"
    // constraint.
    m_popupMenu.initialize(this, getPopupMenuPolicyFactory(), null);
    }

  /**
   * Method to add menu Items to the PopupMenu
   * 
   * @param popupMenu
   *          ETPopupMenu of this Class
   */
  protected void addMenuItems(ETPopupMenu popupMenu)
    {
    popupMenu.add(createItem(getActionMap().get(CLOSE_CURRENT_TAB), PopupMenuPolicyFactory.MENU_POLICY_CLOSE_TAB));
    popupMenu.add(createItem(getActionMap().get(CLOSE_OTHER_TABS), PopupMenuPolicyFactory.MENU_POLICY_CLOSE_OTHER_TABS));
    }

  /**
   * Creates our Menu Items for the PopupMenu
   * 
   * @param action
   *          the ActionListener of this item
   * @param policy
   *          the Policy for showing or hiding this Item
   * @return a new MenuItem with the given Properties
   */
  protected final ETMenuItem createItem(Action action, int policy)
    {
    // "policy" is the key PopupMenuPolicyFactory.createPolicy reads; policy must be one of its
    // MENU_POLICY_* constants.
    Map<String,Integer> l_constraints = Collections.singletonMap("policy", Integer.valueOf(policy)); //$NON-NLS-1$
    ConstrainedActionHost l_constrainedActionHost = new ConstrainedActionHost(action, l_constraints);
    return new ETMenuItem(l_constrainedActionHost);
    }

  /**
   * Register all needed actions here
   */
  protected void registerActions()
    {
    // Shortcuts fire whenever focus is anywhere inside this container, not only on the tab strip.
    int l_condition = WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
    registerKeystrokeAction(OPEN_POPUP_MENU, new OpenPopupMenuAction(), l_condition);
    registerKeystrokeAction(CLOSE_CURRENT_TAB, new CloseCurrentTabAction(), l_condition);
    registerKeystrokeAction(CLOSE_OTHER_TABS, new CloseOtherTabsAction(), l_condition);
    registerKeystrokeAction(CYCLE_TABS_FORWARD, new CycleSelectedTabAction(true), l_condition);
    registerKeystrokeAction(CYCLE_TABS_BACKWARD, new CycleSelectedTabAction(false), l_condition);
    CloseAllDevicePagesAction l_action = new CloseAllDevicePagesAction();
    l_action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK));
    registerKeystrokeAction(CLOSE_ALL_DEVICE_PAGES, l_action, l_condition);
    }

  /**
   * Register all keystroke actions
   * 
   * @param key
   *          the action key
   * @param action
   *          the Action
   * @param condition
   *          the HotKey DownCondition
   */
  protected void registerKeystrokeAction(String key, Action action, int condition)
    {
    // Every action registered here must carry an ACCELERATOR_KEY. For that reason,
    // CloseAllDevicePagesAction gets one set before registration.
    KeyStroke l_keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);

    getActionMap().put(key, action);
    getInputMap(condition).put(l_keyStroke, key);
    }

  /**
   * Getter PopupMenu
   * 
   * @return ETPopupMenu of this class
   */
  final ETPopupMenu getPopupMenu()
    {
    return m_popupMenu;
    }

  /**
   * Setter for the boolean to close tabs
   * 
   * @param canClose
   *          boolean true/false
   */
  public void setCanCloseTabs(boolean canClose)
    {
    if (m_canCloseTabs != canClose)
      {
      m_canCloseTabs = canClose;
      repaint();
      // The old value is the negation of the new one, since the value just changed.
      firePropertyChange(CAN_CLOSE_TABS, !m_canCloseTabs, m_canCloseTabs);
      }
    }

  /**
   * Getter for the boolean to close tabs.
   * 
   * @return boolean true/false
   */
  public boolean getCanCloseTabs()
    {
    return m_canCloseTabs;
    }

  public Frame getRootWindow()
    {
    // Looked up on the first call and cached. A null result, before the container is in a window,
    // is not cached, so later calls retry. The window ancestor must be a Frame for the cast to
    // succeed.
    if (m_rootFrame == null)
      m_rootFrame = (Frame) SwingUtilities.getWindowAncestor(this);
    return m_rootFrame;
    }

  }
