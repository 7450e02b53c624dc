package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components;

import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlState;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.IControlStateProvider;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.menu.ETPopupMenu;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.simpletabcontainer.SimpleTabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.TabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.automation.TabContainerLRUHandler;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.dnd.TabContainerTransferHandler;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Container für Komponenten.
 * 
 * Diese Container können in einem TabViewPanel angelegt und per Drag-and-Drop verschoben werden.
 * 
 */
public class TabContainer extends SimpleTabContainer
{
  private static final long                  serialVersionUID               = 1L;

  private static final ResourceDriver        RES                           = ResourceDriver.getResourceDriver(TabContainer.class);

  private static final Icon                  TAB_CLOSE_ICON                = new ImageIcon(RES.getImage("tab.close.icon"));

  protected static final Logger              LOG                            = Logger.getLogger(TabContainer.class.getName());

  protected static final String              TOGGLE_MAXIMIZED              = "toggleMaximized";

  /** Set by addMenuItems while the super constructor builds the popup menu, so no initializer may reset them. */
  private ToggleMaximizeAction               m_minimizeAction;

  private ToggleMaximizeAction               m_maximizeAction;

  private transient TabContainerLRUHandler   m_lruHandler                  = null;

  private transient TabViewPanel             m_tabViewPanel                = null;

  private TabContainerTransferHandler        m_transferHandler             = null;

  /**
   * Action um den Maximized-State eines TabContainers umzuschalten.
   * 
   * 
   */
  private class ToggleMaximizeAction extends InternalAction
  {
    private static final long serialVersionUID = 1L;

