package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.ui.api.functionalinterfaces.IDFXPanelSupplier;
import de.galrivio.sopas.idefix.ui.api.functionalinterfaces.IDFXTabPanelSupplier;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;

/**
 * Factory for all kind of Idefix UI elements.
 * Any functionality in the Idefix plugin bundles for creating UI elements should be based on this interface.
 * Do not implement this interface.
 */
public interface IDFXViewFactory {
	// WORK-FLOW
	/**
	 * Creates a work-flow.
	 * @param in_steps the work-flow steps
	 * @return the work-flow manager
	 */
	IDFXWorkflow createWorkflow(IDFXWorkflowStep... in_steps);

	/**
	 * Creates a work-flow.
	 * @param in_steps the work-flow steps
	 * @return the work-flow manager
	 */
	IDFXWorkflow createWorkflow(List<IDFXWorkflowStep> in_steps);

	/**
	 * Creates a work-flow step with a {@link FXMLLoader}.
	 * Note that a work-flow step must be loaded.
	 * 
	 * @param in_id	the id of the step
	 * @param in_title	the title of the work-flow step
	 * @param in_controller	the controller to load
	 * @return	the new work-flow step
	 * @throws IOException if the fxml location cannot be found or read
	 */
	IDFXWorkflowStep createWorkflowStep(String in_id, String in_title, Object in_controller) throws IOException;

	/**
	 * Creates a work-flow step with pre-loaded content.
	 * @param in_id	the id of the step
	 * @param in_title	the title of the work-flow step
	 * @param in_content	the content of the step
	 * @return	the new work-flow step
	 */
	IDFXWorkflowStep createWorkflowStep(String in_id, String in_title, Node in_content);

	/**
	 * Creates a work-flow step with one or more panels.
	 * @param in_title	the title of the work-flow step
	 * @param in_mainPanel Main panel to add to the step
	 * @param in_subPanels An optional collection of sub panels
	 * @return the new work-flow step
	 */
	IDFXWorkflowStep createWorkflowStep(String in_title, IDFXPanel in_mainPanel, IDFXPanel... in_subPanels);

	/**
	 * Creates a work-flow step with a tab panel.
	 * @param in_title	the title of the work-flow step
	 * @param in_tabPanel	the tab panel to add to the step
	 * @param in_subPanels An optional collection of sub panels
	 * @return the new work-flow step
	 */
	IDFXWorkflowStep createWorkflowStep(String in_title, IDFXTabPanel in_tabPanel, IDFXPanel... in_subPanels);

	/**
	 * Creates a work-flow step for production.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_mainPanelCallback Main panel callback to add to the step
	 * @return	the new work-flow step
	 */
	IDFXWorkflowStep createProductionWorkflowStep(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback);

	/**
	 * Creates a work-flow step for production.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_mainPanelCallback Main panel callback to add to the step
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels
	 * @return	the new work-flow step
	 */
	IDFXWorkflowStep createProductionWorkflowStep(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback,
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);

	/**
	 * Creates a work-flow step with some tab panels for production.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_tabPanelsSupplier	the tab panels
	 * @return the new work-flow step
	 */
	IDFXWorkflowStep createProductionWorkflowStep(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier);

	/**
	 * Creates a work-flow step with some tab panels for production.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_tabPanelsSupplier	the tab panels
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels
	 * @return the new work-flow step
	 */
	IDFXWorkflowStep createProductionWorkflowStep(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier,
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);

	/**
	 * Creates a work-flow step for the developers.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_mainPanelCallback Main panel callback to add to the step
	 * @return	the new work-flow step
	 */
	IDFXWorkflowStep createDeveloperWorkflowStep(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback);

	/**
	 * Creates a work-flow step for the developers.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_mainPanelCallback Main panel callback to add to the step
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels
	 * @return	the new work-flow step
	 */
	IDFXWorkflowStep createDeveloperWorkflowStep(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback,
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);

	/**
	 * Creates a work-flow step with some tab panels for the developers.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_tabPanelsSupplier	the tab panels
	 * @return the new work-flow step
	 */
	IDFXWorkflowStep createDeveloperWorkflowStep(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier);

	/**
	 * Creates a work-flow step with some tab panels for the developers.
	 * 
	 * @param in_title	the title of the work-flow step
	 * @param in_tabPanelsSupplier	the tab panels
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels
	 * @return the new work-flow step
	 */
	IDFXWorkflowStep createDeveloperWorkflowStep(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier,
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);
	
	/**
	 * Creates a basic navigation.
	 * @param in_navigationItems the basic navigation items
	 * @return the basic navigation
	 */
	IDFXBasicNavigation createBasicNavigation(IDFXBasicNavigationItem... in_navigationItems);

