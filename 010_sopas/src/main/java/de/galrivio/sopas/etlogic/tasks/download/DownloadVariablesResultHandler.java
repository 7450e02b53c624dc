/*
 * Turns the result of DownloadVariablesTask into user feedback. A non-empty map of per-variable
 * failures, grouped by device key, publishes a warning with one entry per failed variable and
 * shows a warning box listing the same lines. An empty map publishes a success confirmation, and a
 * null result reports nothing. An exception that is not a cancellation is published as severe and
 * shown in an error box. All texts are localized with the device name and published through the
 * EtPublisher bean.
 */
package de.galrivio.sopas.etlogic.tasks.download;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.services.message.ICompoundMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Map;

class DownloadVariablesResultHandler implements IResultHandler<Map<String, Map<IDACidItem, Exception>>>
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadVariablesResultHandler.class);
  private final IETDevice             m_device;
  private final IMessageBoxHandler    m_messageBoxHandler;

  DownloadVariablesResultHandler(IETDevice device, IMessageBoxHandler messageBoxHandler)
  {
    m_device = device;
    m_messageBoxHandler = messageBoxHandler;
  }

  @Override
  public void handleResult(Map<String, Map<IDACidItem, Exception>> result)
  {
    // The task returns null when it stops after an incompatible device, so neither success nor
    // warning is reported for that case.
    if (result == null)
    {
      return;
    }

    // Failed variables per device key
    Map<String, Map<IDACidItem, Exception>> l_paramsWithProblems = result;

    if (!l_paramsWithProblems.isEmpty())
    {
      ICompoundMessage l_warningMessage = publishMessage(IMessage.MessageLevel.WARNING, "DownloadVariablesTask.warning.message");
   
      // Each line reads key.variableName: message, or drops the key prefix when the key is empty
      // (DownloadVariablesTask.EMPTY_KEY); for example key sub1, variable speed and message
      // timeout give sub1.speed: timeout.
      StringBuffer l_detailsText = new StringBuffer();
      int l_numOfProblems = 0;
      for (Map.Entry<String, Map<IDACidItem, Exception>> l_deviceEntry : l_paramsWithProblems.entrySet())
      {
        // Counts failed variables across all device keys, not the keys themselves; the total picks
        // the singular or plural title below.
        l_numOfProblems += l_deviceEntry.getValue().size();
        for (Map.Entry<IDACidItem, Exception> l_errorEntry : l_deviceEntry.getValue().entrySet())
        {
          StringBuilder l_builder = new StringBuilder();
          if (!l_deviceEntry.getKey().isEmpty())
          {
            l_builder.append(l_deviceEntry.getKey()).append(".");
          }
          l_builder.append(l_errorEntry.getKey().getName()).append(": ").append(l_errorEntry.getValue().getMessage());
          l_detailsText.append(l_builder.toString()).append("\n");
          l_warningMessage.addWarning(l_builder.toString());
        }
      }

      MessageBoxContent.WarningBuilder l_builder = MessageBoxContent.WarningBuilder.create()
                                                                     .dialogTitle(RES.getString("DownloadVariablesTask.title"))
                                                                     .message(getMessage("DownloadVariablesTask.warning.message"));
      
      // If every inner map is empty the count stays 0, neither branch runs, and the box is built
      // without a title.
      if (l_numOfProblems == 1)
      {
        l_builder.title(RES.getString("DownloadVariablesTask.warning.title.1"));
      }
      else if(l_numOfProblems > 1)
      {
      l_builder.title(RES.getMessage("DownloadVariablesTask.warning.title.n",l_numOfProblems));
      }
      
      l_builder.detailsTxt(l_detailsText.toString());
      m_messageBoxHandler.handle(l_builder.build());
    }
    else
    {
      // No problems, then it's ok
      publishMessage(IMessage.MessageLevel.CONFIRM, "DownloadVariablesTask.messages.success");
    }
  }

  @Override
  public void handleException(Exception exception, boolean isCancelled)
  {
    if (!isCancelled && exception != null)
    {
      // Cancelled runs and null exceptions are ignored silently; any other error is both published
      // with the exception attached and shown in a message box.
      publishMessage(IMessage.MessageLevel.SEVERE, "DownloadVariablesTask.error.message").addError(exception);
      MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
          .dialogTitle(RES.getString("DownloadVariablesTask.title"))
          .title(RES.getString("DownloadVariablesTask.error.title"))
          .message(getMessage("DownloadVariablesTask.error.message"))
          .details(exception)
          .build();
      
      m_messageBoxHandler.handle(l_messageBoxContent);
    }
  }

  private String getMessage(String strKey)
  {
    return RES.getMessage(strKey, m_device.getIdent().getName());
  }

  private ICompoundMessage publishMessage(IMessage.MessageLevel level, String strKey)
  {
    // The publisher is looked up from AppContext on every call rather than kept in a field; the
    // returned compound message lets handleResult attach individual warnings.
    return ((EtPublisher) AppContext.getBean("EtPublisher")).publish(level, getMessage(strKey), DownloadVariablesResultHandler.class);
  }
}
