/*
 * Turns failures of a software-sensor add into one error message box, and does nothing on success
 * or cancellation. handleException starts from an error builder with a dialog title and a title
 * naming the ident. It then picks message and details by exception type: project errors,
 * software-sensor errors split by code, or any other exception. The result goes to the message box
 * handler given at construction, through its handle method.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.IDeviceIdent;

/** Result handler for {@link AddSoftSensorTask}.
 *
 */
class AddSoftSensorResultHandler implements IResultHandler<IETDevice>
{
   /** Resource driver for localized strings. */
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AddSoftSensorResultHandler.class);

   /** Ident of the device */
   private final IDeviceIdent m_ident;

   /** The message box handler */
   private final IMessageBoxHandler m_messageBoxHandler;

   /** Create a new instance of the result handler */
   AddSoftSensorResultHandler( IDeviceIdent ident, IMessageBoxHandler messageBoxHandler)
   {
      m_ident = ident;
      m_messageBoxHandler = messageBoxHandler;
   }

   @Override
   public void handleResult(IETDevice result)
   {
      // nothing to do here
   }

   @Override
   public void handleException(Exception exception, boolean isCancelled)
   {
      // A cancelled run never shows a dialog, whatever exception it carries.
      if (isCancelled) return;

      // Handle known errors
      MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create()
            .dialogTitle(RES.getMessage("AddDeviceException.dialog.dialogTitle"))
            .title(RES.getMessage("AddDeviceException.dialog.title", m_ident.getName()));

      MessageBoxContent l_messageBoxContent = null;
      // Project errors get a message naming the ident, plus the exception details.
      if (exception instanceof ProjectException)
      {
         l_messageBoxContent = l_errorBuilder
               .message(RES.getMessage("AddDeviceException.projectException.message", m_ident.getName()))
               .details(exception).build();
      }
      else if (exception instanceof SoftSensorException)
      {
         // find the reason for the error

         SoftSensorException.Code l_code = ((SoftSensorException)exception).getCode();

         // Software-sensor errors use the emulated-device title in place of the one set above.
         l_messageBoxContent = l_errorBuilder.title(RES.getMessage("AddEmulatedDeviceException.title", m_ident.getName()))
               .build();

         // The four known codes map to fixed resource texts with no exception details.
         if (l_code == SoftSensorException.Code.SOFTSENSOR_INFO_MISSING)
         {
            l_messageBoxContent = l_errorBuilder.message(RES.getString("AddDeviceException.softsensorException.message.softsensorinfo.missing")).build();
         }
         else if (l_code == SoftSensorException.Code.SOFTSENSOR_UNTRUSTED_BYUSER)
         {
            l_messageBoxContent = l_errorBuilder.message(RES.getString("AddDeviceException.softsensorException.message.untrusted.softsensor")).build();
         }
         else if (l_code == SoftSensorException.Code.SOFTSENSOR_FINGERPRINT_INVALID)
         {
            l_messageBoxContent = l_errorBuilder.message(RES.getString("AddDeviceException.softsensorException.message.invalid.fingerprint")).build();
         }
         else if (l_code == SoftSensorException.Code.SOFTSENSOR_LOCATION_INVALID)
         {
            l_messageBoxContent = l_errorBuilder.message(RES.getString("AddDeviceException.softsensorException.message.invalid.location")).build();
         }
         else
         {
            // Any other code gets a generic software-sensor message naming the ident, plus the
            // exception details.
            l_messageBoxContent = l_errorBuilder
                  .message(RES.getMessage("AddDeviceException.softsensorException.message", m_ident.getName()))
                  .details(exception).build();
         }

      }
      else
      {
         // Every exception that is neither a project nor a software-sensor error gets the generic
         // message and the exception details.
         l_messageBoxContent = l_errorBuilder.message(RES.getMessage("AddDeviceException.exception.message", m_ident.getName()))
               .details(exception).build();
      }

      // Notify the user about the error.
      m_messageBoxHandler.handle(l_messageBoxContent);
   }

}
