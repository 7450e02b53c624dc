package de.galrivio.sopas.terminalfx.internal.view.menutoolbar;

import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileFormats;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileUtils;
import de.galrivio.sopas.terminalfx.internal.common.TerminalTask;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.recorder.IRecorder;

import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * This task is responsible to save the current content of the console to a specific logfile.
 * If the datasource is a terminal file, this file will simply be copied, else the recorder
 * has to write the file.
 */
public class SaveLogFileTask extends TerminalTask<Boolean>
{
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SaveLogFileTask.class);

   private final Path m_saveFile;

   private final IDataSourceManager m_dataSourceManager;
   private final IRecorder m_recorder;

   public SaveLogFileTask(Path saveFile, IDataSourceManager dataSourceManager, IRecorder recorder, IResultHandler<Boolean> resHandler)
   {
      super(RES.getString("tasks.savelogfile.title"), true, resHandler);

      this.m_saveFile = saveFile;
      this.m_dataSourceManager = dataSourceManager;
      this.m_recorder = recorder;
   }

   /**
    * Returns TRUE even when nothing is written: with no data source, or one that is neither a log
    * file nor a connection, no file is produced.
    */
   @Override
   protected Boolean doWork() throws Exception
   {
      if (m_dataSourceManager.hasDataSource())
      {
         // The copy replaces any file already at the save path. The data source is repointed only
         // after the copy succeeds; if it throws, the source keeps reading its old file.
         if (m_dataSourceManager.getDataSource().isLogFile())
         {
            // copy logfile to given save path!
            TerminalFileUtils.copyTerminalFile(m_dataSourceManager.getDataSource().toLogFile().getPath(), m_saveFile, StandardCopyOption.REPLACE_EXISTING);

            // if the given save file is also a log file, switch the data source over to it
            if (TerminalFileFormats.isLogFile(m_saveFile))
            {
               // change the original logfile to the new file from which data has to be read
               m_dataSourceManager.getDataSource().toLogFile().setPath(m_saveFile);
            }
         }
         else if (m_dataSourceManager.getDataSource().isConnection())
         {
            // live connection -> recorder needs to write data!
            m_recorder.save(m_saveFile);
         }
      }

      return Boolean.TRUE;
   }
}
