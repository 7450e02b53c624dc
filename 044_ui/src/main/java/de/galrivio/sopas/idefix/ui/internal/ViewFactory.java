/*
 * Builds the UI structures a device plugs in: basic navigations, workflows and breadcrumb
 * navigations with their items or steps, single-view, tab, multi-view and details panels, and
 * views, and it loads FXML for controllers. A panel created from a controller flows through
 * loadFXML, which finds the FXML file and resource bundle from the controller's class and then
 * parses the file through a fresh FXMLLoader. Every FXML load uses the one wrapped device class
 * loader held by the factory. Navigation and workflow creation checks the list first: it must be
 * non-null and non-empty, with at most one production-restricted and one developer-restricted
 * entry.
 */
package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.ui.api.DFXIconSet;
import de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigation;
import de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigationItem;
import de.galrivio.sopas.idefix.ui.api.IDFXBreadCrumbItem;
import de.galrivio.sopas.idefix.ui.api.IDFXBreadCrumbNavigation;
import de.galrivio.sopas.idefix.ui.api.IDFXDetailsPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXDetailsView;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXTabPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXView;
import de.galrivio.sopas.idefix.ui.api.IDFXViewFactory;
import de.galrivio.sopas.idefix.ui.api.IDFXWorkflow;
import de.galrivio.sopas.idefix.ui.api.IDFXWorkflowStep;
import de.galrivio.sopas.idefix.ui.api.functionalinterfaces.IDFXPanelSupplier;
import de.galrivio.sopas.idefix.ui.api.functionalinterfaces.IDFXTabPanelSupplier;
import de.galrivio.sopas.idefix.ui.internal.navigation.basic.BasicNavigation;
import de.galrivio.sopas.idefix.ui.internal.navigation.basic.BasicNavigationItem;
import de.galrivio.sopas.idefix.ui.internal.navigation.basic.RestrictedBasicNavigationItem;
import de.galrivio.sopas.idefix.ui.internal.navigation.breadcrumb.BreadCrumbItem;
import de.galrivio.sopas.idefix.ui.internal.navigation.breadcrumb.BreadCrumbNavigation;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.fxml.OptimizedFXMLClassLoader;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;

/**
 * The <code>ViewFactory</code> implements the {@link IDFXViewFactory}.
 * So it provides a way to create all kind of views.
 *
 */
public final class ViewFactory implements IDFXViewFactory
{
  /** The logger. */
  private final Logger LOG = Logger.getLogger(ViewFactory.class.getName());

  /** The classloader of the device. */
  private final ClassLoader m_deviceClassLoader;

  /**
   * Instantiates a new view factory.
   *
   * @param p_deviceClassLoader
   *          the device class loader to set
   */
  public ViewFactory(final ClassLoader p_deviceClassLoader)
  {
    // The given loader is wrapped once here; every FXMLLoader created below resolves classes
    // through this wrapper rather than through the raw device loader.
    m_deviceClassLoader = new OptimizedFXMLClassLoader(p_deviceClassLoader);
  }

  @Override
  public IDFXBasicNavigation createBasicNavigation(final IDFXBasicNavigationItem... p_items)
  {
    // A single null argument arrives as a one-element array holding null and is rejected like a
    // null array; arrays with several elements pass here even if some entries are null.
    if (p_items == null || (p_items.length == 1 && p_items[0] == null))
    {
      throw new NullPointerException("The items for a BasicNavigation must not be null!");
    }
    // The array is viewed as a list so the list overload applies the emptiness and restriction
    // checks; a call with no arguments ends there with IllegalArgumentException.
    return createBasicNavigation(Arrays.asList(p_items));
  }

