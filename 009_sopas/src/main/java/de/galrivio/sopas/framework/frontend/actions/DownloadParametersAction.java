package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.core.device.communication.exceptions.ExclusiveAccessRequiredException;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.util.LocalizedMessageView;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Window;

/**
 * Download the parameters.
 * 	
 */
public class DownloadParametersAction extends BasicAction
{
	/** Version ID. */
	private static final long serialVersionUID = 8851638745976271615L;

	/** Resource driver for this class. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver( DownloadParametersAction.class );

	/** Set the parameter to true if you want also force upload to device in sync. */
	public static final String KEY_FORCE_UPLOAD_TO_SYNC = "FORCE_UPLOAD_TO_SYNC";

	/** Key for passing a progress listener; the status bar is used if none is set. */
	public static final String KEY_PROGRESS_LISTENER = "PROGRESS_LISTENER";

	/** Return value for an successful login. */
	public static final int OK_VALUE = 0;

	/** Return value for an unsuccessful login. */
	public static final int CANCEL_VALUE = 1;

	/** The necessary user level to enable/disable this button. */
	public static final Integer NECESSARY_USER_LEVEL = 1;

	@Override
	public boolean execute()
	{
		// Without any device nothing is downloaded, and the action still reports success.
		boolean l_success = true;

		IDeviceObject l_device = (IDeviceObject)this.arguments.getValue( "KEY_DEVICE" );
		
		if( l_device == null )
			l_device = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController().getActiveDevice();
		
		if( l_device != null   )
			l_success = callDownloadParameterAction( l_device, l_device.getAuthenticator().getCurrentUserLevel() );

		return l_success;

	}

	/**
	 * The loop repeats only after an AuthenticationException followed by a successful login. Every
	 * other outcome breaks out of it.
	 */
	private boolean callDownloadParameterAction( IDeviceObject device, UserLevel userLevel )
	{
		boolean l_success = false;

		while( true )
		{

			final ViewController l_vc = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController();

			// A listener passed as KEY_PROGRESS_LISTENER takes precedence over the status bar.
			IProgressListener l_progress;
			if( arguments.getValue( KEY_PROGRESS_LISTENER ) != null )
			{
				l_progress = (IProgressListener)arguments.getValue( KEY_PROGRESS_LISTENER );
			}
			else
			{
				l_progress = l_vc.getStatusBar();
			}

			Window l_owner = (Window)l_vc.getParentWindow();

			String l_title = RES.getString( "downloadParametersAction.messageview.title" );
			String l_message = RES.getString( "downloadParametersAction.messageview.message" );
			// Each attempt creates its own message view. The finally block closes and disposes it
			// before any retry.
			LocalizedMessageView l_messages = LocalizedMessageView.createWarning( l_owner, l_title, l_message );

			try
			{
				device.setMessageLog( l_messages );

				( ( CoreDeviceWrapper ) device ).getDelegate().getHookFunctions().onBeginDownloadAll();
				
				// do download action
				int l_downloadedParameters = device.downloadWritableParameters( l_progress );

				// check whether device is in sync
				if( device.isInSync() == false )
				{

					// check if we must force the upload to sync
					Boolean l_propForceUploadToSync = (Boolean)getArguments().getValue( KEY_FORCE_UPLOAD_TO_SYNC );
					// Decision order: the legacy simple layout always forces the upload, then an
					// explicit argument decides, and the default is true. The user is asked only
					// when the argument is false.
					boolean l_bForceUploadToSync;

					// ask the user to upload the parameters to sync
					int l_iUploadImmediate = MessageBox.NO;

					// Always force the upload to sync for the legacy simple layout.
					if( l_vc.getLayout().getName().equals( "LEGACYSIMPLEUI" ) )
						l_bForceUploadToSync = true;
					else
					if( l_propForceUploadToSync != null )
					{
						l_bForceUploadToSync = l_propForceUploadToSync.booleanValue();
					}
					else
					{
						l_bForceUploadToSync = true;
					}

					if( l_bForceUploadToSync == true )
					{
						l_iUploadImmediate = MessageBox.YES;
					}
					else
					if( l_downloadedParameters== 0 )
					{
						// When no parameters were written, the user gets a different question
						// text.
						l_iUploadImmediate = MessageBox.showQuestion( l_vc.getParentWindow(), Resources.getText( "TOOL_ACTION_MSG_NO_PARAMETERS_DOWNLOADED" ), false,
								MessageBox.YES, null, null );
					}
					else
					{
						l_iUploadImmediate = MessageBox.showQuestion( l_vc.getParentWindow(), Resources.getText( "TOOL_ACTION_MSG_DEVICE_NOT_SYNC_DOWNLOAD" ), false,
								MessageBox.YES, null, "download.parameters.not.synchronized", 0 );
					}

					if( l_iUploadImmediate == MessageBox.YES ) // ok will proceed in upload
					{
						// initialize a new variable list with global arguments as parent
						// and set the device, then execute it
						INamedValues l_args = new NamedValues();
						// The child arguments have this action's arguments as parent. Only
						// KEY_DEVICE is set on them directly.
						l_args.setParent( arguments );
						l_args.setValue( "KEY_DEVICE", device );

						UploadParametersAction l_upa = new UploadParametersAction();
						l_upa.setArguments( l_args );
						// The upload's result does not change l_success. The download counts as
						// successful once this point is reached.
						l_upa.execute();
					}
				}

				// mark overall action as successful
				l_success = true;
				break;
			}
			catch( ExclusiveAccessRequiredException ex )
			{
				MessageBox.showError( l_vc.getParentWindow(), Resources.getText( "TOOL_TITLE_EXCLUSIVE_ACCESS_REQUIRED_EXCEPTION" ), ex.getLocalizedMessage() );

				break;
			}
			catch( AuthenticationException ex )
			{
				UserLevel l_lastReqUserLevel = ex.getRequiredUserLevel();

				// The user level the device demanded is shown before the login is offered.
				showLastRequiredUserLevel( l_lastReqUserLevel );

				// retry the download after a successful login
				if( false == loginToDevice( l_lastReqUserLevel ) )
				{
					break;
				}
			}
			catch( ErrorTelegramException e )
			{
				// The device's error code is turned into a message by its ErrorResolver extender.
				IErrorResolver l_errorResolver = ( IErrorResolver ) device.getExtender( "ErrorResolver" );
				String l_errorMessage = l_errorResolver.resolveErrorNumber( e.getErrorCode() );

				MessageBox.showError( l_vc.getParentWindow(), Resources.getText( "TOOL_TITLE_DEVICE_ERROR" ), l_errorMessage );

				break;
			}
			catch( NapiException e )
			{
				MessageBox.showError( l_vc.getParentWindow(), Resources.getText( "TOOL_TITLE_COMMUNICATION_ERROR" ),
						e.getLocalizedMessage() );
				break;

			}
			catch( TypeCheckException e )
			{
				MessageBox.showError( l_vc.getParentWindow(), Resources.getText( "TOOL_TITLE_DOWNLOAD_ERROR" ), e.getLocalizedMessage() );
				break;
			}
			finally
			{
				( ( CoreDeviceWrapper ) device ).getDelegate().getHookFunctions().onFinishDownloadAll();
				
				// This runs on every attempt, including those that retry, so each begin hook is
				// paired with a finish hook.
				device.setMessageLog( null );

				l_messages.waitUntilClosed();
				l_messages.dispose();
			}
		}
		return l_success;
	}
}
