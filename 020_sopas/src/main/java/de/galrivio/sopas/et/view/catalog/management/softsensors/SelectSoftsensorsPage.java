/*
 * Wizard page listing the softsensors pending in the device database as checkable items, and
 * collecting the checked ones for installation. The idents list it fills is the same instance its
 * SoftsensorInstaller reads, so checking items directly changes what execute installs. On each
 * activation it stores that installer in the shared manager property, which the progress page
 * relies on, and rebuilds the items from the installer's pending idents. Like the progress page,
 * it is skipped while the editable-XML property is false.
 */
package de.galrivio.sopas.et.view.catalog.management.softsensors;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

/** Page of Wizard to select Softsensors */
public class SelectSoftsensorsPage extends DynamicWizardPage
{
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SelectSoftsensorsPage.class);
   /**
    * Shared with ProgressSoftsensorManagementPage, which reads the manager set here when it
    * activates.
    */
   private final ObjectProperty<ISoftsensorManager> m_managerProperty;
   private final ISoftsensorManager m_softsensorInstaller;
   private final ObjectProperty<Node> m_contentProperty;
   /**
    * Handed by reference to the installer and never reassigned. The installer reads it in execute
    * and clears it after a successful run.
    */
   private ObservableList<Ident> m_softsensorIdentsToInstall;
   private ITaskDisplay m_taskDisplay;

   /**
    * Model behind the list view; it supplies the select-all and selected-count properties used
    * below.
    */
   private MultiCheckSelectableList<SoftsensorItem> m_multiCheckSelectableListItems;

   @FXML
   private CheckBox ckbxSelectAllSoftsensors;

   @FXML
   private ListView<SoftsensorItem> softsensorList;

   public SelectSoftsensorsPage(ObjectProperty<ISoftsensorManager> aManagerProperty, ISDDUpdate aSDDUpdate)
   {
      super(RES.getString("management.select.offline.softsensors"));
      skipProperty().bind(AppContext.getBean("SoftSensorManager", ISoftSensorManager.class)
                                                          .getEditableXmlProperty()
                                                          .not());

      m_contentProperty = new SimpleObjectProperty<Node>();
      try
      {
         // Must run before the softsensorList and ckbxSelectAllSoftsensors accesses below, since
         // loading injects them.
         FXMLLoader loader = FXUtil.loadFXML(this);
         m_contentProperty.set(loader.<Node> getRoot());
      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }

      m_managerProperty = aManagerProperty;
      m_softsensorIdentsToInstall = FXCollections.observableArrayList();
      m_softsensorInstaller = new SoftsensorInstaller(m_softsensorIdentsToInstall, aSDDUpdate);

      m_multiCheckSelectableListItems = new MultiCheckSelectableList<SoftsensorItem>();
      // The selectable cell factory together with setEditable lets the check boxes in the cells be
      // toggled.
      softsensorList.setCellFactory(FXUtil.createSelectableCellsFactory(softsensorList));
      softsensorList.setItems(m_multiCheckSelectableListItems);
      softsensorList.setEditable(true);
      softsensorList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

      // Checking the box selects every item, and the list's own select-all state flows back into
      // the box.
      ckbxSelectAllSoftsensors.selectedProperty().bindBidirectional(m_multiCheckSelectableListItems.selectAllProperty());

      // Every change in the checked count rebuilds the ident list from scratch in list order. For
      // example, with items A, B and C, checking A then C fires twice: first the list becomes [A],
      // then [A, C].
      m_multiCheckSelectableListItems.selectedCountProperty()
                                     .addListener((ObservableValue<? extends Number> observable,
                                                   Number oldValue,
                                                   Number newValue) -> m_softsensorIdentsToInstall.setAll(m_multiCheckSelectableListItems.stream()
                                                                                                                                         .filter(item -> item.isSelected())
                                                                                                                                         .map(item -> item.getIdent())
                                                                                                                                         .collect(Collectors.toList())));
   }

   /** Properties */
   public ObjectProperty<Node> contentProperty()
   {
      return m_contentProperty;
   }

   @Override
   protected void activate(Wizard.Direction aDirection)
   {
      super.activate(aDirection);
      TaskDisplayRegistry taskDisplayRegistry =
                                              AppContext.getBean("TaskDisplayRegistry",
                                                                                       TaskDisplayRegistry.class);
      taskDisplayRegistry.register(m_taskDisplay);

      // Stored on each activation so the progress page finds this installer when it activates
      // next.
      m_managerProperty.set(m_softsensorInstaller);
      // Items are rebuilt on each activation from the current pending idents, sorted
      // case-insensitively by their "name, version" labels.
      m_multiCheckSelectableListItems.setAll(m_managerProperty.get().resolveSoftsensors().stream()
                                                              .map(ident -> new SoftsensorItem(ident))
                                                              .sorted()
                                                              .collect(Collectors.toList()));
   }

   @Override
   protected void deactivate(Wizard.Direction aDirection)
   {
      TaskDisplayRegistry taskDisplayRegistry =
                                              AppContext.getBean("TaskDisplayRegistry",
                                                                                       TaskDisplayRegistry.class);
      taskDisplayRegistry.unregister(m_taskDisplay);

      super.deactivate(aDirection);
   }
}
