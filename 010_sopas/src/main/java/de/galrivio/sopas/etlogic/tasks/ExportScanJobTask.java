/*
 * Writes one scan job to a file chosen by the caller. doWork serialises the job through
 * ScanJobFactory into a stream, shows the job label as status and copies the stream to the target
 * path. The task is cancelable. The nested result handler logs failures that were not
 * cancellations and reports them through the message box handler.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobFactory;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exports a scan job into a file
 *
 */
public class ExportScanJobTask extends GlobalTask<Void> {
  private static final Logger LOG = Logger.getLogger(ExportScanJobTask.class.getName());
  
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportScanJobTask.class);
  
  private final ScanJob m_scanjob;
  private final Path m_saveLocation;

  /**
   * Constructor
   * @param messageBoxHandler
   */
  public ExportScanJobTask(Path aSaveLocation, ScanJob aScanjob, IMessageBoxHandler messageBoxHandler) {
    // The second argument makes the task cancelable.
    super(RES.getString("ExportScanJobTask.title"), true, new ExportScanJobResultHandler(messageBoxHandler));
    m_saveLocation = aSaveLocation;
    m_scanjob = aScanjob;
  }

  @Override
  protected Void doWork() throws Exception {
    // The serialised stream is opened before the status update and closed after the copy, also
    // when copying fails.
    try (InputStream l_stream = ScanJobFactory.createInputStream(m_scanjob)) {
      updateMessage(m_scanjob.getLabel());
      // REPLACE_EXISTING overwrites an existing target; without it, Files.copy throws
      // FileAlreadyExistsException.
      Files.copy(l_stream, m_saveLocation, StandardCopyOption.REPLACE_EXISTING);
    }
    return null;
  }
 
  private static final class ExportScanJobResultHandler extends FXResultHandler<Void> {

    private final IMessageBoxHandler m_messageBoxHandler;

    public ExportScanJobResultHandler(IMessageBoxHandler messageBoxHandler) {
      super();
      m_messageBoxHandler = messageBoxHandler;
    }

    @Override
    protected void doHandleException(Exception aException, boolean cancelled) {
      // Cancellation is silent: no log entry and no dialog.
      if (cancelled) {
        return;
      }
      // The exception is logged at SEVERE before the same exception is attached as details to the
      // error dialog.
      LOG.log(Level.SEVERE, "Could not export search setting.", aException);
      String l_title = RES.getString("ExportScanJobTask.failed.title");
      String l_message = RES.getString("ExportScanJobTask.failed.message");
      m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_title).title(l_title).message(l_message).details(aException).build());

    }
  }

}
