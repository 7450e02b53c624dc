/*
 * Lets the user tick installed devices in a device tree so that they can be uninstalled. The
 * constructor loads the page layout, gives the tree check-box cells and items that write ticked
 * devices into one list, and hands that same list to an Uninstaller. Each activation clears the
 * selection, applies the preselection, publishes the uninstaller through the wizard's manager
 * property, reloads the tree from the device database and starts listening for database changes.
 * Deactivation stops listening.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceTree;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseListener;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ProgressBar;

/**
 * A page for the device management view, which shows all installed devices in a tree.
 */
public class SelectInstalledDevicesPage extends DynamicWizardPage implements IDeviceDatabaseListener {

   private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(SelectInstalledDevicesPage.class);

   @FXML
   private DeviceTree deviceTree;

   @FXML
   private ProgressBar progress;

   private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();
   private final ObjectProperty<IDeviceManager> m_manager;
   private final Uninstaller m_uninstaller;
   private final ObservableList<Ident> m_selectedDevices;
   /**
    * Stays null when the one-argument constructor is used, and is passed to the tree as is on
    * every activation.
    */
   private List<Predicate<Ident>> m_preselectedDevices;

   /**
    * Create the page and set the page specific properties and its UI-Elements.
    *
    * @param manager the device manager property that is accessed by the wizard.
    */
   protected SelectInstalledDevicesPage(ObjectProperty<IDeviceManager> manager) {
      super(RESOURCES.getString("management.select.uninstall.devices"));

      try {
         FXMLLoader l_loader = FXUtil.loadFXML(this);
         m_contentProperty.set(l_loader.getRoot());

         m_manager = manager;
         deviceTree.setCellFactory(new CheckBoxCellFactory());
         // The same list goes to the tree item factory and to the Uninstaller, so ticking a check
         // box changes what the uninstaller will act on.
         m_selectedDevices = FXCollections.observableArrayList();
         deviceTree.setTreeItemFactory(new CheckBoxTreeItemFactory(m_selectedDevices));
         deviceTree.initializeDeviceTreeMappingParser(new SingleDeviceFamilyFactory(), true);
         m_uninstaller = new Uninstaller(m_selectedDevices);
         // The page is valid only while at least one device is ticked; the binding tracks the
         // list, so it updates on every tick or untick.
         validProperty().bind(Bindings.not(Bindings.isEmpty(m_selectedDevices)));
      } catch (IOException e) {
         // A failure to load the layout is rethrown unchecked, so construction fails instead of
         // returning a page without content.
         throw new RuntimeException(e);
      }
   }

   protected SelectInstalledDevicesPage(ObjectProperty<IDeviceManager> manager,
                                        List<Predicate<Ident>> preselectedDevices) {
      this(manager);
      this.m_preselectedDevices = preselectedDevices;
   }

   /**
    * Method which returns the <code>contentProperty</code> of this wizard page.
    * This is used by parameter of the constructor of the parent class.
    *
    * @return the <code>contentProperty</code> of this wizard page
    */
   public ObjectProperty<Node> contentProperty() {
      return m_contentProperty;
   }

   @Override
   protected void activate(Wizard.Direction dir) {
      super.activate(dir);

      // Clearing before the reload drops ticks from an earlier visit, so moving back and forth
      // through the wizard does not carry stale devices into the uninstaller.
      m_selectedDevices.clear();
      deviceTree.setPreselectedDevices(m_preselectedDevices);
      // Each activation sets the property to this page's uninstaller, replacing whatever manager
      // another page set before.
      m_manager.set(m_uninstaller);
      refreshTree();
      // Registered after the first load and matched by the removal in deactivate, so the page only
      // listens while it is shown.
      deviceDatabase().addDatabaseListener(this);
   }

   @SuppressWarnings("unchecked")
   private IDeviceDatabase deviceDatabase() {
      return AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
   }

   @Override
   protected void deactivate(Wizard.Direction dir) {
      deviceDatabase().removeDatabaseListener(this);
      super.deactivate(dir);
   }

   private void refreshTree() {
      deviceTree.loadDevices(deviceDatabase());
   }

   @Override
   public void databaseUpdated() {
      // Any database change reloads the whole tree while the page is active.
      refreshTree();
   }
}
