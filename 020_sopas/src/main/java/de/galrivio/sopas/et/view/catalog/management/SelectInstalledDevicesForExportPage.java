package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceTree;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseListener;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.stage.DirectoryChooser;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A page which shows all installed devices in a tree for the export
 * function of the device management view. Devices can be selected for export
 * and the folder of the export must be selected.
 */
public class SelectInstalledDevicesForExportPage extends DynamicWizardPage implements IDeviceDatabaseListener {

   /**
    * The resource bundle is looked up through SelectInstalledDevicesPage, so the title key must
    * exist in that class's bundle.
    */
   private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(SelectInstalledDevicesPage.class);

   @FXML
   private DeviceTree deviceTree;

   @FXML
   private ProgressBar progress;

   @FXML
   private TextField folderTextField;

   private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();
   private final ObjectProperty<IDeviceManager> m_manager;
   private final ObservableList<Ident> m_selectedDevices;
   private final Exporter m_exporter;
   private List<Predicate<Ident>> m_preselectedDevices;

   /**
    * Creates the export page and bind FXML elements to it.
    *
    * @param manager the device manager property that is accessed by the wizard.
    */
   protected SelectInstalledDevicesForExportPage(ObjectProperty<IDeviceManager> manager) {
      super(RESOURCES.getString("management.select.export.devices"));

      try {
         // The @FXML fields stay null until the loader has run. Every use of deviceTree or
         // folderTextField must come after this call.
         FXMLLoader l_loader = FXUtil.loadFXML(this);
         m_contentProperty.set(l_loader.getRoot());
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      m_manager = manager;
      deviceTree.setCellFactory(new CheckBoxCellFactory());
      // The list has to exist before the tree item factory is created, because the factory records
      // checkbox changes into it.
      m_selectedDevices = FXCollections.observableArrayList();
      deviceTree.setTreeItemFactory(new CheckBoxTreeItemFactory(m_selectedDevices));
      deviceTree.initializeDeviceTreeMappingParser(new SingleDeviceFamilyFactory(), true);

      // Validity is recomputed whenever the folder text or the selection changes. The page is
      // valid only with non-empty folder text and at least one checked device.
      BooleanBinding l_valid = Bindings.createBooleanBinding(new ValidationHandler(),
                                                             folderTextField.textProperty(),
                                                             m_selectedDevices);

      m_exporter = new Exporter(m_selectedDevices);
      validProperty().bind(l_valid);
   }

   protected SelectInstalledDevicesForExportPage(ObjectProperty<IDeviceManager> manager,
                                                 List<Predicate<Ident>> preselectedDevices) {
      // The full setup runs first. The preselection is only stored here and is applied on every
      // activate.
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
      // Checks from an earlier visit are dropped before the preselection is reapplied and the tree
      // is reloaded.
      m_selectedDevices.clear();
      deviceTree.setPreselectedDevices(m_preselectedDevices);
      // This publishes the exporter as the wizard's current device manager while this page is
      // shown.
      m_manager.set(m_exporter);

      refreshTree();
      // The listener is registered only while the page is active; deactivate removes it again.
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
      refreshTree();
   }

   /**
    * Handler method which is invoked when the user clicks the button for
    * opening a directory chooser.
    */
   @FXML
   private void onBrowseButtonAction() {
      createDirectoryChooser();
   }

   private class ValidationHandler implements Callable<Boolean> {
      @Override
      public Boolean call() throws Exception {
         // A null text counts the same as an empty one: no folder chosen.
         if (folderTextField.getText() == null || folderTextField.getText().isEmpty() || m_selectedDevices.isEmpty()) {
            return false;
         }
         return true;
      }
   }

   /**
    * Create a directory chooser that is used for the selecting the folder to which the
    * selected devices are exported.
    */
   private void createDirectoryChooser() {
      DirectoryChooser l_dirChooser = (DirectoryChooser) AppContext.getBean("DirectoryChooser");
      File l_folder = l_dirChooser.showDialog((Window) AppContext.getBean("PrimaryStage", Stage.class));

      // A null result means the dialog was cancelled, so the previous folder and text are kept.
      if (l_folder != null) {
         folderTextField.setText(l_folder.toString());
         m_exporter.setOutputFolder(l_folder);
      }
   }
}