	/**
	 * Creates a basic navigation.
	 * @param in_navigationItems the basic navigation items
	 * @return the basic navigation
	 */
	IDFXBasicNavigation createBasicNavigation(List<IDFXBasicNavigationItem> in_navigationItems);

	/**
	 * Creates a basic navigation item with a {@link FXMLLoader}.
	 * Note that a basic navigation item must be loaded.
	 * 
	 * @param in_id	the id of the item
	 * @param in_title	 the title of the basic navigation item
	 * @param in_controller	the controller to load
	 * @return	the new basic navigation item
	 * @throws IOException if the fxml location cannot be found or read
	 */
	IDFXBasicNavigationItem createBasicNavigationItem(String in_id, String in_title, Object in_controller) throws IOException;
	
	/**
	 * Creates a basic navigation item with pre-loaded content.
	 * @param in_id	the id of the item
	 * @param in_title	 the title of the basic navigation item
	 * @param in_content	 the content of the item
	 * @return	the new basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItem(String in_id, String in_title, Node in_content);

	/**
	 * Creates a basic navigation item with one or more panels.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_mainPanel Main panel to add to the navigation item
	 * @param in_subPanels An optional collection of sub panels.
	 *   The panels will be top-down in order.
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItem(String in_title, IDFXPanel in_mainPanel, IDFXPanel... in_subPanels);

	/**
	 * Creates a basic navigation item with a tab panel.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_tabPanel	the tab panel
	 * @param in_subPanels An optional collection of sub panels.
	 *   The panels will be top-down in order.
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItem(String in_title, IDFXTabPanel in_tabPanel, IDFXPanel... in_subPanels);
	
	/**
	 * Creates a basic navigation item for production.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_mainPanelCallback Main panel callback to add to the navigation item
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForProduction(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback);

	/**
	 * Creates a basic navigation item for production.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_mainPanelCallback Main panel callback to add to the navigation item
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels.
	 *   The panels will be top-down in order.
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForProduction(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback, 
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);

	/**
	 * Creates a basic navigation item with some tab panels for production.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_tabPanelsSupplier	the tab panels
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForProduction(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier);

	/**
	 * Creates a basic navigation item with some tab panels for production.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_tabPanelsSupplier	the tab panels
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForProduction(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier,
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);
	
	/**
	 * Creates a basic navigation item for the developers.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_mainPanelCallback Main panel callback to add to the navigation item
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback);

	/**
	 * Creates a basic navigation item for the developers.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_mainPanelCallback Main panel callback to add to the navigation item
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels.
	 *   The panels will be top-down in order.
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(String in_title, IDFXCallback<Void, IDFXPanel> in_mainPanelCallback, 
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);

	/**
	 * Creates a basic navigation item with some tab panels for the developers.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_tabPanelsSupplier	the tab panels
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier);

	/**
	 * Creates a basic navigation item with some tab panels for the developers.
	 * 
	 * @param in_title	the title of the navigation item
	 * @param in_tabPanelsSupplier	the tab panels
	 * @param in_subPanelsCallback A callback for an optional collection of sub-panels
	 * @return the basic navigation item
	 */
	IDFXBasicNavigationItem createBasicNavigationItemForDeveloper(String in_title, IDFXTabPanelSupplier in_tabPanelsSupplier,
			IDFXCallback<Void, Collection<IDFXPanel>> in_subPanelsCallback);
	
	/**
	 * Creates a breadcrumb navigation.
	 * @param in_items the breadcrumb navigation items
	 * @return the breadcrumb navigation
	 */
	IDFXBreadCrumbNavigation createBreadCrumbNavigation(IDFXBreadCrumbItem... in_items);

	/**
	 * Creates a breadcrumb navigation item.
	 * @param in_title	the title of the breadcrumb item
	 * @param in_contentSupplier	the supplier of the item content
	 * @return	the new breadcrumb item
	 */
	IDFXBreadCrumbItem createBreadCrumbItem(String in_title, IDFXPanelSupplier in_contentSupplier);

	/**
	 * Creates a breadcrumb navigation item.
	 * 
	 * @param in_title	the title of the breadcrumb item
	 * @param in_contentSupplier	the supplier the item content
	 * @param in_subContentSupplier the supplier of the sub-content of the item
	 * @return the new breadcrumb item
	 */
	IDFXBreadCrumbItem createBreadCrumbItem(String in_title, IDFXPanelSupplier in_contentSupplier, IDFXCallback<Void, Collection<IDFXPanel>> in_subContentSupplier);

	/**
	 * Creates a breadcrumb navigation item.
	 * @param in_title	the title of the breadcrumb item
	 * @return the new breadcrumb item
	 */
	IDFXBreadCrumbItem createBreadCrumbItem(String in_title);