    public ToggleMaximizeAction()
    {
      // todo diese AccelletorKeys müssen in ein File verlagert werden
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK));
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
      // Every instance toggles. The maximize and minimize menu entries differ only in name and in
      // which one is enabled.
      setMaximized( !isMaximized());
    }
  }

  /**
   * Listener bei DevicePageSeiten, wenn sich der Status ändert.
   * 
   * Wenn sich z.B. ein DeviceStatus auf eine Seite ändert, wird das vom IDevicePage abgefeuert und <br>
   * dieser Listener kümmert sich somit um die entsprechende TabAktualisierung (z.B. LED malen).
   * 
   */
  private static class DeviceStatusChangedListener implements PropertyChangeListener
  {
    private final TabContainer m_tab;

    public DeviceStatusChangedListener(final TabContainer tab)
    {
      m_tab = tab;
    }

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(final PropertyChangeEvent evt)
    {
      final String l_propertyName = evt.getPropertyName();

      // The property name is compared case-insensitively. Events for any other property are
      // ignored.
      if (0 != l_propertyName.compareToIgnoreCase("ControlState"))
      {
        return;
      }

      final IDevicePage l_page = (IDevicePage) evt.getSource();

      // suche im TabContainer nach der Ziel-Seite, wo der Status geändert wurde
      int l_tabIndex = -1;
      for (int loop = 0; loop < m_tab.getTabCount(); loop++)
      {
        final IViewElement l_currentPage = (IViewElement) m_tab.getComponentAt(loop);
        // Tabs are matched by ident, not by object. The loop does not stop, so every tab with the
        // same ident is updated.
        if (l_currentPage instanceof IDevicePage &&
                  ((IDevicePage) l_currentPage).getIdent().equals(l_page.getIdent()))
        {
          l_tabIndex = loop;

          // Status ermitteln und neuen Icon ermitteln
          final ControlState l_newStatus = (ControlState) evt.getNewValue();
          // Any state other than violated condition or out of sync leaves the icon null, which
          // clears a previously shown LED.
          Icon l_icon = null;
          if (l_newStatus.equals(ControlState.STATUS_VIOLATED_CONDITION))
          {
            l_icon = FrontendResources.getIcon("LED_RED");
          }
          else if (l_newStatus.equals(ControlState.STATUS_OUT_OF_SYNC))
          {
            l_icon = FrontendResources.getIcon("LED_BLUE");
          }

          // warum ist hier ein JPanel und der LabelText ist im ersten Label vom Panel?!
          final Component l_panel = m_tab.getTabComponentAt(l_tabIndex);
          // The tab component is the title panel built in insertTab, whose first child is the
          // title label. That is why child 0 gets the icon.
          if (l_panel instanceof JPanel && ((JPanel) l_panel).getComponentCount() > 0)
          {
            final Component l_label = ((JPanel) l_panel).getComponent(0);
            if (l_label instanceof JLabel)
            {
              ((JLabel) l_label).setIcon(l_icon);
            }
          }
        }
      }
    }
  }

  /**
   * Listener um Tabbeschriftung bei IDevicePage bei Verändeung anpassen.
   * 
   * @see DeviceStatusChangedListener
   * 
   */
  private static class PageLabelChangedListener implements PropertyChangeListener
  {
    private final TabContainer m_tab;

    public PageLabelChangedListener(final TabContainer tab)
    {
      m_tab = tab;
    }

    public void propertyChange(final PropertyChangeEvent evt)
    {
      final String l_propertyName = evt.getPropertyName();

      if (0 != l_propertyName.compareToIgnoreCase("LabelProperty"))
      {
        return;
      }

      final IDevicePage l_page = (IDevicePage) evt.getSource();

      int l_tabIndex = -1;
      for (int loop = 0; loop < m_tab.getTabCount(); loop++)
      {
        final IViewElement l_currentPage = (IViewElement) m_tab.getComponentAt(loop);
        if (l_currentPage instanceof IDevicePage &&
                  ((IDevicePage) l_currentPage).getIdent().equals(l_page.getIdent()))
        {
          l_tabIndex = loop;

          // todo warum ist hier ein JPanel und der LabelText ist im ersten Label vom Panel?!
          final Component l_panel = m_tab.getTabComponentAt(l_tabIndex);
          if (l_panel instanceof JPanel && ((JPanel) l_panel).getComponentCount() > 0)
          {
            final Component l_label = ((JPanel) l_panel).getComponent(0);
            // The caption is only read from DevicePage instances. For other IDevicePage tabs the
            // label keeps its text.
            if (l_label instanceof JLabel && l_currentPage instanceof DevicePage)
            {
              ((JLabel) l_label).setText(((DevicePage) l_currentPage).getCaption());
            }
          }
        }
      }
    }
  }

  /**
   * Ctor.
   */
  public TabContainer()
  {
    super();

    setCanCloseTabs(true);

    // Doppelklick auf TabContainer aktiviert Maximize
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // Only a left double click toggles. Other buttons and single clicks are ignored.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
        {
          setMaximized( !isMaximized());
        }
      }
    });
  }

  /**
   * Methode um Items zu Popup-Menü hinzuzufügen.
   * 
   * Folgende Punkte werden dabei durch den Container hinzugefügt: <br>
   * - Maximieren und Minimieren des TabContainers
   * 
   * @param popupMenu
   *          Menü, welches um Items erweitert werden soll.
   */
  protected void addMenuItems(final ETPopupMenu popupMenu)
  {
    super.addMenuItems(popupMenu);

    m_maximizeAction = new ToggleMaximizeAction();
    m_maximizeAction.putValue(Action.NAME, Resources.getText("TOOL_TABCONTAINER_POPUP_MAXIMIZE"));
    m_minimizeAction = new ToggleMaximizeAction();
    m_minimizeAction.putValue(Action.NAME, Resources.getText("TOOL_TABCONTAINER_POPUP_MINIMIZE"));

    // Both entries are always added. updateMaximizeActionsState decides which one can be used.
    popupMenu.add(createItem(m_maximizeAction, 0));
    popupMenu.add(createItem(m_minimizeAction, 0));
  }

  /**
   * Methode um Keystroke-Commands hier im TabContainer zu regeistrieren.
   */
  protected void registerActions()
  {
    super.registerActions();

    final int l_condition = WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
    // This separate instance is not covered by updateMaximizeActionsState. Ctrl+Space works while
    // focus is anywhere inside the container, and on an empty container it is a no-op through
    // setMaximized.
    registerKeystrokeAction(TOGGLE_MAXIMIZED, new ToggleMaximizeAction(), l_condition);
  }

  /**
   * Initialisieren des TabContainers. Erzeugen von verschiedenen Handler für Drop-Aktionen.
   * 
   * @param tabViewPanel
   *          Ein TabContainer kann nur in einem TabViewPanel verwendet werden.
   */
  public void initialize(final TabViewPanel tabViewPanel)
  {
    m_tabViewPanel = tabViewPanel;

    // initialize may be called again. The panel is replaced each time, but the handlers are
    // created only while unset, which includes after terminate.
    if (m_lruHandler == null)
    {
      m_lruHandler = new TabContainerLRUHandler();
      m_lruHandler.initialize(this);
    }
    if (m_transferHandler == null)
    {
      m_transferHandler = new TabContainerTransferHandler();
      m_transferHandler.initialize(m_tabViewPanel, this);
    }

    updateMaximizeActionsState();
  }

  /**
   * Methode um Handler zu terminieren und alle Tabs zu entfernen.
   */
  public void terminate()
  {
    if (m_transferHandler != null)
    {
      m_transferHandler.terminate();
      m_transferHandler = null;
    }
    if (m_lruHandler != null)
    {
      m_lruHandler.terminate();
      m_lruHandler = null;
    }
    // Always removes index 0, because the remaining tabs shift down after each removal.
    while (getTabCount() > 0)
    {
      final Component l_component = getComponentAt(0);
      if (l_component instanceof IViewElement)
      {
        remove(l_component);
      }
      else
      {
        super.removeTabAt(0);
      }
    }
  }

  /**
   * Abfragen, ob der TabContainer maximiert ist.
   * 
   * @return <code>true</code>, falls der TabContainer maximiert ist, sonst <code>false</code>.
   */
  public boolean isMaximized()
  {
    // Needs initialize to have set the panel first. Maximized state is held by the TabViewPanel,
    // not by this container.
    return m_tabViewPanel.isMaximizedTabContainer(this);
  }

  /**
   * Maximieren bzw. Minimieren des TabContainers.
   * 
   * @param maximized
   *          Falls <code>true</code> wird der TabContainer maximiert, sonst wird er wieder minimiert.
   */
  public void setMaximized(final boolean maximized)
  {
    // Maximizing an empty container is ignored. Minimizing always goes through.
    if (maximized && getComponentCount() == 0)
    {
      return;
    }
    if (maximized)
    {
      m_tabViewPanel.setMaximizedTabContainer(this);
      updateMaximizeActionsState();
    }
    else
    {
      m_tabViewPanel.setMaximizedTabContainer(null);
      updateMaximizeActionsState();
    }
  }

  /**
   * Updaten des Status (enabled/abled) eines ToggleMaximizeActions.
   */
  private void updateMaximizeActionsState()
  {
    // Both actions exist only after addMenuItems has run, so that must happen before initialize,
    // setMaximized or insertTab. Maximize is offered only for a non-empty container that is not
    // maximized; minimize is offered only while it is maximized.
    m_maximizeAction.setEnabled( !isMaximized() && getComponentCount() > 0);
    m_minimizeAction.setEnabled(isMaximized());
  }

  /**
   * Überladene Methode um Seite einzufügen.
   */
  @Override
  public void insertTab(final String title, final Icon icon, final Component component, final String tip,
      final int index)
  {
    String l_title = title;
    Icon l_newIcon = icon;
    String l_tip = tip;

    if (component instanceof IViewElement)
    {
      final IViewElement l_viewElement = (IViewElement) component;
      final INamedValues l_arguments = l_viewElement.getArguments();
      // The title passed in is replaced by the element's KEY_NAME argument, which must be a
      // String.
      l_title = (String) l_arguments.getValue("KEY_NAME");

      if (component instanceof JComponent)
      {
        // For a view element, the tooltip comes from the component itself, not from the tip
        // argument.
        l_tip = ((JComponent) component).getToolTipText();
      }

      if (l_viewElement instanceof IDevicePage)
      {
        final IDevicePage l_devicePage = (IDevicePage) l_viewElement;
        // todo: kann die Information wo sich die DevicePage befindet auch
        // auf andereren Wegen bekommen werden?
        final ITreeController l_treeController = m_tabViewPanel.getTabViewController().getTreeController();
        if (l_treeController != null)
        {
          final IDevicePageContext l_pageContext = l_treeController.getPageContext(l_devicePage.getIdent());
          final String l_treePath = l_treeController.getTextPathToDevicePage(l_pageContext);
          // The tree path replaces the tooltip only when it is non-empty.
          if (l_treePath != null && l_treePath.length() > 0)
          {
            l_tip = l_treePath;
          }
        }

        // Status
        final PropertyChangeListener l_propertyListener = new DeviceStatusChangedListener(this);

        // Statusänderungen der Seite verfolgen
        if (component instanceof IControlStateProvider)
        {
          // Both listeners are attached only to pages that provide a control state, so label
          // updates also depend on that.
          component.addPropertyChangeListener("ControlState", l_propertyListener);
          component.addPropertyChangeListener("LabelProperty", new PageLabelChangedListener(this));
        }

        // Ist der aktuelle Zustand der Seite nicht in Ordnung?
        if (l_devicePage instanceof IControlStateProvider)
        {
          // Ermittle den Status und setze im Icon mit
          final IControlStateProvider l_controlStateProvider = (IControlStateProvider) l_devicePage;

          final ControlState l_controlState = l_controlStateProvider.getControlState();

          // This chooses the same LED as DeviceStatusChangedListener, so a tab opened in a bad
          // state shows it right away.
          if (ControlState.STATUS_VIOLATED_CONDITION.equals(l_controlState))
          {
            l_newIcon = FrontendResources.getIcon("LED_RED");
          }
          else if (ControlState.STATUS_OUT_OF_SYNC.equals(l_controlState))
          {
            l_newIcon = FrontendResources.getIcon("LED_BLUE");
          }
        }
      }
    }

    // The tab is inserted first, and then its real position is looked up, since the custom title
    // component must go on that index.
    super.insertTab(l_title, l_newIcon, component, l_tip, index);

    // Componentenindex ermitteln
    final int l_iIndexOfPage = indexOfComponent(component);

    // TabTitelpanel
    final JPanel l_tabTitle = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
    // Not opaque, so the tab's own background shows through the title panel.
    l_tabTitle.setOpaque( !true);

    l_tabTitle.add(new JLabel(l_title));

    // Closebutton
    if (getCanCloseTabs())
    {
      final JLabel l_closeBtn = new JLabel(TAB_CLOSE_ICON);
      // For example, the title "Main" gives the name "TabCloseIcon-Main".
      l_closeBtn.setName("TabCloseIcon-" + l_title);

      // Aktion, wenn Button gedrückt wurde
      l_closeBtn.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(final MouseEvent e)
        {
          if (e.getButton() == MouseEvent.BUTTON1)
          {
            // Removal goes by component, not by index, because the tab's index can change after
            // other tabs are inserted or removed.
            remove(component); // Tab schließen
          }
        }
      });

      l_tabTitle.add(l_closeBtn);
    }
    l_tabTitle.setBorder(null);

    // Tabtitel anpassen
    setTabComponentAt(l_iIndexOfPage, l_tabTitle);

    // Testet ob man die Buttons aktivieren muss. Es kann ja sein, dass es der erste Tab im Container war und man das
    // Maximieren/Minimieren freigeben muss.
    updateMaximizeActionsState();

    // neue Komponente aktiv setzen
    setSelectedComponent(component);
  }

  /**
   * Überladene Methode um Tabs anzupassen.
   * 
   * @param index
   *          Index, von welchem der Tab entfernt werden soll.
   */
  @Override
  public void removeTabAt(final int index)
  {
    // Only tabs whose component is an IViewElement are removed here. Any other tab stays in place.
    final Component l_component = getComponentAt(index);
    if (l_component instanceof IViewElement)
    {
      final IViewElement l_viewElement = (IViewElement) l_component;

      // The tab is taken out before the element is hidden and terminated, so the element leaves
      // the view before it is torn down.
      super.removeTabAt(index);

      doLayout();

      // A RuntimeException from hiding or terminating is only logged, so the action update and
      // un-maximizing below still run.
      try
      {
        if (l_viewElement instanceof IShowable)
        {
          final IShowable l_showable = (IShowable) l_viewElement;
          l_showable.componentHidden();
        }
        if (l_viewElement.isInitialized())
        {
          l_viewElement.terminate();
        }
      }
      catch (final RuntimeException e)
      {
        // Fehler beim Freigeben
        LOG.log(Level.SEVERE, "Error terminating ViewElement " + l_viewElement.getClass().getName(), e);
      }

      // Testet ob noch weitere Tabs vorhanden sind im Container und gegebenfalls müssen man den Minimieren-Button
      // sperren, da er sonst weiterhin zur Verfügung steht, obwohl keine Tabs mehr vorhanden sind
      updateMaximizeActionsState();

      // When the last tab goes, the container drops out of maximized mode so the panel never shows
      // an empty maximized container.
      if (getComponentCount() == 0)
      {
        setMaximized(false);
      }
    }
  }
}
