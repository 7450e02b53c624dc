package de.galrivio.sopas.et.view.device.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.dialog.InstallDriverChooserDialog;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogManagementWizardContent;
import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.et.view.catalog.management.OfflineInstaller;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.DriverUploadTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.NotCompatibleFileException;
import de.galrivio.sopas.framework.device.view.ETDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.SopasAirDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.packagexml.Version;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.dialog.WizardContent;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Callback;

/**
 * Action to install the driver which supports the configuration of a selected device
 * 
 */
public class DriverInstallAction
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DriverInstallAction.class);

  private final IETDevice m_device;
  private final Window m_owner;
  private final IGlobalTaskManager m_taskManager;

  /**
   * Constructor for the DriverInstallAction
   * 
   * @param device the selected device
   */
  public DriverInstallAction(IETDevice device)
  {
    // By default the dialog owner is the primary stage and tasks go to the global task manager,
    // both taken from AppContext.
    this(device, (Window) AppContext.getBean("PrimaryStage", Stage.class), AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class));
  }

  /**
   * Constructor for the DriverInstallAction
   * 
   * @param device the selected device
   * @param owner the parent stage of a dialog
   * @param taskManager the global task manager to trigger tasks
   */
  public DriverInstallAction(IETDevice device, Window owner, IGlobalTaskManager taskManager)
  {
    m_device = device;
    m_owner = owner;
    m_taskManager = taskManager;
  }

  /**
   * invoke the install dialog for driver installation
   */
  public void execute()
  {
    // A no-op callback, so the upload result is ignored.
    execute(result ->
    {
      return null;
    });
  }

  /**
   * execute the driver installation, chosen by user
   * 
   * @param callback to be called to tell caller that something happen in driver installation. When an error occurs, input
   *          value is FALSE else TRUE
   */
  public void execute(Callback<Boolean, Void> callback)
  {
    InstallDriverChooserDialog.createInstallDriverChooserDialog(m_owner, m_device, dialog ->
    {
      // if user clicked on OK button, driver installation will be started
      if (dialog.showModal() == DialogOption.OK)
      {
        // Only DEVICE_UPLOAD reports to the callback. ONLINE never calls it, and any other option
        // does nothing.
        switch (dialog.getInstallOption())
        {
          case ONLINE:
            startInstallationViaOnlineRepository();
            break;
          case DEVICE_UPLOAD:
            startDriverUploadFromDevice(callback);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * This function start the DeviceCatalog install wizard
   */
  private void startInstallationViaOnlineRepository()
  {
    /*
     * Collect an ident filter for every device of the project without SDD. All SopasAir devices share one common matcher.
     */

    List<Predicate<Ident>> l_devicesWithoutSdd = new ArrayList<>();
    // One shared predicate instance lets contains() find it by reference. A new lambda per device
    // would never match, and the matcher would be added several times.
    final Predicate<Ident> l_sopasAirIdentMatcher = SopasAirDevice::isSopasAirIdent;
    Project l_project = AppContext.getBean("Project", Project.class);
    for (IETDevice l_device : l_project.getDevices())
    {
      if (l_device.noSDDProperty().get() == true)
      {
        // the SopasAir matcher goes to the first place if the installation was triggered on this device
        int l_index = l_device == m_device ? 0 : l_devicesWithoutSdd.size();

        // one common matcher for all SopasAir devices...
        if (l_device.isSopasAirDevice())
        {
          // Only the first SopasAir device without an SDD inserts the matcher. With devices [A,
          // SopasAir X, m_device as SopasAir], the list becomes [A's matcher, SopasAir matcher]
          // and is not reordered.
          if (l_devicesWithoutSdd.contains(l_sopasAirIdentMatcher) == false)
          {
            // The index is 0 only when this device is m_device; otherwise the matcher is appended.
            l_devicesWithoutSdd.add(l_index, l_sopasAirIdentMatcher);
          }

        }
        // ...and an ident matcher for every other device
        else
        {
          // Each non-SopasAir device gets its own predicate. Two devices with equal idents give
          // two equal-acting entries.
          l_devicesWithoutSdd.add(t ->
          {
            return l_device.getIdent().equals(t);
          });
        }
      }
    }

    // start installation wizard after device filtering
    WizardContent l_management = new DeviceCatalogManagementWizardContent(AppContext.getBean("DeviceCatalog", DeviceCatalog.class),
        DeviceCatalogWizardStartingMode.START_INSTALL, l_devicesWithoutSdd);
    // The wizard opens at 640 x 480.
    new Wizard(l_management, m_owner, ResourceDriver.getResourceDriver(DeviceCatalog.class).getString("manage.installed.devices.dialog.title"), 640, 480).showModal();
  }

  /**
   * This function start the driver upload via ETlogic
   * 
   * @param callback to be called to tell caller that something happen in driver installation. When an error occurs, input
   *          value is FALSE else TRUE
   */
  private void startDriverUploadFromDevice(final Callback<Boolean, Void> callback)
  {
    FXResultHandler<Boolean> l_resultHandler = new FXResultHandler<Boolean>()
    {
      @Override
      protected void doHandleResult(Boolean result)
      {
        // On a false result the error box is shown before the callback. The callback gets the
        // result either way.
        if (result == false)
        {
          MessageBox.ErrorBuilder l_errorBox = MessageBox.ErrorBuilder.create();
          l_errorBox.dialogTitle(RES.getString("InstallDriverAction.errors.uploadFailed.dialogtitle")).title(RES.getString("InstallDriverAction.errors.uploadFailed.title")).message(RES
              .getMessage("InstallDriverAction.errors.uploadFailed.message")).owner(m_owner);
          l_errorBox.build().showModal();
        }
        callback.call(result);
      }

      @Override
      protected void doHandleException(Exception exception, boolean isCancelled)
      {
        // Incompatible files get a message that names the major and minor version. This branch
        // does not invoke the callback.
        if (exception instanceof NotCompatibleFileException)
        {
          final Version l_version = ((NotCompatibleFileException) exception).getVersion();
          final ResourceDriver l_res = ResourceDriver.getResourceDriver(OfflineInstaller.class);
          MessageBox.ErrorBuilder l_errorBox = MessageBox.ErrorBuilder.create();
          l_errorBox.dialogTitle(RES.getString("InstallDriverAction.errors.uploadFailed.dialogtitle")).title(RES.getString("InstallDriverAction.tasks.uploadeddriver.notcompatible.title")).message(
              l_res.getMessage("management.uploadedfile.not.compatible", l_version.getMajorVersion(), l_version.getMinorVersion())).owner(m_owner);

          l_errorBox.build().showModal();
        }
        else
        {
          super.doHandleException(exception, isCancelled);
        }
      }
    };

    m_taskManager.enqueue(new InstallSddTask(l_resultHandler));
  }

  /**
   * Triggers a global task to upload an SDD from a device
   */
  private class InstallSddTask extends GlobalTask<Boolean>
  {
    public InstallSddTask(IResultHandler<Boolean> resultHandler)
    {
      // The task is cancelable; doWork polls cancellation through the CancelCallback below.
      super(RES.getMessage("InstallDriverAction.tasks.installsdd.title", m_device.getLabel()), /* cancelable */true, resultHandler);
    }

    @Override
    protected Boolean doWork() throws Exception
    {
      updateMessage(RES.getString("InstallDriverAction.tasks.installsdd.message"));
      // Kept because inside the anonymous CancelCallback, this refers to the callback rather than
      // the task.
      final GlobalTask<Boolean> l_gTask = this;
      // The result is taken from runSynchron directly, so a fresh handler is passed here.
      DriverUploadTask l_uploadTask = m_device.getTaskFactory().createDriverUploadTask(m_device.getSettings(), m_device.getScanResult().getScanResult().getDeviceInfo(), new FXResultHandler<>());
      Ident l_ident;
      l_ident = l_uploadTask.runSynchron(new ProgressListener()
      {

        @Override
        public void progress(int progress)
        {
          // Progress is reported against a total of 100, so values are expected in the range 0 to
          // 100.
          updateProgress(progress, 100);
        }
      }, new CancelCallback()
      {
        @Override
        public boolean isCancelled()
        {
          return l_gTask.isCancelled();
        }
      });

      // The device is updated only when the upload returned an ident.
      if (l_ident != null)
      {
        // update device data
        ((ETDevice) m_device).updateDevice(l_ident);
      }

      Project l_project = AppContext.getBean("Project", Project.class);
      // The project database is refreshed whether or not the upload succeeded.
      if (l_project != null)
      {
        l_project.databaseUpdated();
      }

      // A null ident yields false, which makes the result handler show the upload error.
      if (l_ident != null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }
}
