/*
 * Imports an SDV file into one device and never lets a failure escape. doWork opens the file
 * through a DeviceDocument decrypting stream, rewinds it, and lets SdvParser fill the DeviceData
 * built in the constructor. Parameters the parser rejects are shown in one warning dialog and then
 * handed to the device as NOT_AVAILABLE reading conflicts. Any exception is turned into a warning
 * dialog instead, so doWork always returns null. As the parser's listener, the task passes parser
 * progress on to its own progress, and execute lets a caller run it under another task's progress
 * support.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.legacyff.DeviceData;
import de.galrivio.sopas.etlogic.legacyff.SdvParser;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImportSdvTask extends DeviceTask<Void> implements IMessageListener
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ImportSdvTask.class);

  /**
   * Built once per task from the device, so each import parses into its own DeviceData, and the
   * device is read back from it at the end.
   */
  private final DeviceData m_deviceData;
  private final File m_sdv;
  private final IMessageBoxHandler m_msgBoxHandler;
  public ImportSdvTask(IETDevice device, File sdvFile, IMessageBoxHandler msgBoxHandler)
  {
    super(device, RES.getString("ImportDevicedataTask.title"), null);
    m_deviceData = new DeviceData(device);
    m_msgBoxHandler = msgBoxHandler;
    m_sdv = sdvFile;
  }

  @Override
  public Void doWork() throws Exception
  {
    updateMessage(RES.getString("ImportDevicedataTask.title"));

    DeviceDocument l_document = new DeviceDocument(null);
    
    // The decrypted stream is closed when the block ends, whether parsing succeeds or throws.
    try(InputStream l_decryptedStream = l_document.getDecryptedStream(new FileInputStream(m_sdv)))
    {
      // Rewinds the decrypted stream to its mark before the parser reads from it.
      l_decryptedStream.reset();
      
      SdvParser l_parser = new SdvParser(m_msgBoxHandler);
      // The task passes itself as listener, so parser progress reaches progress(done, total) and
      // then updateProgress. The returned map holds the rejected parameters as name and value; an
      // empty map means no dialog and an empty conflict list.
      Map<String, String> l_invalidParameters = l_parser.parse(m_deviceData, l_decryptedStream, null, null, this);
      
      if(!l_invalidParameters.isEmpty())
      {
        String l_dlgTitle = RES.getString("deviceimport.single.task.title");
        String l_title = RES.getString("deviceimport.single.error.title");
        // The message carries the number of rejected parameters, e.g. 3 when three entries came
        // back.
        String l_message = RES.getMessage("deviceimport.single.warning.message", l_invalidParameters.size());
        StringBuilder l_strb = new StringBuilder();
        for(Map.Entry<String, String> l_entry : l_invalidParameters.entrySet())
        {
          // Each entry becomes one "name, value" line, e.g. ("Gain", "x") gives "Gain, x" and a
          // line break, and the lines together form the dialog's detail text.
          l_strb.append(new StringBuilder(String.valueOf(l_entry.getKey())).append(", ").append(l_entry.getValue()).append("\n").toString());
        }
        
        MessageBoxContent l_msgContent = MessageBoxContent.WarningBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).detailsTxt(l_strb.toString()).build();
        // Blocks until the dialog is answered, so the conflicts are set on the device only after
        // the user has seen the list.
        m_msgBoxHandler.handleAndWait(l_msgContent);
      }
      
      List<ISpcReadingConflict> l_conflicts = new ArrayList<>();
      
      // One conflict per rejected name; with no rejected names an empty list is still passed to
      // the device.
      for(final String l_name : l_invalidParameters.keySet())
      {
        // The anonymous conflict captures the loop's final name and always reports NOT_AVAILABLE
        // as its cause.
        l_conflicts.add(new ISpcReadingConflict() {
          
          @Override
          public String getItemName()
          {
            return l_name;
          }
          
          @Override
          public ConflictCause getConflictCause()
          {
            return ISpcReadingConflict.ConflictCause.NOT_AVAILABLE;
          }
        }
        );
      }
      
      m_deviceData.getDevice().setConflictingParameters(l_conflicts);
    } 
    catch(Exception ex)
    {
      String l_dlgTitle = RES.getString("deviceimport.single.task.title");
      String l_title = RES.getString("deviceimport.single.error.title");
      String l_message = null;
      String l_detail = null;

      if(ex instanceof DocumentFormatException)
      {
        // A checksum error is recognised by the exception message text alone and gets its own
        // message with no details. Every other format error, and every other exception, gets the
        // generic device message with the stack trace as detail text.
        if(ex.getMessage().equals("TXT.FILE_CHECKSUM_ERROR"))
          l_message = RES.getString("deviceimport.single.error.wrongchecksum.message");
        else
        {
          l_message = RES.getString("deviceimport.single.error.device.message");
          StringWriter l_sw = new StringWriter();
          ex.printStackTrace(new PrintWriter(l_sw));
          l_detail = l_sw.toString();
        }
      }
      else
      {
        l_message = RES.getString("deviceimport.single.error.device.message");
        StringWriter l_sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(l_sw));
        l_detail = l_sw.toString();
      }
      
      MessageBoxContent l_msgContent;
      // Details are attached only when a stack trace was captured, which means every case except
      // the checksum error.
      if(l_detail != null)
      {
        l_msgContent = MessageBoxContent.WarningBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).detailsTxt(l_detail).build();
      }
      else
      {
        l_msgContent = MessageBoxContent.WarningBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).build();
      }
      m_msgBoxHandler.handleAndWait(l_msgContent);

    }
    

    return null;
  }

  /**
   * Messages from the parser are not shown by this task.
   */
  @Override
  public void receive(IMessage message)
  {
    
  }

  @Override
  public void progress(long done, long total)
  {
    updateProgress(done, total);
    
  }

  /**
   * The interceptor is installed only while doWork runs, and the finally block removes it even
   * when doWork throws.
   */
  public Void execute(ITaskProgressSupport progressInterceptor) throws Exception
  {
    try
    {
      setProgressInterceptor(progressInterceptor);
      return doWork();
    }
    finally
    {
      setProgressInterceptor(null);
    }
  }

}
