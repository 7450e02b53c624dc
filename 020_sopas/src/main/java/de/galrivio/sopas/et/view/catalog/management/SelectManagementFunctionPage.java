package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;

/**
 * A page which lets the user choose between installing new devices or updating installed devices
 * from the internet repository, uninstalling devices or exporting installed devices.
 * This is done by providing four radio buttons with the approriate function.
 */
public class SelectManagementFunctionPage extends DynamicWizardPage {

   private static final ResourceDriver RESOURCES =
         ResourceDriver.getResourceDriver(SelectManagementFunctionPage.class);

   @FXML
   private RadioButton installNewDevices;

   @FXML
   private RadioButton updateInstalledDevices;

   @FXML
   private RadioButton uninstallDevices;

   @FXML
   private RadioButton exportInstalledDevices;

   @FXML
   private TextArea description;

   private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();

   /**
    * Creates the page and set the descriptions which are updated in dependence to the selected function.
    */
   protected SelectManagementFunctionPage() {
      super(RESOURCES.getString("management.select.function"));
      try {
         FXMLLoader l_loader = FXUtil.loadFXML(this);
         m_contentProperty.set(l_loader.getRoot());
         // The descriptions are read once from the bundle used to load the FXML.
         ResourceBundle l_resources = l_loader.getResources();
         final String l_installDescription = l_resources.getString("install.new.devices.description");
         final String l_updateDescription = l_resources.getString("update.installed.devices.description");
         final String l_exportDescription = l_resources.getString("export.installed.devices.description");
         final String l_uninstallDescription = l_resources.getString("uninstall.devices.description");
         // The binding is recomputed whenever any of the four selected properties changes. The
         // first selected button in the order install, update, uninstall, export decides the text,
         // and an empty string means none is selected.
         description.textProperty().bind(Bindings.createStringBinding(new Callable<String>() {
            @Override
            public String call() throws Exception {
               if (installNewDevices.isSelected()) {
                  return l_installDescription;
               } else if (updateInstalledDevices.isSelected()) {
                  return l_updateDescription;
               } else if (uninstallDevices.isSelected()) {
                  return l_uninstallDescription;
               } else if (exportInstalledDevices.isSelected()) {
                  return l_exportDescription;
               } else {
                  return "";
               }
            }
         },
                                                                      installDevicesProperty(),
                                                                      updateDevicesProperty(),
                                                                      uninstallDevicesProperty(),
                                                                      exportDevicesProperty()));
      } catch (IOException l_exception) {
         throw new RuntimeException(l_exception);
      }
   }

   @Override
   protected void activate(Wizard.Direction dir) {
      super.activate(dir);
      // This is checked on every activation, since devices may have been installed or removed
      // since the last visit.
      List<Ident> l_availableIdents = AppContext.getBean("DeviceDatabase",
                                                                               IDeviceDatabase.class).getAvailableIdents();
      // With no available idents, export and uninstall have nothing to act on, so their buttons
      // are disabled.
      exportInstalledDevices.setDisable(l_availableIdents.isEmpty());
      uninstallDevices.setDisable(l_availableIdents.isEmpty());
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

   /**
    * Returns the read only property of the associated radio button which indicates
    * whether the radio button is selected.
    * <p>
    * see also {@link ToggleButton#selectedProperty()}
    *
    * @return the associated property
    */
   public ReadOnlyBooleanProperty installDevicesProperty() {
      // This is exposed as read-only so the wizard can follow the selection to choose its next
      // pages.
      return installNewDevices.selectedProperty();
   }

   /**
    * Returns the read only property of the associated radio button which indicates
    * whether the radio button is selected.
    * <p>
    * see also {@link ToggleButton#selectedProperty()}
    *
    * @return the associated property
    */
   public ReadOnlyBooleanProperty exportDevicesProperty() {
      return exportInstalledDevices.selectedProperty();
   }

   /**
    * Returns the read only property of the associated radio button which indicates
    * whether the radio button is selected.
    * <p>
    * see also {@link ToggleButton#selectedProperty()}
    *
    * @return the associated property
    */
   public ReadOnlyBooleanProperty updateDevicesProperty() {
      return updateInstalledDevices.selectedProperty();
   }

   /**
    * Returns the read only property of the associated radio button which indicates
    * whether the radio button is selected.
    * <p>
    * see also {@link ToggleButton#selectedProperty()}
    *
    * @return the associated property
    */
   public ReadOnlyBooleanProperty uninstallDevicesProperty() {
      return uninstallDevices.selectedProperty();
   }
}
