/*
 * Installs the selected devices from an online repository. execute hands the observable selection
 * to ISDDUpdate.install along with a progress wrapper, then writes the softsensors from a trusted
 * source into the softsensor configuration and clears that map. The selection is cleared in a
 * finally block, whether installation succeeds or fails. Exceptions thrown by execute reach
 * ResultHandler through the task built in createManageDevicesTask. ResultHandler shows a separate
 * error for an unreachable repository and a generic error for anything else.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.installation.ETSoftsensorsWritingException;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.view.catalog.management.UpdateProgressWrapper;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.InstallableSoftsensor;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.Node;

public class OnlineInstaller implements IDeviceManager {

  private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(OnlineInstaller.class);
  private static final Logger LOGGER = Logger.getLogger(OnlineInstaller.class.getName());

  /**
   * Shows modal MessageBox dialogs owned directly by the given node, unlike the handler-based
   * variant.
   */
  public class ResultHandler extends FXResultHandler<Void> {

    private final Node m_owner;

    public ResultHandler(Node owner) {
      m_owner = owner;
    }

    @Override
    protected void doHandleException(Exception exception, boolean isCancelled) {
      // On cancellation only a warning is logged, without a dialog.
      if (isCancelled) {
        LOGGER.log(Level.WARNING, "User cancelled task and an exception has been thrown.", exception);
        return;
      }
      // An unreachable repository gets its own title and message; every other exception gets the
      // generic installation error.
      if (exception instanceof RepositoryNotFoundException) {
        String l_title = RESOURCES.getString("selectSDD.repositoryNotFound.title");
        String l_message = RESOURCES.getString("selectSDD.repositoryNotFound.message");
        MessageBox.ErrorBuilder.create()//
            .dialogTitle(l_title)//
            .title(l_title)//
            .message(l_message)//
            .owner(m_owner)//
            .details(exception)//
            .build()//
            .showModal();

        LOGGER.log(Level.WARNING, "Error repository not found.", exception);
      } else {
        String l_title = RESOURCES.getString("installSDD.exception.title");
        String l_message = RESOURCES.getString("installSDD.exception.message");
        MessageBox.ErrorBuilder.create()//
            .dialogTitle(l_title)//
            .title(l_title)//
            .message(l_message)//
            .owner(m_owner)//
            .details(exception)//
            .build()//
            .showModal();

        LOGGER.log(Level.WARNING, "Could not install devices from internet.", exception);
      }
    }

  }

  // ---------------------------------------------------------------------------
  // private final
  // ---------------------------------------------------------------------------

  private final ObservableList<Ident> m_selectedDevices;
  private final ISDDUpdate m_sddUpdate;

  // ---------------------------------------------------------------------------
  // public ctor
  // ---------------------------------------------------------------------------

  public OnlineInstaller(ObservableList<Ident> selectedDevices, ISDDUpdate sddUpdate) {
    m_selectedDevices = selectedDevices;
    m_sddUpdate = sddUpdate;
  }

  @Override
  public void execute(ITaskProgressSupport progressSupport, IMessageBoxHandler msgBoxHandler) throws Exception {
    try {
      // Exceptions from install are not caught here; they propagate to the task's result handler
      // after the finally clears the selection.
      m_sddUpdate.install(m_selectedDevices, new UpdateProgressWrapper(progressSupport));
      IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
      // The trusted-source values are copied into a new list because the map is cleared further
      // down.
      List<InstallableSoftsensor> l_installedSoftsensors = new ArrayList<>(l_deviceDatabase.getSoftsensorsFromTrustedSource()
          .values());
      ISoftSensorManager l_softsensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);

      //update ETSoftSensors.xml with the softsensors from a trusted source
      try {
        // A write failure only produces a warning box; execution continues and the trusted-source
        // map is still cleared.
        l_softsensorManager.updateETSoftsensors(true, l_installedSoftsensors);
      } catch (ETSoftsensorsWritingException e) {
        MessageBoxContent l_content = MessageBoxContent.WarningBuilder.create()//
            .dialogTitle(getTitle())//
            .title(RESOURCES.getString("write.softsensor.xml.error.title"))//
            .message(RESOURCES.getMessage("write.softsensor.xml.error.message",
                AppContext.getBean("SoftSensorManager", SoftSensorManager.class).getSoftsensorsXmlPath()))//
            .build();

        msgBoxHandler.handle(l_content);
      }

      // Clears the returned map after every write attempt, whether or not the write succeeded.
      l_deviceDatabase.getSoftsensorsFromTrustedSource()
          .clear();

    } finally {

      //remove all selected devices from the list
      m_selectedDevices.clear();
    }
  }

  @Override
  public ManageDevicesTask createManageDevicesTask(ProgressDeviceManagementPage manageDevicesPage,
      DeviceCatalog deviceCatalog,
      Node owner) {
    return new ManageDevicesTask(manageDevicesPage, deviceCatalog, this, getTitle(), new ResultHandler(owner), new FXMessageBoxHandler(owner));
  }

  @Override
  public String getTitle() {
    return RESOURCES.getString("install.title");
  }

  @Override
  public List<Ident> resolveDevices() {
    IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);

    // The result depends on the current selection, which execute empties when it finishes.
    return l_deviceDatabase.getAllIdentsInFileForIdents(m_selectedDevices);
  }

  @Override
  public void progressCancelled(ITaskProgressSupport progressSupport) {
    progressSupport.updateMessage(RESOURCES.getString("install.cancelled"));
  }

}
