package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceTree;
import de.galrivio.sopas.etlogic.view.catalog.management.ISelectStrategy;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.AcceptClassTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;

/**
 * Page that shows all devices which are downloaded from the internet in a device tree format.
 * All devices are grouped by their device family. Furthermore the devices are connected
 * with an image and a help file.
 */
public class SelectInternetDevicesPage extends DynamicWizardPage {

   private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(SelectInstalledDevicesPage.class);

   /**
    * The file name of the device image mapping file.
    */
   private static final String DEVICE_IMAGE_MAPPING_FILE_NAME = "DeviceImageMapping.xml";

   @FXML
   private DeviceTree deviceTree;

   @FXML
   private Button refresh;

   @FXML
   private HBox progressParent;

   @FXML
   private ProgressBar progress;

   @FXML
   private Button cancelTaskButton;

   private final ObjectProperty<Node> m_contentProperty = new SimpleObjectProperty<>();
   private final ISelectStrategy m_selectStrategy;
   private final ObjectProperty<IDeviceManager> m_managerProperty;
   private final OnlineInstaller m_onlineInstaller;
   private final ITaskDisplay m_taskDisplay;
   private final BooleanProperty m_activateBalloonProperty = new SimpleBooleanProperty(false);
   private List<Predicate<Ident>> m_preselectedDevices;
   private FetchOnlineDevicesTask m_fetchOnlineDevicesTask;

   /**
    * creates the page which lists the internet devices in a tree.
    *
    * @param selectStrategy the select strategy passed into the wizard that determines the repository url
    *                       as well as the target repository where the devices can be installed
    * @param managerProperty the property that is used by the wizard of the repository managment
    * @param preselectedDevices list of devices to be preselected
    */
   public SelectInternetDevicesPage(ISelectStrategy selectStrategy,
                                    ObjectProperty<IDeviceManager> managerProperty,
                                    List<Predicate<Ident>> preselectedDevices) {
      this(selectStrategy, managerProperty);
      this.m_preselectedDevices = preselectedDevices;

   }

