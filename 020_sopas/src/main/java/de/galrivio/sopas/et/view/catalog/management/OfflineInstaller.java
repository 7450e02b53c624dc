/*
 * Installs device files chosen from local disk. execute copies each DeviceFile, passing itself to
 * copyTo, and inserts the copies that are stored in the database into the device database. It then
 * installs device images for them and writes the pending softsensors into the softsensor
 * configuration. For drag-and-drop updates it also asks the user which softsensors to install and
 * queues an emulator installation for them. Progress for all steps is reported on a single scale.
 * The file list is shared with the caller and is emptied at the end of a successful run.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.et.view.catalog.management.softsensors.SoftsensorsDialog;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.installation.ETSoftsensorsWritingException;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.emulator.InstallEmulatorsResultHandler;
import de.galrivio.sopas.etlogic.tasks.emulator.InstallEmulatorsTask;
import de.galrivio.sopas.etlogic.view.catalog.management.UpdateProgressWrapper;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.InstallableSoftsensor;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.framework.sdd.update.URLParser;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.stage.Stage;

public class OfflineInstaller implements IDeviceManager, IDestinationProvider {

  /**
   * On cancellation only logs; otherwise shows an error through the message box handler with
   * handleAndWait, then logs the exception.
   */
  public class ResultHandler extends FXResultHandler<Void> {

    private final IMessageBoxHandler m_messageBoxHandler;

    /**
     * Wraps the owner node in an FXMessageBoxHandler so the error box belongs to that node.
     */
    public ResultHandler(Node owner) {
      this(new FXMessageBoxHandler(owner));
    }

    public ResultHandler(IMessageBoxHandler messageBoxHandler) {
      m_messageBoxHandler = messageBoxHandler;
    }

    @Override
    protected void doHandleException(Exception exception, boolean isCancelled) {
      // A cancelled task shows no dialog; the exception is only logged as a warning.
      if (isCancelled) {
        LOGGER.log(Level.WARNING, "User cancelled task and an exception has been thrown.", exception);
        return;
      }

      String l_title = RESOURCES.getString("installSDD.exception.title");
      String l_message = RESOURCES.getString("installSDD.exception.message");
      m_messageBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create() //
          .dialogTitle(l_title)//
          .title(l_title)//
          .message(l_message)//
          .details(exception)//
          .build());

      LOGGER.log(Level.WARNING, "Could not install devices from local disk.", exception);
    }

  }

  // ---------------------------------------------------------------------------
  // private static final
  // ---------------------------------------------------------------------------

  private static final Logger LOGGER = Logger.getLogger(OfflineInstaller.class.getName());
  private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(OfflineInstaller.class);

  // ---------------------------------------------------------------------------
  // private final
  // ---------------------------------------------------------------------------

  private final ObservableList<DeviceFile> m_filesToInstall;
  private final ISDDUpdate m_sddUpdate;

  // ---------------------------------------------------------------------------
  // public ctor
  // ---------------------------------------------------------------------------

  public OfflineInstaller(ObservableList<DeviceFile> filesToInstall, ISDDUpdate sddUpdate) {
    m_filesToInstall = filesToInstall;
    m_sddUpdate = sddUpdate;
  }

  // ---------------------------------------------------------------------------
  // public method
  // ---------------------------------------------------------------------------

  @Override
  public void execute(ITaskProgressSupport progressSupport, IMessageBoxHandler msgBoxHandler)
      throws IOException,
      SQLException,
      InvocationTargetException {

    // This is the live observable list passed to the constructor, not a copy, so the clear at the
    // end of execute empties the caller's list too.
    List<DeviceFile> l_urls = m_filesToInstall;

    List<File> l_newSDDs = new ArrayList<>();

    // One fixed step each for the database insertion and the image installation; the softsensor
    // step counts only if pending softsensors exist before any file is copied.
    int l_installDeviceImagesSteps = 1,
        l_updateDatabaseSteps = 1,
        l_updateETSoftsensorsXml = 0;


    IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);

    if (!l_deviceDatabase.getPendingSoftsensors().isEmpty()) {
      l_updateETSoftsensorsXml = 1;
    }

    // Example: 3 files with pending softsensors gives 3+1+1+1 = 6 steps. The files report 0..2,
    // the database and images end at 5, and the softsensor step ends at 6.
    int l_maxSteps = l_urls.size()
        + l_updateDatabaseSteps
        + l_installDeviceImagesSteps
        + l_updateETSoftsensorsXml;

    int l_currentIndex;
    // Cancelling stops copying the remaining files, but the database, image and softsensor steps
    // below still run for the files already copied.
    for (l_currentIndex = 0; l_currentIndex < l_urls.size() && !progressSupport.isCancelled(); ++l_currentIndex) {
      progressSupport.updateProgress(l_currentIndex, l_maxSteps);

      DeviceFile l_sopasUrl = l_urls.get(l_currentIndex);//TODO we need to catch the case that the scheme is not "file:"

      try {
        // A failed copy is logged and skipped; that file is not inserted, and the remaining files
        // are still processed.
        File l_copiedFile = l_sopasUrl.copyTo(this, progressSupport);

        // Only files stored in the database are queued for insertion; the others are just copied.
        if (l_sopasUrl.isStoredInDatabase()) {
          l_newSDDs.add(l_copiedFile);
        }
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, "Error copying file into install dir.", e);
      }

    }

    // Progress jumps to the file count even if the loop ended early through cancellation.
    progressSupport.updateProgress(l_urls.size(), l_maxSteps);

    // The softsensor step is excluded so that image progress ends below the maximum, e.g. 6 - 1 =
    // 5.
    updateDeviceDatabase(l_newSDDs, progressSupport, l_maxSteps - l_updateETSoftsensorsXml);

    progressSupport.updateProgress(l_maxSteps - l_updateETSoftsensorsXml, l_maxSteps);
    //update ETSoftSensrs.xml
    Map<Ident, InstallableSoftsensor> l_pendingSoftsensorsMap = l_deviceDatabase.getPendingSoftsensors();

    if (!l_pendingSoftsensorsMap.isEmpty()) {
      List<InstallableSoftsensor> l_pendingSoftsensors = new ArrayList<>(l_pendingSoftsensorsMap.values());
      progressSupport.updateMessage(RESOURCES.getString("installSDD.step.create.softsensorconfig"));
      ISoftSensorManager l_softsensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);

      //create a new ETSoftSensors.xml with all pending entries from the database
      boolean l_skipSoftsensorInstallation = false;
      try {
        // First call passes false and all pending entries; a later call passes true with only the
        // entries the user selected.
        l_softsensorManager.updateETSoftsensors(false, l_pendingSoftsensors);
      } catch (ETSoftsensorsWritingException e) {
        MessageBoxContent l_content = MessageBoxContent.WarningBuilder.create()//
            .dialogTitle(getTitle())//
            .title(RESOURCES.getString("write.softsensor.xml.error.title"))//
            .message(RESOURCES.getMessage("write.softsensor.xml.error.message",
                AppContext.getBean("SoftSensorManager", SoftSensorManager.class).getSoftsensorsXmlPath()))//
            .build();

        msgBoxHandler.handle(l_content);
        l_skipSoftsensorInstallation = true;
      }

      // The selection dialog appears only for updates triggered by drag and drop.
      if (ISDDUpdate.TriggeredBy.DRAGNDROP == m_sddUpdate.getTriggeredBy() && !l_skipSoftsensorInstallation) {
        List<Ident> l_allPendingSoftsensorIdents = new ArrayList<>(l_pendingSoftsensorsMap.keySet());

        Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
        // The dialog is created and shown modally inside FXUtil.callLaterAndWait, and the idents
        // it returns drive the rest of this block.
        List<Ident> l_softsensorIdentsToBeInstalled = FXUtil.callLaterAndWait(() -> {
          SoftsensorsDialog l_softsensorsDialog = new SoftsensorsDialog(l_primary, l_allPendingSoftsensorIdents,
              ISDDUpdate.TriggeredBy.DRAGNDROP);
          l_softsensorsDialog.showModal();
          return l_softsensorsDialog.getResult();
        });

        // An empty selection installs no softsensors and queues no emulator task.
        if (!l_softsensorIdentsToBeInstalled.isEmpty()) {
          // Maps the selected idents back to their entries in the pending map.
          List<InstallableSoftsensor> l_softsensorsToBeInstalled = l_softsensorIdentsToBeInstalled.stream()
              .map(ident -> l_pendingSoftsensorsMap.get(ident))
              .collect(Collectors.toList());

          l_softsensorManager.updateETSoftsensors(true, l_softsensorsToBeInstalled);

          //update emulators
          IGlobalTaskManager l_taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
          // Emulator installation is queued as a separate global task rather than run here. Its
          // errors go to a message box owned by the primary stage.
          l_taskManager.enqueue((GlobalTask) new InstallEmulatorsTask(l_softsensorIdentsToBeInstalled,
              (IResultHandler) new InstallEmulatorsResultHandler(new FXMessageBoxHandler(l_primary))));
        }

      }
    }

    // Progress is set to the maximum even if some steps were skipped.
    progressSupport.updateProgress(l_maxSteps, l_maxSteps);
    // Not in a finally block, so an exception thrown earlier leaves the list unchanged.
    m_filesToInstall.clear();
  }

  /**
   * Inserts the given files, then installs images for the idents that the insertion returns. Image
   * progress is scaled so it ends at maxSteps.
   */
  private void updateDeviceDatabase(List<File> newSDDs,
      ITaskProgressSupport progressSupport,
      int maxSteps)
      throws IOException,
      SQLException {

    // Without database-stored files, neither insertion nor image installation runs, and the caller
    // moves progress forward itself.
    if (newSDDs.isEmpty()) {
      return;//nothing has changed
    }

    IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase");
    try {
      progressSupport.updateMessage(RESOURCES.getString("installSDD.step.insert.database"));
      List<Ident> l_installedIdents = l_deviceDatabase.insertFiles(newSDDs, false);
      UpdateProgressWrapper l_progressListener = new UpdateProgressWrapper(progressSupport);
      l_progressListener.setProgressCountTo(maxSteps);
      // Images are requested only for the idents returned by insertFiles.
      m_sddUpdate.installImages(l_installedIdents, l_progressListener);

    }
    catch (RepositoryNotFoundException l_exception) {// the online repository for the device images could not be reached
      LOGGER.log(Level.WARNING, "Could not contact online repository to install device images.", l_exception);
    }
  }

  @Override
  public File findDeviceFileFor(URL url) {
    IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase");
    // The file name and extension taken from the URL are the keys for the database's install-file
    // lookup.
    String l_fileName = URLParser.getFileNameOf(url);
    String l_fileExtension = URLParser.getFileExtensionOf(url);
    return l_deviceDatabase.findInstallFile(l_fileName, l_fileExtension);
  }

  @Override
  public File findHelpFileFor(URL url) {
    String l_fileName = URLParser.getFileNameOf(url);
    String l_fileExtension = URLParser.getFileExtensionOf(url);
    // The help file is placed in the all-users help folder under the URL's name joined directly to
    // its extension.
    return new File(ETFolders.getAllUsersHelpFolder(), l_fileName + l_fileExtension);
  }

  @Override
  public ManageDevicesTask createManageDevicesTask(ProgressDeviceManagementPage manageDevicesPage,
      DeviceCatalog deviceCatalog,
      Node owner) {
    // The task gets this installer as its manager, plus a ResultHandler and a message box handler
    // that both belong to the same owner node.
    return new ManageDevicesTask(manageDevicesPage, deviceCatalog, this, getTitle(), new ResultHandler(owner), new FXMessageBoxHandler(owner));
  }

  @Override
  public String getTitle() {
    return RESOURCES.getString("install.title");
  }

  @Override
  public List<Ident> resolveDevices() {
    // Local installs resolve no devices up front, so this is always an empty list.
    return Collections.emptyList();
  }

  @Override
  public void progressCancelled(ITaskProgressSupport progressSupport) {
    progressSupport.updateMessage(RESOURCES.getString("install.cancelled"));
  }

}
