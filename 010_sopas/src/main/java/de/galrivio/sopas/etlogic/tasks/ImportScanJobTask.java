/*
 * Reads scan job files and adds the resulting jobs to a repository one by one. doWork parses each
 * file into a job, marks it as a global, unselected job and adds it. It advances progress after
 * each file. Cancellation is checked only between files. Jobs added before a cancellation or a
 * failing file stay in the repository, and the remaining files are skipped. The nested result
 * handler logs failures that were not cancellations and reports them through the message box
 * handler.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobFactory;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Imports a scan job into the given repository
 *
 */
public class ImportScanJobTask extends GlobalTask<Void> {
  private static final Logger LOG = Logger.getLogger(ImportScanJobTask.class.getName());
  
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ImportScanJobTask.class);
  
  private final IScanJobRepository m_repository;
  private final List<File> m_scanjobFiles;

  /**
   * Constructor
   * @param messageBoxHandler
   */
  public ImportScanJobTask(List<File> aScanjobFiles, IScanJobRepository aRepo, IMessageBoxHandler messageBoxHandler) {
    super(RES.getString("ImportScanJobTask.title"), true, new ImportScanJobResultHandler(messageBoxHandler));
    m_scanjobFiles = aScanjobFiles;
    m_repository = aRepo;
  }

  @Override
  protected Void doWork() throws Exception {
    List<ScanJob> l_alreadImported = new LinkedList<>();
    // Counts files whose job was added, and drives the progress fraction.
    int l_progress = 0;
    for (File l_file : m_scanjobFiles) {
      // A cancel returns normally, keeping the jobs already added; an empty file list returns
      // without any progress update.
      if (isCancelled()) {
        return null;
      }
      // The status line names the file about to be read.
      updateMessage(RES.getMessage("ImportScanJobTask.updatemessage", l_file.getName()));
      try (FileInputStream l_stream = new FileInputStream(l_file)) {
        ScanJob l_job = ScanJobFactory.createScanJob(l_stream);
        // Imported jobs are always stored as global and unselected, whatever the file contained.
        l_job.setType(ScanJob.ScanJobType.GLOBAL_SCANJOB);
        l_job.setSelected(false);
        m_repository.addJob(l_job);
        l_alreadImported.add(0,l_job);
        l_progress++;
        // Progress is completed files over total files; with 3 files, the second success reports 2
        // of 3.
        updateProgress(l_progress, m_scanjobFiles.size());
      }
    }
    return null;
  }
 
  private static final class ImportScanJobResultHandler extends FXResultHandler<Void> {

    private final IMessageBoxHandler m_messageBoxHandler;

    public ImportScanJobResultHandler(IMessageBoxHandler messageBoxHandler) {
      super();
      m_messageBoxHandler = messageBoxHandler;
    }

    @Override
    protected void doHandleException(Exception aException, boolean cancelled) {
      // Cancellation is silent: no log entry and no dialog.
      if (cancelled) {
        return;
      }
      // The exception is logged at SEVERE, then shown as details in an error dialog built from
      // resource texts.
      LOG.log(Level.SEVERE, "Could not import search setting.", aException);
      String l_title = RES.getString("ImportScanJobTask.failed.title");
      String l_message = RES.getString("ImportScanJobTask.failed.message");
      m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_title).title(l_title).message(l_message).details(aException).build());

    }
  }

}