   /**
    * creates the page which lists the internet devices in a tree.
    *
    * @param selectStrategy the select strategy passed into the wizard that determines the repository url
    *                       as well as the target repository where the devices can be installed
    * @param managerProperty the property that is used by the wizard of the repository managment
    */
   public SelectInternetDevicesPage(ISelectStrategy selectStrategy,
                                    ObjectProperty<IDeviceManager> managerProperty) {
      super(RESOURCES.getString("management.select.internet.devices"));

      try {
         FXMLLoader l_loader = FXUtil.loadFXML(this);
         // setAll replaces every existing style class on the button, not just adds one.
         cancelTaskButton.getStyleClass().setAll("task-cancel-button");
         m_contentProperty.set(l_loader.getRoot());
         m_selectStrategy = selectStrategy;

         m_managerProperty = managerProperty;
         // This display accepts only FetchOnlineDevicesTask, so its submitted and progress values
         // track the device fetch alone.
         m_taskDisplay = new AcceptClassTaskDisplay(FetchOnlineDevicesTask.class);

         deviceTree.setCellFactory(new CheckBoxCellFactory());
         // This list is local: only the tree item factory and the online installer hold it.
         ObservableList<Ident> l_selectedDevices = FXCollections.observableArrayList();
         deviceTree.setTreeItemFactory(new CheckBoxTreeItemFactory(l_selectedDevices));
         deviceTree.initializeDeviceTreeMappingParser(new SingleDeviceFamilyFactory());
         // This must follow initializeDeviceTreeMappingParser, because the installer takes the
         // mapping file from that parser. The image mapping goes to the user app data folder, and
         // the help mapping comes from the help database.
         selectStrategy.getInstaller().setDeviceTreeMappingFileTo(deviceTree.getDeviceTreeMappingParser()
                                                                            .getDeviceTreeMappingFile());
         selectStrategy.getInstaller().setDeviceImageMappingFile(new File(ETFolders.getUserAppDataFolder(),
                                                                          DEVICE_IMAGE_MAPPING_FILE_NAME));
         selectStrategy.getInstaller().setDeviceHelpMapping(AppContext.getBean("HelpDatabase", IHelpDatabase.class)
                                                                 .getDeviceHelpMappingFile().toFile());
         m_onlineInstaller = new OnlineInstaller(l_selectedDevices, selectStrategy.getInstaller());

         // update balloon content displayed when there are no internet devices
         InternetDevicesNotice l_balloonContent = new InternetDevicesNotice(this);
         deviceTree.setNoticeContent(l_balloonContent, m_activateBalloonProperty);

         // The page is valid only when a device is checked and no fetch is submitted.
         validProperty().bind(Bindings.not(Bindings.isEmpty(l_selectedDevices))
                                      .and(Bindings.not(m_taskDisplay.submittedProperty())));
         progress.progressProperty().bind(m_taskDisplay.progressProperty());
         progressParent.visibleProperty().bind(m_taskDisplay.submittedProperty());

         // While a fetch runs, the tree and the refresh button are disabled. This stops a second
         // fetch from being started through refresh.
         deviceTree.disableProperty().bind(m_taskDisplay.submittedProperty());
         refresh.disableProperty().bind(m_taskDisplay.submittedProperty());

         m_taskDisplay.submittedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                                Boolean oldValue,
                                Boolean newValue) {
               // When a fetch starts, the no-devices balloon is hidden. The change is run on the
               // FX thread and this call waits for it.
               if (newValue) {
                  FXUtil.runLaterAndWait(() -> m_activateBalloonProperty.setValue(false));
               }
            }
         });
      } catch (IOException e) {
         throw new RuntimeException(e);
      }

   }

   /**
    * Returns the content of this current page as property to bind to the content of
    * the {@link DynamicWizardPane}.
    *
    * @return the content of this page
    */
   public ObjectProperty<Node> contentProperty() {
      return m_contentProperty;
   }

   @Override
   protected void activate(Wizard.Direction direction) {
      super.activate(direction);

      deviceTree.setPreselectedDevices(m_preselectedDevices);

      // The display is registered only while the page is active; deactivate unregisters it.
      TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry",
                                                                                           TaskDisplayRegistry.class);
      l_taskDisplayRegistry.register(m_taskDisplay);
      m_managerProperty.set(m_onlineInstaller);

      refreshTree();
   }

   @Override
   protected void deactivate(Wizard.Direction dir) {
      // A running fetch is cancelled when the page is left, so it cannot update the tree
      // afterwards.
      if (m_fetchOnlineDevicesTask != null && m_fetchOnlineDevicesTask.isRunning()) {
         m_fetchOnlineDevicesTask.cancel();
      }

      // hide balloon in case of cached device list
      deviceTree.hideNotice();

      TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry",
                                                                     TaskDisplayRegistry.class);
      l_taskDisplayRegistry.unregister(m_taskDisplay);

      super.deactivate(dir);
   }

   void refreshTree() {

      // hide balloon in case of cached device list
      deviceTree.hideNotice();

      // Each refresh creates a new task. The field keeps only the latest one, which is the one
      // deactivate can cancel.
      m_fetchOnlineDevicesTask = new FetchOnlineDevicesTask(deviceTree,
                                                            m_selectStrategy,
                                                            new FetchOnlineDevicesResultHandler(deviceTree,
                                                                                                   m_activateBalloonProperty));
      // Success shows the internet devices notice, and cancellation shows the no-repository
      // notice.
      m_fetchOnlineDevicesTask.setOnSucceeded(event -> refreshTreeTaskSucceeded());
      m_fetchOnlineDevicesTask.setOnCancelled(event -> refreshTreeTaskFailed());
      AppContext.<IGlobalTaskManager>getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_fetchOnlineDevicesTask);
   }

   private void setNoticeContent(Node balloon) {
      deviceTree.setNoticeContent(balloon, m_activateBalloonProperty);
      deviceTree.updateNoticeVisibility();
   }

   void refreshTreeTaskSucceeded() {
      Node l_balloonContent = new InternetDevicesNotice(this);
      setNoticeContent(l_balloonContent);
   }

   void refreshTreeTaskFailed() {
      Node l_balloonContent = new NoRepositoryNotice(this);
      setNoticeContent(l_balloonContent);
   }

   @FXML
   public void doRefresh(ActionEvent event) {
      refreshTree();
   }

   @FXML
   public void onCancelTask(ActionEvent event) {
      // Cancelling goes through the task display's cancelled property rather than calling the task
      // directly.
      m_taskDisplay.cancelledProperty().set(true);
   }
}
