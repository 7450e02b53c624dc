/*
 * Reports the outcome of a device import back to the device model and to the user. On success it
 * ends the model's file import with SUCCESS, or with COMPLETED_WITH_WARNINGS plus the converted
 * conflicting parameters when the device reports any. On a failure that was not cancelled it ends
 * the import with ERROR and shows an error message box. Each model call runs through the device's
 * model executor and waits until it has run, and it is skipped when the device has no model
 * context.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

class DeviceImportResultHandler implements IResultHandler<Void>
{

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceImportResultHandler.class);

  private static final Logger LOG = Logger.getLogger(DeviceImportResultHandler.class.getName());

  private final IMessageBoxHandler m_messageBoxHandler;
  private final IETDevice m_device;

  DeviceImportResultHandler(IMessageBoxHandler messageBoxHandler, IETDevice device)
  {
    m_device = device;
    m_messageBoxHandler = messageBoxHandler;
  }

  @Override
  public void handleResult(Void result)
  {
    // ignore result if device has gone
    if(m_device.hasModelContext())
    {
      // now inform the model about the import
      try
      {
        // An empty conflict list ends the import with SUCCESS and null details; otherwise the same
        // conflicts are read again inside the callback and converted into warnings.
        if (m_device.getConflictingParameters().isEmpty())
        {
          // invokeAndWait blocks this thread until the callback has run on the model executor; the
          // lambda returns null because the callback yields no value.
          m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() ->
          {
            m_device.getModelContext().getModel().endImportFromFile(DFXTaskResult.SUCCESS, null);
            return null;
          });
        }
        else
        {
          // report the conflicting parameters as warnings
          m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() ->
          {
            m_device.getModelContext().getModel()
                .endImportFromFile(DFXTaskResult.COMPLETED_WITH_WARNINGS,
                    ImportConflict.convertReadingConflicts(m_device.getConflictingParameters()));
            return null;
          });
        }
      }
      catch (InterruptedException | ExecutionException e)
      {
        // An interruption or an exception thrown inside the callback is only logged, so
        // handleResult returns normally and the caller never sees the failure.
        LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
      }
    }
  }

  @Override
  public void handleException(Exception exception, boolean isCancelled)
  {
    // A cancelled task or a null exception gives neither a model update nor a dialog.
    if (!isCancelled && exception != null)
    {
      // inform the model
      // ignore result if device has gone
      if(m_device.hasModelContext())
      {
        // now inform the model about the import
        try
        {
          m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            m_device.getModelContext().getModel().endImportFromFile(DFXTaskResult.ERROR, null);
            return null;
          });
        }
        catch (InterruptedException | ExecutionException e)
        {
          LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
        }
      }
      // This sits outside the model context check, so the user is alerted even when the device has
      // gone.
      MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
          .dialogTitle(RES.getString("deviceimport.single.task.title"))
          .title(RES.getString("deviceimport.failed.title"))
          .message(RES.getString("deviceimport.failed.message"))
          .details(exception)
          .build();

      // Alert the user.
      m_messageBoxHandler.handle(l_messageBoxContent);
    }
  }
}
