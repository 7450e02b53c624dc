/*
 * Determines whether a newer release is published by reading two lines from an update URL and,
 * when one is, asks the user whether to open the download page and optionally exit. doStartupCheck
 * runs the collection silently on a daemon thread and posts a status bar message whose action
 * opens the dialog. doWork runs the same collection as a global task, and its ResultHandler shows
 * the update dialog, a no-update note or an error. UpdateInfo carries the versions, the download
 * URL and the silent flag between these paths. Update info is produced only on Windows; elsewhere
 * collection returns null.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.etlogic.StatusBarMessageEvent;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.exit.ExitETTask;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.VersionNumber;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;

public class CheckForUpdatesTask extends GlobalTask<CheckForUpdatesTask.UpdateInfo>
{

	private final static Logger LOG = Logger.getLogger( CheckForUpdatesTask.class.getName() );

	private final static ResourceDriver RES = ResourceDriver.getResourceDriver( CheckForUpdatesTask.class );
	private final URL m_updateUrl;
	private final IMessageBoxHandler m_messageBoxHandler;
	private final IGlobalTaskManager m_taskManager;

	public CheckForUpdatesTask( IMessageBoxHandler messageBoxHandler )
	{
		// Takes the update URL and the task manager from the application context.
		this( (URL)AppContext.getBean( "UpdateURL" ), AppContext.getBean( "GlobalTaskManager" ), messageBoxHandler );
	}

	public CheckForUpdatesTask( URL updateUrl, IGlobalTaskManager taskManager, IMessageBoxHandler messageBoxHandler )
	{
		// super runs before the null checks below, so a null message box handler or task manager
		// is rejected first by ResultHandler's own checks; a null URL is caught only on the next
		// line.
		super( RES.getString( "CheckForUpdatesTask.dialog.title" ), new ResultHandler( messageBoxHandler, taskManager ) );
		m_updateUrl = Objects.requireNonNull( updateUrl, "updateUrl is null." );
		m_messageBoxHandler = Objects.requireNonNull( messageBoxHandler, "messageBoxHandler is null." );
		m_taskManager = Objects.requireNonNull( taskManager, "taskManager is null." );
	}

	public void doStartupCheck()
	{
		// Reads the same "check.update" key that the silent option in showUpdateDialog uses; any
		// saved value turns the startup check off.
		String l_silentOption = ETPrefs.getUserPrefs( "/Sick/SopasET" ).node( "Dialogs" ).get( "check.update", null );

		// Both the system property must allow the startup check and no answer may be saved.
		if( ETSystemProperties.SOPASET_CHECK_FOR_UPDATES_AT_STARTUP.getValue() && l_silentOption == null )
		{
			// Runs on a daemon thread, and failures are only logged, never shown to the user.
			GlobalExecutor.submitAsDaemon( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						UpdateInfo l_updateInfo = collectUpdateInfo( m_updateUrl, true );
						// A null result, as on non-Windows systems, or no update posts nothing.
						if( l_updateInfo != null && l_updateInfo.isUpdate() )
						{
							// Clicking the status bar entry opens the dialog with the silent flag
							// set to true, so showUpdateDialog adds the silent option under the
							// same key.
							EventBus.post( new StatusBarMessageEvent( StatusBarMessageEvent.Location.RIGHT, new GlyphIcon( FontAwesomeGlyphs.CLOUD_DOWNLOAD ), RES.getString( "CheckForUpdatesTask.update.available" ), () -> {
								showUpdateDialog( l_updateInfo, m_taskManager, m_messageBoxHandler );
							} ) );
						}
					}
					catch( Exception e )
					{
						// The warning carries only the message; the stack trace is logged at FINE.
						LOG.log( Level.WARNING, "Failed to get update info: " + e.getMessage() );
						LOG.log( Level.FINE, "Failed to get update info.", e );
					}
				}
			} );
		}
	}

	/**
	 * Reads the first line as the online version and the second as the download URL. An update is
	 * reported only when both versions are valid and the installed one is lower: installed 4.1
	 * against online 4.2 compares below zero, so the result is true. The URL is validated only
	 * when an update is reported.
	 */
	private UpdateInfo collectUpdateInfo( URL updateUrl, boolean runningSilent ) throws IOException
	{
		Objects.requireNonNull( updateUrl, "updateUrl is null" );
		LOG.log( Level.FINE, "Collecting update information from " + updateUrl );
		// Case-insensitive substring test; a missing os.name gives "" and takes the non-Windows
		// branch.
		if( System.getProperty( "os.name", "" ).toLowerCase().indexOf( "windows" ) != -1 )
		{
			VersionNumber l_yourVersion = new VersionNumber( VersionInfo.getVersionIncludingUpdate() );
			// try-with-resources closes the stream; the reader decodes with the platform default
			// charset.
			try( BufferedReader l_reader = new BufferedReader( new InputStreamReader( updateUrl.openStream() ) ) )
			{
				VersionNumber l_onlineVersion = new VersionNumber( l_reader.readLine() );
				String l_updateUrl = l_reader.readLine();
				LOG.log( Level.FINE, "Obtained online version: " + l_onlineVersion.toString() );
				LOG.log( Level.FINE, "Obtained UpdateUrl: " + l_updateUrl );
				boolean l_update = l_yourVersion.isValid() && l_onlineVersion.isValid() && l_yourVersion.compareTo( l_onlineVersion ) < 0;
				if( l_update && !isWebUrl( l_updateUrl ) )
				{
					// The startup path logs this IOException, while the task path shows it through
					// ResultHandler.handleException.
					throw new IOException( "Invalid update URL: " + l_updateUrl );
				}
				return new UpdateInfo( runningSilent, l_update, l_yourVersion, l_onlineVersion, l_updateUrl );
			}
		}
		else
		{
			LOG.log( Level.INFO, "No update info available for OS: " + System.getProperty( "os.name", "" ) );
			return null;
		}
	}

	@Override
	protected UpdateInfo doWork() throws Exception
	{
		// Not silent, so the dialog offers no option to suppress future prompts.
		return collectUpdateInfo( m_updateUrl, false );
	}

	private static boolean isWebUrl( String url )
	{
		if( url == null )
		{
			return false;
		}
		try
		{
			URI l_uri = new URI( url.trim() );
			String l_scheme = l_uri.getScheme();
			return ( "http".equalsIgnoreCase( l_scheme ) || "https".equalsIgnoreCase( l_scheme ) ) && l_uri.getHost() != null;
		}
		catch( URISyntaxException e )
		{
			return false;
		}
	}

	/**
	 * Asks whether to update; on YES asks whether to close the application, opens the download URL
	 * whatever that second answer is, and only then enqueues an exit task if the second answer was
	 * YES.
	 */
	private static void showUpdateDialog( UpdateInfo updateInfo, IGlobalTaskManager taskManager, IMessageBoxHandler owner )
	{
		String l_strMessage = RES.getMessage( "CheckForUpdatesTask.update.message", updateInfo.getYourVersion(), updateInfo.getCurrentVersion() );

		MessageBoxContent.QuestionBuilder l_builder = MessageBoxContent.QuestionBuilder.create()
		                                                                               .title( RES.getString( "CheckForUpdatesTask.update.title" ) )
		                                                                               .dialogTitle( RES.getString( "CheckForUpdatesTask.dialog.title" ) )
		                                                                               .message( l_strMessage )
		                                                                               .hideCancel()
		                                                                               .defaultOption( MessageOption.YES );
		if( updateInfo.isRunningSilent() )
		{
			l_builder.silent( "check.update", MessageOption.NO );
		}

		// handleAndWait blocks until the user answers; any answer other than YES ends the method.
		if( owner.handleAndWait( l_builder.build() ) == MessageOption.YES )
		{
			MessageBoxContent l_content = MessageBoxContent.QuestionBuilder.create()
			                                                               .title( RES.getString( "CheckForUpdatesTask.update.close.title" ) )
			                                                               .dialogTitle( RES.getString( "CheckForUpdatesTask.dialog.title" ) )
			                                                               .message( RES.getString( "CheckForUpdatesTask.update.close.message" ) )
			                                                               .hideCancel()
			                                                               .build();
			boolean l_exitForUpdate = owner.handleAndWait( l_content ) == MessageOption.YES;

			Application l_app = AppContext.getBean( "Application" );
			l_app.getHostServices().showDocument( updateInfo.getUpdateUrl() );

			if( l_exitForUpdate )
			{
				taskManager.enqueue( new ExitETTask() );
			}
		}
	}

	/**
	 * Immutable carrier: yourVersion is the installed version and currentVersion the online one;
	 * the URL is unchecked when no update is reported.
	 */
	static final class UpdateInfo
	{

		private final boolean m_runningSilent;
		private final boolean m_update;
		private final VersionNumber m_yourVersion;
		private final VersionNumber m_currentVersion;
		private final String m_updateUrl;

		UpdateInfo( boolean runningSilent, boolean update, VersionNumber yourVersion, VersionNumber currentVersion, String updateUrl )
		{
			m_runningSilent = runningSilent;
			m_update = update;
			m_yourVersion = yourVersion;
			m_currentVersion = currentVersion;
			m_updateUrl = updateUrl;
		}

		boolean isRunningSilent()
		{
			return m_runningSilent;
		}

		boolean isUpdate()
		{
			return m_update;
		}

		VersionNumber getYourVersion()
		{
			return m_yourVersion;
		}

		VersionNumber getCurrentVersion()
		{
			return m_currentVersion;
		}

		public String getUpdateUrl()
		{
			return m_updateUrl;
		}

	}

	/**
	 * Result handler for the task path, sharing the message box handler and task manager with the
	 * enclosing task.
	 */
	private final static class ResultHandler implements IResultHandler<UpdateInfo>
	{

		private final IMessageBoxHandler m_messageBoxHandler;
		private final IGlobalTaskManager m_taskManager;

		private ResultHandler( IMessageBoxHandler messageBoxHandler, IGlobalTaskManager taskManager )
		{
			m_messageBoxHandler = Objects.requireNonNull( messageBoxHandler, "messageBoxHandler is null." );
			m_taskManager = Objects.requireNonNull( taskManager, "taskManager is null." );
		}

		@Override
		public void handleResult( UpdateInfo updateInfo )
		{
			// A null result, as on non-Windows systems, shows nothing at all.
			if( updateInfo != null )
			{
				if( updateInfo.isUpdate() )
				{
					showUpdateDialog( updateInfo, m_taskManager, m_messageBoxHandler );
				}
				else
				{
					m_messageBoxHandler.handle( MessageBoxContent.InfoBuilder.create()
					                                    .dialogTitle( RES.getString( "CheckForUpdatesTask.dialog.title" ) )
					                                    .title( RES.getString( "CheckForUpdatesTask.no.update.title" ) )
					                                    .message( RES.getString( "CheckForUpdatesTask.no.update.message" ) )
					                                    .build() );
				}
			}
		}

		@Override
		public void handleException( Exception exception, boolean cancelled )
		{
			// Cancelling the task shows no error.
			if( !cancelled )
			{
				LOG.log( Level.FINE, "Check for updates failed.", exception );
				MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create()
				                                                                               .dialogTitle( RES.getString( "CheckForUpdatesTask.dialog.title" ) )
				                                                                               .title( RES.getString( "CheckForUpdatesTask.failure.title" ) )
				                                                                               .message( exception.toString() );
				// The exception's cause, when present, is attached as details.
				Optional.ofNullable( exception.getCause() ).ifPresent( l_errorBuilder::details );
				m_messageBoxHandler.handle( l_errorBuilder.build() );
			}
		}

	}

}
