/*
 * Copies a device into a temporary archive file and makes that file the project's clipboard
 * content. doWork creates the file and opens an SPC writer on it. A reachable device is exported
 * through its operation factory; for a device that is not available, its stored attachment stream
 * is written instead. Both paths then add an ETSettings.xml contribution built from the project's
 * persisted info for the device, and set the clipboard property inside the writer's try block.
 * Failures that were not cancellations are shown as an error dialog by the nested result handler.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.apiimpl.spc.SpcWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Task which copys a device to the clipboard.
 */
public class CopyDeviceTask extends DeviceTask<Void> {

  /**
   * Resource lookup for the task title and the error dialog texts used by the result handler.
   */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CopyDeviceTask.class);

  /**
   * Fetched from the application context when each task is created; supplies both the device
   * persistence info and the clipboard property that doWork sets.
   */
  private Project m_project = AppContext.getBean("Project", Project.class);;

  /**
   * Constructor.
   *
   * @param aDevice not <code>null</code>.
   */
  public CopyDeviceTask(IETDevice aDevice, IMessageBoxHandler messageBoxHandler) {
    // A null device fails here with a NullPointerException before the base constructor builds the
    // title from it; the message box handler is null-checked inside ResultHandler.
    super(Objects.requireNonNull(aDevice), RES.getString("CopyDeviceTask.title"), new ResultHandler(messageBoxHandler));
  }

  @Override
  protected Void doWork() throws Exception {
    File l_tempFile = File.createTempFile("SopasET", ".sopas");
    // The file outlives this task, so it can stay on the clipboard, but it is removed when the JVM
    // exits normally.
    l_tempFile.deleteOnExit();
    ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
    // The writer header carries the marketing version; try-with-resources closes the writer after
    // the settings contribution and the clipboard update.
    try (ISpcWriter l_spcWriter = l_spcAccess.createSpcWriter(new FileOutputStream(l_tempFile), "SOPAS Engineering Tool [" + VersionInfo.getMarketingVersion() + "]")) {
      if (getDevice().isAvailable()) {
        List<ISpcReadingConflict> l_conflicts = new ArrayList<>();
        // The conflict list may be null, in which case an empty list is passed to the export.
        if (getDevice().getConflictingParameters() != null) {
          for (ISpcReadingConflict l_conflict : getDevice().getConflictingParameters()) {
            // Only conflicts caused by NOT_AVAILABLE parameters are handed to the export;
            // conflicts with any other cause are dropped.
            if (l_conflict.getConflictCause() == ISpcReadingConflict.ConflictCause.NOT_AVAILABLE) {
              l_conflicts.add(l_conflict);
            }
          }
        }
        // call() runs the export synchronously on this task's thread, so the settings below are
        // added only after the device data has been written.
        getDevice().getOperationFactory().createExportOperation(l_spcWriter, l_conflicts, null, null).call();
      } else {
        InputStream l_inData = getDevice().getAttachment();
        // Without an attachment, no device data is written, but the settings contribution and
        // clipboard update still happen.
        if (l_inData != null) {
          ((SpcWriter) l_spcWriter).addAttachment(getDevice().getIdent().getName(), getDevice().getIdent().getVersion(), getDevice().getUID(), l_inData);
        }
      }
      // Settings are built from the project's stored info for this device and added under a fixed
      // entry name.
      ETDeviceInfo l_devicePersistence = m_project.getDevicePersistence(getDevice());
      ETSettings l_settings = new ETSettings(l_devicePersistence);
      l_spcWriter.addContribution("ETSettings.xml", l_settings.createInputStream());
      
      m_project.clipBoardProperty().set(l_tempFile);
    }
    return null;
  }

  private static class ResultHandler implements IResultHandler<Void> {

    private final IMessageBoxHandler m_messageBoxHandler;

    public ResultHandler(IMessageBoxHandler messageBoxHandler) {
      m_messageBoxHandler = Objects.requireNonNull(messageBoxHandler, "MessageBoxHandler for CopyDeviceTask is null!");
    }

    @Override
    public void handleResult(Void result) {
    }

    @Override
    public void handleException(final Exception exception, final boolean cancelled) {
      // A cancelled copy closes silently; only real failures open the error dialog, with the
      // exception as details.
      if (!cancelled) {
        String l_title = RES.getString("device.copy.error.title");
        String l_message = RES.getString("device.copy.error.message");
        m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
                                                                 .dialogTitle(l_title)
                                                                 .title(l_title)
                                                                 .message(l_message)
                                                                 .details(exception)
                                                                 .build());
      }
    }
  }
}