	/**
	 * Creates a breadcrumb navigation item.
	 * @param in_title	the title of the breadcrumb item
	 * @param in_tabPanelSupplier the supplier of the newly created tab panels
	 * @return the new breadcrumb item
	 */
	IDFXBreadCrumbItem createBreadCrumbItem(String in_title, IDFXTabPanelSupplier in_tabPanelSupplier);

	/**
	 * Creates a breadcrumb navigation item.
	 * 
	 * @param in_title the title of the breadcrumb item
	 * @param in_tabPanelSupplier the supplier of the newly created tab panels
	 * @param in_subContentSupplier the supplier of the sub-content of the item
	 * @return the new breadcrumb item
	 */
	IDFXBreadCrumbItem createBreadCrumbItem(String in_title, IDFXTabPanelSupplier in_tabPanelSupplier, IDFXCallback<Void, Collection<IDFXPanel>> in_subContentSupplier);

	/**
	 * Creates a panel with a controller. The panel will then have an id, the controller and a content.
	 * 
	 * @param in_id The id of the panel. Can be null.
	 * @param in_controller The controller of the panel's content.
	 * @return the new panel
	 * @throws IOException if the fxml location cannot be found or read
	 */
	IDFXPanel createPanel(String in_id, Object in_controller) throws IOException;

	/**
	 * Creates a panel with a controller and a details panel. The panel will then have an id, the controller and a content,
	 * with a new details panel.
	 * 
	 * @param in_id The id of the panel. Can be null.
	 * @param in_controller The controller of the panel's content.
	 * @param in_detailsPanel An optional details panel, which will then appear on the right side of the main panel's content.
	 * 
	 * @return the new panel
	 * @throws IOException if the fxml location cannot be found or read
	 */
	IDFXPanel createPanel(String in_id, Object in_controller, IDFXDetailsPanel in_detailsPanel) throws IOException;

	/**
	 * Creates a panel with an fxml location. The panel will then have an id, the fxml content and an optional controller.
	 * 
	 * @param in_id The id of the panel. Can be null.
	 * @param in_fxmlLocation The location of the FXML which contains the panel's content and must not be null.
	 * @param in_controller The optional controller of the panel's content.
	 * @return the new panel
	 * @throws IOException if the fxml location cannot be found or read
	 */
	IDFXPanel createPanel(String in_id, URL in_fxmlLocation, Object in_controller) throws IOException;

	/**
	 * Creates a panel with an fxml location and a details panel. The panel will then have an id, the fxml content
	 * and an optional controller, with a new details panel.
	 * 
	 * @param in_id The id of the panel. Can be null.
	 * @param in_fxmlLocation The location of the FXML which contains the panel's content and must not be null.
	 * @param in_controller The optional controller of the panel's content.
	 * @param in_detailsPanel An optional details panel, which will then appear on the right side of the main panel's content.
	 * @return the new panel
	 * @throws IOException if the fxml location cannot be found or read
	 */
	IDFXPanel createPanel(String in_id, URL in_fxmlLocation, Object in_controller, IDFXDetailsPanel in_detailsPanel) throws IOException;

	/**
	 * Creates a panel with the provided content. The id of the panel can be null.
	 * 
	 * @param in_id	the id of the panel
	 * @param in_content	the content of the panel
	 * @return	the new panel
	 */
	IDFXPanel createPanel(String in_id, Node in_content);

	/**
	 * Creates a panel with the provided content, tool bar and menu items. The id of the panel can be null.
	 * 
	 * @param in_id	the id of the panel
	 * @param in_content the content of the panel
	 * @param in_panelToolBar The tool bar of the panel.
	 * @param in_menuItems An optional collection of menuItems. The items are meant for the panel's context menu.
	 *   The MenuItem's appear in the ascending order.
	 *   
	 * @return	the new panel
	 */
	IDFXPanel createPanel(String in_id, Node in_content, ToolBar in_panelToolBar, MenuItem... in_menuItems);

	/**
	 * Creates a panel with the provided content, tool bar, details panel and menu items. The id of the panel can be null.
	 * 
	 * @param in_id	the id of the panel
	 * @param in_content	the content of the panel
	 * @param in_panelToolBar The tool bar of the panel. 
	 * @param in_detailsPanel An optional details panel, which will then appear on the right side of the main panel's content.		 
	 * @param in_menuItems An optional collection of MenuItems. The items are meant for the panel's context menu.
	 *   The MenuItem's appear in the ascending order.
	 * @return	the new panel
	 */
	IDFXPanel createPanel(String in_id, Node in_content, ToolBar in_panelToolBar, IDFXDetailsPanel in_detailsPanel, MenuItem... in_menuItems);
	
