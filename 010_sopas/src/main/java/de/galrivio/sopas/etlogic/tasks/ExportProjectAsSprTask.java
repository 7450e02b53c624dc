/*
 * Writes a project, together with a given device list, to a file in the legacy .spr format. doWork
 * opens the output path and hands the project, devices and stream to SopasProjectFile. Its
 * percentage and task-name callbacks are mapped onto this task's progress and message.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.legacyff.spr.SopasProjectFile;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Task which exports a SOPAS project in legacy .spr format.
 */
public class ExportProjectAsSprTask extends GlobalTask<Void> {

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportProjectAsSprTask.class);

  private final String m_outPath;
  private final Project m_project;
  private final List<IETDevice> m_etDevices;

  /**
   * Constructor.
   *
   * @param aProject not <code>null</code>.
   * @param aOutPath outpath for the exported file.
   */
  public ExportProjectAsSprTask(Project aProject, String aOutPath, List<IETDevice> aDevices, IResultHandler<Void> aProgressDescriptor) {
    // Uses the resource title; the other constructor lets callers supply their own title.
    this(RES.getString("ExportProjectAsSprTask.title"), aProject, aOutPath, aDevices, aProgressDescriptor);
  }

  public ExportProjectAsSprTask(String title, Project aProject, String aOutPath, List<IETDevice> aDevices, IResultHandler<Void> aProgressDescriptor) {
    super(title, aProgressDescriptor);
    m_outPath = aOutPath;
    m_project = aProject;
    // The device list is kept as passed and read only when doWork runs.
    m_etDevices = aDevices;

  }

  @Override
  protected Void doWork() throws Exception {
    // The output file is created or truncated on open, and is closed even if saving throws.
    try (FileOutputStream l_outputStream = new FileOutputStream(m_outPath)) {
      new SopasProjectFile().saveProject(m_project, m_etDevices, l_outputStream, new IProgressListener() {
        @Override
        public void progress(int percentage) {
          // The integer percentage is divided by 100.0, so 45 becomes 0.45 of 1.0 without integer
          // truncation.
          updateProgress(percentage / 100.0, 1.0);
        }

        @Override
        public void progress(String taskName) {
          updateMessage(taskName);
        }
      });
    }
    return null;
  }
}
