/*
 * Uploads all parameters of a device, taken from the "KEY_DEVICE" argument or else the active
 * device of the view controller. Internal devices pass a compatibility check first, and a failed
 * check or a communication error ends the action with an error dialog. The upload runs between the
 * device's before and after configuration hooks, with a warning view collecting messages. Success
 * means the upload threw nothing and left no messages. After it the undo history is cleared.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.CompatibilityException;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.IInternalDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.util.LocalizedMessageView;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Frame;

/**
 * This class realizes the upload of parameters to the connected device.
 */
public class UploadParametersAction extends BasicAction
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver( UploadParametersAction.class );

  @Override
  public boolean execute()
  {
    // Stays true when no device is found at all, so nothing is uploaded and true is returned.
    boolean success = true;

    IDeviceObject device = null;

    device = (IDeviceObject)arguments.getValue( "KEY_DEVICE" );
    ViewControllerHost viewControllerHost = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class );
    ViewController l_vc = viewControllerHost.getViewController();

    // if the device is null then we try to use the active device shown in the current application
    if ( device == null )
    {
      device = l_vc.getActiveDevice();
    }

    if ( device != null )
    {
      Frame l_parentFrame = (Frame)l_vc.getParentWindow();
      final String l_title = RES.getString( "uploadParametersAction.messageview.title" );
      final String l_message = RES.getString( "uploadParametersAction.messageview.message" );

      // The view is handed to the device as its message log, and any message it gathers marks the
      // upload as failed.
      final LocalizedMessageView l_messages = LocalizedMessageView.createWarning( l_parentFrame, l_title, l_message );

      try
      {
        // Only internal device objects are checked, and a failed check or NapiException returns
        // before any hook runs.
        if ( device instanceof IInternalDeviceObject )
        {
          final boolean l_check = ( (IInternalDeviceObject)device ).checkCompatibility();
          if ( !l_check )
          {
            MessageBox.showError( l_parentFrame, RES.getString( "uploadParametersAction.error.newdevice.title" ),
                                  RES.getString( "uploadParametersAction.error.newdevice.message" ) );
            return false;
          }
        }
      }
      catch ( NapiException e )
      {
        MessageBox.showError( l_parentFrame, RES.getString( "TOOL_TITLE_COMMUNICATION_ERROR" ), e.getLocalizedMessage() );
        return false;
      }

      try
      {
        ( (CoreDeviceWrapper)device ).getDelegate().getHookFunctions().onBeforeUpdateConfiguration();

        // Set before the upload so that problems reported during it land in the warning view.
        device.setMessageLog( l_messages );
        device.uploadAllParameters( l_vc.getStatusBar() );
        // Edits made before the upload no longer apply to the device's state, so they are all
        // discarded.
        ViewController.getInstance().getUndoManager().discardAllEdits();

        // Was there problems during the upload?
        if ( l_messages.hasMessages() )
        {
          success = false;
        }
        else
        {
          success = true;
        }
      }
      catch ( final CompatibilityException ex )
      {
        success = false;
        // The Device is not compatible to Framework
        MessageBox.showError( l_vc.getParentWindow(), FrontendResources.getText( "TOOL_TITLE_COMPATIBILITY_UPLOAD_EXCEPTION" ),
                              ex.getLocalizedMessage() );
      }
      catch( ErrorTelegramException e )
      {
        // An error telegram only marks failure here, with no dialog of its own.
        success = false;
      }
      catch ( NapiException ne )
      {
        success = false;
        MessageBox.showError( l_vc.getParentWindow(), FrontendResources.getText( "TOOL_TITLE_COMMUNICATION_ERROR" ),
                              ne.getLocalizedMessage() );
      }
      catch ( TypeCheckException tce )
      {
        success = false;
        final String l_titleTC = FrontendResources.getText( "TOOL_TITLE_TYPE_CHECK_EXCEPTION" );
        MessageBox.showError( l_vc.getParentWindow(), l_titleTC, tce.getLocalizedMessage() );
      }
      finally
      {
        ( (CoreDeviceWrapper)device ).getDelegate().getHookFunctions().onAfterUpdateConfiguration();

        // Detaching the log comes first, then the code waits for the warning view to be closed
        // before disposing it, and this runs whatever the upload's outcome.
        device.setMessageLog( null );
        l_messages.waitUntilClosed();
        l_messages.dispose();
      }
    }

    return success;
  }
}