	/**
	 * Creates a panel with all the provided content for the tab pane
	 * 
	 * @param in_contents	the contents of the tabs
	 * @return	the new tab panel
	 */
	IDFXTabPanel createTabPanel(IDFXPanel... in_contents);
	
	/**
	 * Creates a multi panel with the provided views. The id of the panel can be null.
	 * @param in_id	the id of the panel
	 * @param in_views	the views
	 * @return	the new panel
	 */
	IDFXPanel createMultiViewPanel(String in_id, IDFXView... in_views);

	/**
	 * Creates a multi panel with the provided views and a details panel. The id of the panel can be null.
	 * @param in_id	the id of the panel
	 * @param in_detailsPanel A details panel, which will then appear on the right side of the main panel's content.	
	 * @param in_views	the views
	 * @return	the new panel
	 */
	IDFXPanel createMultiViewPanel(String in_id, IDFXDetailsPanel in_detailsPanel, IDFXView... in_views);

	/**
	 * Creates a details panel with the views.
	 * @param in_detailsViews the views
	 * @return the new details panel
	 */
	IDFXDetailsPanel createDetailsPanel(IDFXDetailsView... in_detailsViews);

	/**
	 * Creates a view with id, icon, content, tool bar and menu items.
	 * 
	 * @param in_id The id of the view. Can be null.
	 * @param in_iconSet An optional icon, which can be shown in the view's tab.
	 * @param in_content The content of the view.
	 * @param in_viewToolBar The tool bar of the view.
	 * @param in_menuItems An optional collection of menu items.
	 * @return The new view.
	 */
	IDFXView createView(String in_id, DFXIconSet in_iconSet, Node in_content,
			ToolBar in_viewToolBar, MenuItem... in_menuItems);

	/**
	 * Creates a details view with title and content.
	 * 
	 * @param in_title The title of the view.
	 * @param in_content The content of the view.
	 * @return The new view.
	 */
	IDFXDetailsView createDetailsView(String in_title, Node in_content);

	/**
	 * Loads the fxml from the default location (the fxml-file with same name like the controller class is expected in the same package)
	 * into the FXMLLoader and sets controller.
	 * @param in_controller controller to load
	 * @return FXMLLoader
	 * @throws IOException if the fxml location cannot be found or read
	 */
	FXMLLoader loadFXML(Object in_controller) throws IOException;
	
	/**
	 * Loads the fxml from the default location (the fxml-file with same name like the controller class is expected in the same package)
	 * into the FXMLLoader, sets controller and root.
	 * @param in_controller controller to load
	 * @param in_root root to load
	 * @return FXMLLoader
	 * @throws IOException if the fxml location cannot be found or read
	 */
	FXMLLoader loadFXML(Object in_controller, Parent in_root) throws IOException;
	
	/**
	 * Loads the fxml from the given location into the FXMLLoader and sets controller.
	 * @param in_fxmlLocation location to load from, can be null if controller is set
	 * @param in_controller controller to load
	 * @return FXMLLoader
	 * @throws IOException if the fxml location cannot be found or read
	 */
	FXMLLoader loadFXML(URL in_fxmlLocation, Object in_controller) throws IOException;

	/**
	 * Loads a given location with given controller and resources into the FXMLLoader.
	 * @param in_fxmlLocation location to load from, can be null if controller is set
	 * @param in_resources resource bundle to load (can be null)
	 * @param in_controller controller to load
	 * @return FXMLLoader
	 * @throws IOException if the fxml location cannot be found or read
	 */
	FXMLLoader loadFXML(URL in_fxmlLocation, ResourceBundle in_resources, Object in_controller) throws IOException;
	
	/**
	 * Loads the fxml from the given location into the FXMLLoader, sets controller and root.
	 * @param in_fxmlLocation location to load from, can be null if controller is set
	 * @param in_controller controller to load
	 * @param in_root root to load
	 * @return FXMLLoader
	 * @throws IOException if the fxml location cannot be found or read
	 */
	FXMLLoader loadFXML(URL in_fxmlLocation, Object in_controller, Parent in_root) throws IOException;

	/**
	 * Loads a given location with given controller and resources into the FXMLLoader.
	 * @param in_fxmlLocation location to load from, can be null if controller is set
	 * @param in_resources resource bundle to load (can be null)
	 * @param in_controller controller to load
	 * @param in_root root to load
	 * @return FXMLLoader
	 * @throws IOException if the fxml location cannot be found or read
	 */
	FXMLLoader loadFXML(URL in_fxmlLocation, ResourceBundle in_resources, Object in_controller, Parent in_root) throws IOException;
}
