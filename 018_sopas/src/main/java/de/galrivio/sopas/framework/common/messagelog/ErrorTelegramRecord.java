/*
 * Message log record that carries an ErrorTelegramException together with the device and device
 * parameter it relates to. All three are final, stored as passed with no null checks, and read
 * back through plain getters.
 */
package de.galrivio.sopas.framework.common.messagelog;

import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;

public class ErrorTelegramRecord
extends MessageLogRecord
{
   private final IDeviceParameter m_parameter;
   private final ErrorTelegramException m_exception;
   private final IDeviceObject m_device;
   
   public ErrorTelegramRecord(IDeviceObject p_device, IDeviceParameter p_parameter, ErrorTelegramException p_exception)
   {
      m_device = p_device;
      m_parameter = p_parameter;
      m_exception = p_exception;
   }

   public IDeviceObject getDevice()
   {
      return m_device;
   }

   public ErrorTelegramException getException()
   {
      return m_exception;
   }


   public IDeviceParameter getParameter()
   {
      return m_parameter;
   }
}
