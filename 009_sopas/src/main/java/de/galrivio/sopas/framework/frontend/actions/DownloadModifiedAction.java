package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.DownloadChangeSetTask;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.util.LocalizedMessageView;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.SwingResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.Assert;

import java.awt.Frame;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DownloadModifiedAction extends BasicAction
{
	private static final Logger LOG = Logger.getLogger( DownloadModifiedAction.class.getName() );

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver( DownloadModifiedAction.class );

	/** 
	 * Return value if the user hit the okay button during 
	 * a login dialog. 
	 */
	public static final int OK_VALUE = 0;

	/** 
	 * Return value if the user hit the cancel button during 
	 * a login dialog. 
	 */
	public static final int CANCEL_VALUE = 1;

	/** The necessary user level to enable/disable this button. */
	public static final Integer NECESSARY_USER_LEVEL = new Integer( 1 );

	/** The title of the Login Dialog. */
	public static final String TOOL_LOGINDIALOG_TITLE = "TOOL_LOGINDIALOG_TITLE";

	/** The cancel button of the login dialog. */
	public static final String TOOL_LOGINDIALOG_CLOSE_BUTTON = "TOOL_LOGINDIALOG_CLOSE_BUTTON";

	/** The okay button of the login dialog. */
	public static final String TOOL_LOGINDIALOG_OK_BUTTON = "TOOL_LOGINDIALOG_OK_BUTTON";

	/**
	 * Executes the action.
	 */
	@Override
	public boolean execute()
	{
		final ViewController l_vc = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController();

		Assert.evalAssertion( l_vc != null, "viewController == null" );

		IDeviceObject l_device = (IDeviceObject)this.arguments.getValue( "KEY_DEVICE" );
		
		// A device passed as KEY_DEVICE takes precedence over the active device.
		if( l_device == null )
			l_device = l_vc.getActiveDevice();

		Assert.evalAssertion( l_device != null, "device == null" );

		UserLevel l_userLevel = l_vc.getCurrentUserLevel();
		boolean l_result = callDownloadModifiedAction( l_device, l_userLevel );

		LOG.log( Level.FINE, "result = " + l_result );

		return l_result;
	}

	/**
	 * The download runs as a queued task. A true result means the task was enqueued, not that the
	 * download finished.
	 */
	private boolean callDownloadModifiedAction( IDeviceObject device, UserLevel userLevel )
	{		
		boolean l_success = false;
		
		final ViewController l_vc = AppContext.getBean( "ViewControllerHost", ViewControllerHost.class ).getViewController();
		
		Frame l_parentFrame = (Frame)l_vc.getParentWindow();

		String l_title = RES.getString( "downloadModifiedAction.messageview.title" );
		String l_message = RES.getString( "downloadModifiedAction.messageview.message" );
		LocalizedMessageView l_messages = LocalizedMessageView.createWarning( l_parentFrame, l_title, l_message );

		// The finish steps run when the queued download has ended, or here if it was never
		// enqueued, so the finish hook and the log reset always follow the begin hook and the
		// download's warnings.
		final Runnable l_finish = () ->
		{
			( ( CoreDeviceWrapper ) device ).getDelegate().getHookFunctions().onFinishDownloadAll();
			
			device.setMessageLog( null );

			// The steps end only after the warning view is closed. The view is released
			// afterwards.
			l_messages.waitUntilClosed();
			l_messages.dispose();
		};

		// The device must be a CoreDeviceWrapper; any other implementation makes the cast throw.
		try
		{
			( ( CoreDeviceWrapper ) device ).getDelegate().getHookFunctions().onBeginDownloadAll();
			
			device.setMessageLog( l_messages );

			DownloadChangeSetTask l_downloadChangeSetTask = new DownloadChangeSetTask( ( ( CoreDeviceWrapper ) device ).getDelegate(), new SwingResultHandler() );
			// The task is told to upload to sync after the download.
			l_downloadChangeSetTask.setUploadToSync( true );
			AppContext.getBean( "GlobalTaskManager", IGlobalTaskManager.class ).enqueue( (LocalTask) l_downloadChangeSetTask );
			
			// The finish steps wait on their own thread until the queued download has ended or was
			// cancelled before it started; the task queue is not held meanwhile.
			new Thread( () ->
			{
				try
				{
					l_downloadChangeSetTask.awaitCompleted();
				}
				catch( InterruptedException e )
				{
					// The finish steps run all the same.
				}
				l_finish.run();
			}, "DownloadModifiedFinish" ).start();

			l_success = true;
		}
		finally
		{
			if( !l_success )
				l_finish.run();
		}
		
		return l_success;
	}
}
