/*
 * Manages the tabbed view area: it owns one root panel of tab containers and does each lookup,
 * selection and removal by passing a visitor over those containers. Construction creates only the
 * project adapter and the tab history manager. initialize must run before the other methods,
 * because it creates the root panel, hands it to the history manager, starts the adapter and
 * registers an app-state listener that recolors the tab labels of the active device's pages.
 * terminate unregisters that listener first, then shuts down the history manager, the root panel
 * and the adapter.
 */
package de.galrivio.sopas.et.swinggui.multiview.tabbedviewarea;

import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.et.swinggui.multiview.services.common.AppStateListenerAdapter;
import de.galrivio.sopas.et.swinggui.multiview.services.common.IAppStateListener;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.et.swinggui.multiview.tabbedviewarea.automation.TabViewControllerProjectAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.TabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.ITabHistoryManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.TabHistoryManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.AbstractComponentVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.FindComponentByClassVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.FindDevicePageByIdentVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.FindTabContainerAncestorVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.HasOpenPagesForDeviceVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.ITabContainerVisitor;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class TabViewController
  implements ITabViewController
{
  private static final Logger LOG = Logger.getLogger(TabViewController.class.getName());

  /**
   * Set in initialize and nulled in terminate; the methods below call getTabRootPanel without a
   * null check, so they need initialize to have run and terminate not yet.
   */
  private TabViewPanel m_rootPanel;

  private ITreeController m_treeController;

  private final TabViewControllerProjectAdapter m_coreAdapter;

  /** Default setting for allowing tab container to close all tabs */
  private final boolean m_canCloseTabsDefault;

  /**
   * Kept so terminate can remove the same listener instance that initialize registered.
   */
  private IAppStateListener m_appStateListener;

  private TabHistoryManager m_tabHistoryManager;

  private IAppStateManager m_asm;

  public TabViewController()
  {
    // Defaults to letting tab containers close all their tabs.
    this(true);
  }

  public TabViewController(boolean canCloseTabsDefault)
  {
    m_canCloseTabsDefault = canCloseTabsDefault;
    // The adapter and history manager exist from construction on, so terminate can shut them down
    // even if initialize never ran.
    m_coreAdapter = new TabViewControllerProjectAdapter(this);
    m_tabHistoryManager = new TabHistoryManager();
  }

  public void initialize(IETCore core, final ITreeController treeController,
          IPageManager pageManager, IAppStateManager asm)
  {
    m_treeController = treeController;
    // Stored before the listener is built, because its callback reads the active device through
    // this field.
    m_asm = asm;

    // The panel must exist before the history manager is initialized, since it is handed over
    // there.
    m_rootPanel = new TabViewPanel(m_canCloseTabsDefault);
    m_rootPanel.initialize(this);

    m_coreAdapter.initialize(core);

    m_tabHistoryManager.initialize(m_rootPanel, pageManager);

    // highlights the tabs of pages that belong to the active device
    m_appStateListener = new AppStateListenerAdapter()
    {
      @Override
      public void deviceChanged(IDeviceObject device, IAppStateInfo info)
      {
        // The device argument is not used; the active device is read again from the state manager
        // inside the visitor, and all tabs in all containers are walked.
        getTabRootPanel().visitTabContainers(new ITabContainerVisitor()
        {

          @Override
          public int visit(ITabViewPanel rootPanel, TabContainer tabContainer)
          {
            IDeviceObject l_device = m_asm.getActiveDevice();
            for (int i = 0; i < tabContainer.getTabCount(); i++)
            {
              if(tabContainer.getComponentAt(i) instanceof DevicePage)
              {
                DevicePage l_page = (DevicePage) tabContainer.getComponentAt(i);
                Component l_comp = tabContainer.getTabComponentAt(i);
                // Only tabs whose custom tab component is a JLabel get recolored; a tab with no
                // custom component is left alone.
                if(l_comp != null && l_comp instanceof JLabel)
                {
                  JLabel l_tab = (JLabel) tabContainer.getTabComponentAt(i);
                  // Identity comparison: the page's device must be the very same object as the
                  // active device, so an equal but distinct object gets the normal color.
                  if(l_page.getIdent().getDevice() == l_device)
                  {
                    l_tab.setForeground(UIManager.getColor("textHighlight"));
                  }
                  else
                  {
                    l_tab.setForeground(UIManager.getColor("TabbedPane.foreground"));
                  }
                }
              }
            }
            return 0;
          }
        });
      }
    };

    asm.addAppStateListener(m_appStateListener);
  }

  public void terminate()
  {
    // Both fields are null if initialize never ran; nulling the listener afterwards makes a second
    // terminate skip the removal.
    if (m_asm != null && m_appStateListener != null)
    {
      m_asm.removeAppStateListener(m_appStateListener);
      m_appStateListener = null;
    }
    m_tabHistoryManager.terminate();
    // Same guard as above: a second terminate skips the panel.
    if (m_rootPanel != null)
    {
      m_rootPanel.terminate();
      m_rootPanel = null;
    }

    m_coreAdapter.terminate();
    m_treeController = null;
  }

  @Override
  public ITabViewPanel getTabRootPanel()
  {
    return m_rootPanel;
  }

  @Override
  public ITreeController getTreeController()
  {
    return m_treeController;
  }

  @Override
  public ITabHistoryManager getTabHistoryManager()
  {
    return m_tabHistoryManager;
  }

  @Override
  public void addViewElementToCurrentTab(IViewElement viewElement)
  {
    // A view element that is not a Component is ignored without any message.
    if (viewElement instanceof Component)
    {
      TabContainer l_currentTabContainer = getTabRootPanel().getCurrentTabContainer();

      l_currentTabContainer.add((Component)viewElement);
    }
  }

  @Override
  public void addToTabContainer(Component component, int tabContainerIndex)
  {
    int l_numTabContainers = getTabRootPanel().getTabContainerCount();
    TabContainer l_tabContainer = getTabRootPanel().getCurrentTabContainer();

    // An index outside the range falls back to the current container: with 2 containers, index 1
    // picks the second, while 2 or -1 both land in the current one.
    if(tabContainerIndex >= 0 && tabContainerIndex < l_numTabContainers)
    {
      l_tabContainer = getTabRootPanel().getTabContainer(tabContainerIndex);
    }

    l_tabContainer.add(component);
  }

  @Override
  public boolean selectViewElementInTab(IViewElement viewElement)
  {
    if (viewElement instanceof Component)
    {
      FindTabContainerAncestorVisitor l_visitor = new FindTabContainerAncestorVisitor((Component)viewElement);

      getTabRootPanel().visitTabContainers(l_visitor);

      TabContainer l_tabContainer = l_visitor.getTabContainer();

      // The container is made current and the element selected only when a container holding it
      // was found; otherwise nothing changes and false is returned.
      if (l_visitor.isFound())
      {
        getTabRootPanel().setCurrentTabContainer(l_tabContainer);
        l_tabContainer.setSelectedComponent((Component)viewElement);
      }

      return l_visitor.isFound();
    }
    return false;
  }

  @Override
  public boolean selectViewElementInTabByClass(Class myClass)
  {
    FindComponentByClassVisitor l_visitor = new FindComponentByClassVisitor(myClass);
    getTabRootPanel().visitTabContainers(l_visitor);

    if (l_visitor.isFound())
    {
      // An exception while selecting is logged and swallowed, so true is still returned when the
      // component was found but selecting it failed.
      try
      {
        getTabRootPanel().setCurrentTabContainer(l_visitor.getTabContainer());
        l_visitor.getTabContainer().setSelectedComponent(
                l_visitor.getComponent());
      }
      catch (Exception e)
      {
        LOG.log(Level.SEVERE, "Error launching swing worker");
      }
    }
    return l_visitor.isFound();
  }

  /**
   * Closes the pages of all devices: every IViewElement is removed from its tab container.
   */
  @Override
  public void removeAllViewElements()
  {
    getTabRootPanel().visitTabContainers(new AbstractComponentVisitor()
    {
      @Override
      protected int visit(ITabViewPanel rootPanel, TabContainer tabContainer, Component component)
      {
        // Only IViewElement components are removed, whatever device they belong to; other
        // components stay.
        if (component instanceof IViewElement)
        {
          tabContainer.remove(component);
        }
        return 0;
      }
    });
  }

  /**
   * Closes only the view elements whose arguments map KEY_DEVICE to this exact device object;
   * elements with no arguments are kept.
   */
  public void removeAllViewElements(final IDeviceObject device)
  {

    // With no tab containers there is nothing to walk.
    if (getTabRootPanel().getTabContainerCount() > 0)
    {

      final AbstractComponentVisitor l_visitor = new AbstractComponentVisitor()
      {

        @Override
        protected int visit(ITabViewPanel rootPanel, TabContainer tabContainer, Component component)
        {
          if (component instanceof IViewElement)
          {
            IViewElement l_viewElement = (IViewElement) component;

            INamedValues l_args = l_viewElement.getArguments();
            if (l_args != null)
            {
              IDeviceObject l_currentDevice = (IDeviceObject) l_args.getValue("KEY_DEVICE");

              // Identity comparison, as in the highlight listener; a null device matches elements
              // whose KEY_DEVICE value is null.
              if(l_currentDevice == device)
              {
                tabContainer.remove((Component)l_viewElement);
              }
            }
          }
          return 0;
        }
      };

      getTabRootPanel().visitTabContainers(l_visitor);

    }
  }

  @Override
  public IDevicePage getDevicePageForPageIdent(DevicePageIdent ident)
  {
    // A null ident returns null without walking the containers.
    if(ident == null)
    {
      return null;
    }
    FindDevicePageByIdentVisitor l_visitor = new FindDevicePageByIdentVisitor(ident);

    getTabRootPanel().visitTabContainers(l_visitor);

    return l_visitor.getDevicePage();
  }

  @Override
  public boolean hasOpenPagesForDevice(final IDeviceObject device)
  {
    // The answer is the visitor's found flag after the walk.
    HasOpenPagesForDeviceVisitor l_visitor = new HasOpenPagesForDeviceVisitor(device);
    getTabRootPanel().visitTabContainers(l_visitor);
    return l_visitor.isFound();
  }

  @Override
  public void removeDevicePage(DevicePageIdent devicePageIdent)
  {
    FindDevicePageByIdentVisitor l_visitor = new FindDevicePageByIdentVisitor(devicePageIdent);

    getTabRootPanel().visitTabContainers(l_visitor);

    // The component is removed from its container before the page is terminated; when no page
    // matches, nothing happens.
    if(l_visitor.isFound())
    {
      l_visitor.getTabContainer().remove(l_visitor.getComponent());
      l_visitor.getDevicePage().terminate();
    }
  }
}