  @Override
  public IDFXBasicNavigation createBasicNavigation(final List<IDFXBasicNavigationItem> p_items)
  {
    Objects.requireNonNull(p_items, "Items for BasicNavigation is null!");
    if (p_items.isEmpty())
    {
      throw new IllegalArgumentException("The items for a BasicNavigation must not be empty!");
    }

    // Only RestrictedBasicNavigationItem entries at PRODUCTION level are counted; for example two
    // items from createBasicNavigationItemForProduction give a count of 2 and are rejected, while
    // any number of unrestricted items is fine.
    if (p_items.stream().filter(i -> i instanceof RestrictedBasicNavigationItem && ((RestrictedBasicNavigationItem) i).getRestrictedToLevel() == DFXUserLevel.PRODUCTION).count() > 1)
    {
      throw new IllegalArgumentException("It's only one item for production permitted!");
    }
    // Same rule for DEVELOPER level; one production item plus one developer item is allowed, since
    // each level is counted separately.
    if (p_items.stream().filter(i -> i instanceof RestrictedBasicNavigationItem && ((RestrictedBasicNavigationItem) i).getRestrictedToLevel() == DFXUserLevel.DEVELOPER).count() > 1)
    {
      throw new IllegalArgumentException("It's only one item for developer permitted!");
    }

    // The items are copied into a new observable list, so later changes to the caller's list do
    // not change this navigation's items.
    return new BasicNavigation(FXCollections.observableArrayList(p_items));
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItem(final String p_strStepLabel, final String p_strPanelTitle, final Object p_controller) throws IOException
  {
    // Loads the controller's FXML into a panel first, which is where the IOException can come
    // from, then builds the item with no east panels.
    return createBasicNavigationItem(p_strStepLabel, createPanel(p_strPanelTitle, p_controller));
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItem(final String p_strStepLabel, final String p_strPanelTitle, final Node p_content)
  {
    // Wraps the node in a panel with no toolbar, details or menu items.
    return createBasicNavigationItem(p_strStepLabel, createPanel(p_strPanelTitle, p_content));
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItem(final String p_strItemLabel, final IDFXPanel p_center, final IDFXPanel... p_east)
  {
    if (p_east != null ) {
      for(final IDFXPanel l_eastPanel : p_east) {
        // Each east panel must hand out a Panel from getPanel, or this cast throws
        // ClassCastException.
        final Panel l_panel = (Panel)l_eastPanel.getPanel();
        // An east panel whose details are visible is refused, so details only appear in the center
        // panel.
        if(l_panel.isDetailsVisible()) {
          throw new UnsupportedOperationException("EastPanels must not contain details!");
        }
      }
    }
    return new BasicNavigationItem(p_strItemLabel, p_center, FXCollections.observableArrayList(p_east));
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItem(final String p_strStepLabel, final IDFXTabPanel p_center, final IDFXPanel... p_east)
  {
    // Tab-panel centers skip the details check on their east panels.
    return new BasicNavigationItem(p_strStepLabel, p_center, FXCollections.observableArrayList(p_east));
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center)
  {
    // Developer-only item without east panels: the east callback ignores its argument and always
    // returns an empty list.
    return new RestrictedBasicNavigationItem(DFXUserLevel.DEVELOPER, p_strStepLabel, p_center, (k) -> Collections.emptyList());
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    return new RestrictedBasicNavigationItem(DFXUserLevel.DEVELOPER, p_strStepLabel, p_center, p_east);
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(final String p_strStepLabel, final IDFXTabPanelSupplier p_center)
  {
    // Adapts the tab panel supplier into a supplier of its panel; the tab panel is fetched only
    // when that lambda runs.
    return new RestrictedBasicNavigationItem(DFXUserLevel.DEVELOPER, p_strStepLabel, () -> p_center.get().getPanel());
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(final String p_strStepLabel, final IDFXTabPanelSupplier p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    // The east callback is wrapped in a no-argument lambda that calls it with null as its
    // argument.
    return new RestrictedBasicNavigationItem(DFXUserLevel.DEVELOPER, p_strStepLabel, () -> p_center.get().getPanel(), () -> p_east.call(null));
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForProduction(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center)
  {
    // Same as the developer variants but restricted to PRODUCTION level, with an empty east list.
    return new RestrictedBasicNavigationItem(DFXUserLevel.PRODUCTION, p_strStepLabel, p_center, (k) -> Collections.emptyList());
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForProduction(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    return new RestrictedBasicNavigationItem(DFXUserLevel.PRODUCTION, p_strStepLabel, p_center, p_east);
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForProduction(final String p_strStepLabel, final IDFXTabPanelSupplier p_center)
  {
    // The tab panel is fetched lazily through the lambda, as in the developer variant.
    return new RestrictedBasicNavigationItem(DFXUserLevel.PRODUCTION, p_strStepLabel, () -> p_center.get().getPanel());
  }

  @Override
  public IDFXBasicNavigationItem createBasicNavigationItemForProduction(final String p_strStepLabel, final IDFXTabPanelSupplier p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    // Adapts both suppliers for a production item; p_east receives null when invoked.
    return new RestrictedBasicNavigationItem(DFXUserLevel.PRODUCTION, p_strStepLabel, () -> p_center.get().getPanel(), () -> p_east.call(null));
  }

  @Override
  public IDFXWorkflow createWorkflow(final IDFXWorkflowStep... p_steps)
  {
    // Same null handling as createBasicNavigation: a lone null argument counts as a null array.
    if (p_steps == null || (p_steps.length == 1 && p_steps[0] == null))
    {
      throw new NullPointerException("The steps must not be null!");
    }
    return createWorkflow(Arrays.asList(p_steps));
  }

  @Override
  public IDFXWorkflow createWorkflow(final List<IDFXWorkflowStep> p_steps)
  {
    if (p_steps == null)
    {
      throw new NullPointerException("The steps must not be null!");
    }
    // An empty list, for instance from a call with no varargs, is rejected.
    if (p_steps.size() == 0)
    {
      throw new IllegalArgumentException("The steps must not be empty!");
    }
    // Only RestrictedWorkflowStep entries are counted per level; more than one production step is
    // refused.
    if (p_steps.stream().filter(s -> s instanceof RestrictedWorkflowStep && ((RestrictedWorkflowStep) s).getRestrictedToLevel() == DFXUserLevel.PRODUCTION).count() > 1)
    {
      throw new IllegalArgumentException("It's only one production workflow step permitted!");
    }
    // Likewise at most one developer step; other step types are not counted.
    if (p_steps.stream().filter(s -> s instanceof RestrictedWorkflowStep && ((RestrictedWorkflowStep) s).getRestrictedToLevel() == DFXUserLevel.DEVELOPER).count() > 1)
    {
      throw new IllegalArgumentException("It's only one developer workflow step permitted!");
    }

    // Only DeviceWorkflowStep instances count here, restricted steps do not; one device step plus
    // one production step gives 1, so a warning is logged but the workflow is still built.
    if (p_steps.stream().filter(s -> s instanceof DeviceWorkflowStep).count() < 2)
    {
      LOG.warning("The workflow consists of less than two steps. A workflow makes only sense if it has two or more steps.");
    }
    // The steps are copied into a fresh observable list owned by the workflow, so the caller's
    // list stays separate.
    final ObservableList<IDFXWorkflowStep> l_steps = FXCollections.observableArrayList();
    l_steps.addAll(p_steps);
    return new DeviceWorkflow(l_steps);
  }

  @Override
  public IDFXWorkflowStep createWorkflowStep(final String p_strStepLabel, final String p_strPanelTitle, final Object p_controller) throws IOException
  {
    // Loads the controller's FXML into a panel, then builds a step with no east panels.
    return createWorkflowStep(p_strStepLabel, createPanel(p_strPanelTitle, p_controller));
  }

  @Override
  public IDFXWorkflowStep createWorkflowStep(final String p_strStepLabel, final String p_strPanelTitle, final Node p_content)
  {
    return createWorkflowStep(p_strStepLabel, createPanel(p_strPanelTitle, p_content));
  }

  @Override
  public IDFXWorkflowStep createWorkflowStep(final String p_strStepLabel, final IDFXPanel p_center, final IDFXPanel... p_east)
  {
    // With no east panels the varargs array is empty and the loop does nothing; each panel present
    // must return a Panel from getPanel.
    for(final IDFXPanel l_eastPanel : p_east) {
      final Panel l_panel = (Panel)l_eastPanel.getPanel();
      // East panels with visible details are refused, matching the rule for basic navigation
      // items.
      if(l_panel.isDetailsVisible()) {
        throw new UnsupportedOperationException("EastPanels must not contain details!");
      }
    }
    return new DeviceWorkflowStep(p_strStepLabel, p_center, FXCollections.observableArrayList(p_east));
  }

  @Override
  public IDFXWorkflowStep createWorkflowStep(final String p_strStepLabel, final IDFXTabPanel p_center, final IDFXPanel... p_east)
  {
    // Tab-panel centers skip the details check on east panels.
    return new DeviceWorkflowStep(p_strStepLabel, p_center, FXCollections.observableArrayList(p_east));
  }

  @Override
  public IDFXWorkflowStep createProductionWorkflowStep(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center)
  {
    // Production-restricted step without east panels; its east callback always returns an empty
    // list.
    return new RestrictedWorkflowStep(DFXUserLevel.PRODUCTION, p_strStepLabel, p_center, (k) -> Collections.emptyList());
  }

  @Override
  public IDFXWorkflowStep createProductionWorkflowStep(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    return new RestrictedWorkflowStep(DFXUserLevel.PRODUCTION, p_strStepLabel, p_center, p_east);
  }

  @Override
  public IDFXWorkflowStep createProductionWorkflowStep(final String p_strStepLabel, final IDFXTabPanelSupplier p_center)
  {
    // The tab panel supplier is called only when the step asks for its center panel.
    return new RestrictedWorkflowStep(DFXUserLevel.PRODUCTION, p_strStepLabel, () -> p_center.get().getPanel());
  }

  @Override
  public IDFXWorkflowStep createProductionWorkflowStep(final String p_strStepLabel, final IDFXTabPanelSupplier p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    // The east callback is invoked with null through a no-argument lambda.
    return new RestrictedWorkflowStep(DFXUserLevel.PRODUCTION, p_strStepLabel, () -> p_center.get().getPanel(), () -> p_east.call(null));
  }

  @Override
  public IDFXWorkflowStep createDeveloperWorkflowStep(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center)
  {
    // Developer-restricted counterpart of the production steps above, again with an empty east
    // list.
    return new RestrictedWorkflowStep(DFXUserLevel.DEVELOPER, p_strStepLabel, p_center, (k) -> Collections.emptyList());
  }

  @Override
  public IDFXWorkflowStep createDeveloperWorkflowStep(final String p_strStepLabel, final IDFXCallback<Void, IDFXPanel> p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    return new RestrictedWorkflowStep(DFXUserLevel.DEVELOPER, p_strStepLabel, p_center, p_east);
  }

  @Override
  public IDFXWorkflowStep createDeveloperWorkflowStep(final String p_strStepLabel, final IDFXTabPanelSupplier p_center)
  {
    return new RestrictedWorkflowStep(DFXUserLevel.DEVELOPER, p_strStepLabel, () -> p_center.get().getPanel());
  }

  @Override
  public IDFXWorkflowStep createDeveloperWorkflowStep(final String p_strStepLabel, final IDFXTabPanelSupplier p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    // Both suppliers are adapted as in the production variant.
    return new RestrictedWorkflowStep(DFXUserLevel.DEVELOPER, p_strStepLabel, () -> p_center.get().getPanel(), () -> p_east.call(null));
  }

  @Override
  public IDFXBreadCrumbNavigation createBreadCrumbNavigation(final IDFXBreadCrumbItem... p_items)
  {
    // No null or emptiness check here; the items are passed as a fixed-size list view of the
    // varargs array.
    return new BreadCrumbNavigation(Arrays.asList(p_items));
  }

  @Override
  public IDFXBreadCrumbItem createBreadCrumbItem(final String p_strItemLabel)
  {
    // The cast picks the IDFXPanelSupplier overload, since a bare lambda would fit both supplier
    // interfaces; the supplier returns null, so the item has no center panel.
    return createBreadCrumbItem(p_strItemLabel, (IDFXPanelSupplier) () -> null);
  }

  @Override
  public IDFXBreadCrumbItem createBreadCrumbItem(final String p_strItemLabel, final IDFXPanelSupplier p_center)
  {
    // East panels default to an empty list whatever argument the callback gets.
    return createBreadCrumbItem(p_strItemLabel, p_center, (k) -> Collections.emptyList());
  }

  @Override
  public IDFXBreadCrumbItem createBreadCrumbItem(final String p_strItemLabel, final IDFXPanelSupplier p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    return new BreadCrumbItem(p_strItemLabel, p_center, p_east);
  }

  @Override
  public IDFXBreadCrumbItem createBreadCrumbItem(final String p_strItemLabel, final IDFXTabPanelSupplier p_center)
  {
    // Tab-panel variant with the same empty east default.
    return new BreadCrumbItem(p_strItemLabel, p_center, (k) -> Collections.emptyList());
  }

  @Override
  public IDFXBreadCrumbItem createBreadCrumbItem(final String p_strItemLabel, final IDFXTabPanelSupplier p_center, final IDFXCallback<Void, Collection<IDFXPanel>> p_east)
  {
    return new BreadCrumbItem(p_strItemLabel, p_center, p_east);
  }

  @Override
  public IDFXPanel createPanel(final String p_strTitle, final Object p_controller) throws IOException
  {
    // Panel without a details panel.
    return createPanel(p_strTitle, p_controller, null);
  }

  @Override
  public IDFXPanel createPanel(final String p_strTitle, final Object p_controller, final IDFXDetailsPanel p_details) throws IOException
  {
    // The FXML location and resource bundle are derived from the controller's class.
    final FXMLLoader l_fxmlLoader = loadFXML(p_controller);
    // The root is the node tree built by the load call inside loadFXML.
    final Node l_root = l_fxmlLoader.getRoot();
    // Keeps the controller with the panel; no toolbar is set and the menu item list starts empty.
    return new SingleViewPanel(p_strTitle, l_root, p_controller, null, p_details, FXCollections.observableArrayList());
  }

  @Override
  public IDFXPanel createPanel(final String p_strTitle, final URL p_fxmlUrl, final Object p_controller) throws IOException
  {
    return createPanel(p_strTitle, p_fxmlUrl, p_controller, null);
  }

  @Override
  public IDFXPanel createPanel(final String p_strTitle, final URL p_fxmlUrl, final Object p_controller, final IDFXDetailsPanel p_details) throws IOException
  {
    // Uses the given URL instead of deriving one from the controller, and loads without a resource
    // bundle.
    final FXMLLoader l_fxmlLoader = loadFXML(p_fxmlUrl, p_controller);
    final Node l_root = l_fxmlLoader.getRoot();
    return new SingleViewPanel(p_strTitle, l_root, p_controller, null, p_details, FXCollections.observableArrayList());
  }

  @Override
  public IDFXPanel createPanel(final String p_strTitle, final Node p_content)
  {
    // Passes an empty menu item array and no toolbar, which gives an empty menu list below.
    return createPanel(p_strTitle, p_content, null, new MenuItem[0]);
  }

  @Override
  public IDFXPanel createPanel(final String p_strTitle, final Node p_content, final ToolBar p_panelToolBar, final MenuItem... p_panelMenuItems)
  {
    // Adds a null details panel and keeps the menu items.
    return createPanel(p_strTitle, p_content, p_panelToolBar, null, p_panelMenuItems);
  }

  @Override
  public IDFXPanel createPanel(final String p_strTitle, final Node p_content,
                               final ToolBar p_panelToolBar, final IDFXDetailsPanel p_details,
                               final MenuItem... p_panelMenuItems)
  {
    // Content panels have no controller; the menu items are copied into an observable list.
    return new SingleViewPanel(p_strTitle, p_content, null, p_panelToolBar, p_details, FXCollections.observableArrayList(p_panelMenuItems));
  }

  @Override
  public IDFXTabPanel createTabPanel(final IDFXPanel... p_panels)
  {
    return new DFXTabPanel(p_panels);
  }

  @Override
  public IDFXPanel createMultiViewPanel(final String p_strTitle, final IDFXView... p_views)
  {
    // Multi-view panel without a details panel.
    return new MultiViewPanel(p_strTitle, p_views);
  }

  @Override
  public IDFXPanel createMultiViewPanel(final String p_strTitle, final IDFXDetailsPanel p_detailsPanel, final IDFXView... p_views)
  {
    // Refers to the same package's MultiViewPanel as above, now with a details panel.
    return new de.galrivio.sopas.idefix.ui.internal.MultiViewPanel(p_strTitle, p_detailsPanel, p_views);
  }

  @Override
  public IDFXDetailsPanel createDetailsPanel(final IDFXDetailsView... p_detailsView) {
    // A lone null view is rejected as a null array, as in the navigation and workflow checks.
    if (p_detailsView == null || (p_detailsView.length == 1 && p_detailsView[0] == null))
    {
      throw new NullPointerException("The views for details must not be null!");
    }
    // Details panels always start collapsed.
    return new DetailsPanel(IDFXDetailsPanel.DFXDetailsState.COLLPASED, Arrays.asList(p_detailsView));
  }

  @Override
  public IDFXView createView(final String p_strTitle, final DFXIconSet p_viewIcons, final Node p_content, final ToolBar p_viewToolBar, final MenuItem... p_viewMenuItems)
  {
    // Menu items are copied into an observable list; ViewImpl uses the title as tooltip text as
    // well.
    return new ViewImpl(p_strTitle, p_viewIcons, p_content, p_viewToolBar, FXCollections.observableArrayList(p_viewMenuItems));
  }

  @Override
  public IDFXDetailsView createDetailsView(final String p_strTitle, final Node p_content)
  {
    // Details views have no icons, toolbar or menu items.
    return new ViewImpl(p_strTitle, p_content);
  }
  /**
   * Loads a device specific FXML-File.
   * The FXML-File is looked up next to the controller class by its simple name,
   * the resource bundle by its fully qualified name.
   *
   * @param p_controller The controller for the FXML loader.
   * @return a ready to use {@link javafx.fxml.FXMLLoader}
   * @throws java.io.IOException Can be thrown by I/O operations.
   */
  @Override
  public FXMLLoader loadFXML(final Object p_controller) throws IOException
  {
    // Loads with no preset root, so the FXML builds its own root.
    return loadFXML(p_controller, null);
  }

  /**
   * Loads a device specific FXML-File.
   * The FXML-File is looked up next to the controller class by its simple name,
   * the resource bundle by its fully qualified name.
   *
   * @param p_controller The controller for the FXML loader.
   * @param p_root specifies the root of the object hierarchy
   * @return a ready to use {@link javafx.fxml.FXMLLoader}
   * @throws java.io.IOException Can be thrown by I/O operations.
   */
  @Override
  public FXMLLoader loadFXML(final Object p_controller, final Parent p_root) throws IOException
  {
    // Example: controller class a.b.MyController gives index of the last dot, name MyController
    // and file MyController.fxml; a class without a package gives -1 and keeps the whole name.
    final String l_strFullQualifiedName = p_controller.getClass().getName();
    final int l_iIdx = l_strFullQualifiedName.lastIndexOf('.');
    final String l_strClassName = l_strFullQualifiedName.substring(l_iIdx + 1);
    ResourceBundle l_resources = null;
    // The bundle is looked up through the controller's own class loader, not the device loader,
    // using the default locale.
    final ClassLoader l_loader = p_controller.getClass().getClassLoader();
    try
    {
      // Base name is the fully qualified class name, so a.b.MyController looks for bundles named
      // a.b.MyController; when none exists the loader gets no resources.
      l_resources = ResourceBundle.getBundle(l_strFullQualifiedName, Locale.getDefault(), l_loader);
    }
    catch (final MissingResourceException ignore)
    {
      // ignore missing resources
    }
    // The relative name resolves in the controller's package; the FXML file must exist there,
    // since the loaders open the URL without a null check.
    final URL l_fxml = p_controller.getClass().getResource(l_strClassName + ".fxml");
    // A non-null root selects the loader variant that sets a root before parsing.
    if (p_root != null)
    {
      return loadFXML(l_fxml, l_resources, p_controller, p_root);
    }
    return loadFXML(l_fxml, l_resources, p_controller);
  }

  /**
   * Loads a device specific FXML-File.
   *
   * @param p_fxmlUrl The URL for the FXML loader.
   * @param p_controller The controller for the FXML loader.
   * @return a ready to use {@link javafx.fxml.FXMLLoader}
   * @throws java.io.IOException Can be thrown by I/O operations.
   */
  @Override
  public FXMLLoader loadFXML(final URL p_fxmlUrl, final Object p_controller) throws IOException
  {
    // Loads without a resource bundle.
    return loadFXML(p_fxmlUrl, null, p_controller);
  }

  /**
   * Loads a device specific FXML-File.
   *
   * @param p_fxmlUrl The URL for the FXML loader.
   * @param p_textResources {@link java.util.ResourceBundle} object for the FXML
   *            file, if locale specific values are required.
   * @param p_controller The controller for the FXML loader.
   * @return a ready to use {@link javafx.fxml.FXMLLoader}
   * @throws java.io.IOException can be thrown by I/O operations
   */
  @Override
  @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
  public FXMLLoader loadFXML(final URL p_fxmlUrl, final ResourceBundle p_textResources, final Object p_controller) throws IOException
  {
    // A new loader is created per call, so loads never share state.
    final FXMLLoader l_loader = new FXMLLoader();
    // Classes named in the FXML are resolved through the wrapped device class loader.
    l_loader.setClassLoader(m_deviceClassLoader);
    // The location is set even though parsing reads a stream, so relative references inside the
    // FXML resolve against the file's URL.
    l_loader.setLocation(p_fxmlUrl);
    // Without an explicit controller the FXML may name its own controller class, which the loader
    // then instantiates.
    if(p_controller != null) {
      l_loader.setController(p_controller);
    }
    if(p_textResources != null) {
      l_loader.setResources(p_textResources);
    }
    // Parses the content of the URL; the loader is returned so callers can read its root and
    // controller.
    l_loader.load(p_fxmlUrl.openStream());
    return l_loader;
  }

  /**
   * Loads a device specific FXML-File.
   *
   * @param p_fxmlUrl The URL for the FXML loader.
   * @param p_controller The controller for the FXML loader.
   * @param p_root specifies the root of the object hierarchy
   * @return a ready to use {@link javafx.fxml.FXMLLoader}
   * @throws java.io.IOException Can be thrown by I/O operations.
   */
  @Override
  public FXMLLoader loadFXML(final URL p_fxmlUrl, final Object p_controller, final Parent p_root) throws IOException
  {
    // Loads with a preset root but no resource bundle.
    return loadFXML(p_fxmlUrl, null, p_controller, p_root);
  }

  /**
   * Loads a device specific FXML-File.
   *
   * @param p_fxmlUrl The URL for the FXML loader.
   * @param p_textResources {@link java.util.ResourceBundle} object for the FXML
   *            file, if locale specific values are required.
   * @param p_controller The controller for the FXML loader.
   * @param p_root specifies the root of the object hierarchy
   * @return a ready to use {@link javafx.fxml.FXMLLoader}
   * @throws java.io.IOException can be thrown by I/O operations
   */
  @Override
  @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
  public FXMLLoader loadFXML(final URL p_fxmlUrl, final ResourceBundle p_textResources, final Object p_controller, final Parent p_root) throws IOException
  {
    final FXMLLoader l_loader = new FXMLLoader();
    l_loader.setClassLoader(m_deviceClassLoader);
    l_loader.setLocation(p_fxmlUrl);
    if(p_controller != null) {
      l_loader.setController(p_controller);
    }
    if(p_textResources != null) {
      l_loader.setResources(p_textResources);
    }
    // The root is required in this variant; the check runs after configuration but before anything
    // is parsed.
    if(p_root == null) {
      throw new IllegalArgumentException("root must not be null!");
    }
    // A preset root is what FXML files using fx:root expect to be filled in.
    l_loader.setRoot(p_root);
    l_loader.load(p_fxmlUrl.openStream());
    return l_loader;
  }
}
