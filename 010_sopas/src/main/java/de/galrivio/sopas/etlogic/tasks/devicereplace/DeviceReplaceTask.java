package de.galrivio.sopas.etlogic.tasks.devicereplace;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.tasks.ITaskMessageSupport;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.attachement.AttachmentAdmin;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;
import de.galrivio.sopas.zero.apiimpl.spc.SpcReader;
import de.galrivio.sopas.zero.apiimpl.spc.SpcWriter;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Work task for exchanging a device.
 */
public class DeviceReplaceTask
    extends GlobalTask<IETDevice>
    implements ITaskMessageSupport
{

    private static final Logger LOG = Logger.getLogger( DeviceReplaceTask.class.getName() );
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver( DeviceReplaceTask.class );
    /** The calling device. */
    private final IETDevice m_oldDevice;
    /** Customized message handler. */
    private final IMessageBoxHandler m_messageBoxHandler;
    /** Backup of the parameters. */
    private boolean m_backupParameters;
    /** Backup of the current user level. */
    private final boolean m_backupUserLevel;
    /** Flag if go online should be executed. */
    private final boolean m_goOnlineAfterExchange;
    /** File handle of the parameters. */
    private File m_parameterBackupFile = null;
    /** The current user level of the calling device. */
    private DAUserLevel m_currentUserLevel = null;
    /** The current password of the recent user level. */
    private String m_currentPassword = null;
    /** Callable which is called before the actual replacement. It returns the configuration of the further replacement. */
    private final Callable<DeviceReplaceConfiguration> m_preReplaceCallable;
    /** Flag, indicating that the device shall be replaced. */
    private boolean m_shouldReplaceDevice = true;
    /** The retry count of the scan, after replacing the device. */
    private int m_retryCount;
    /** The wait time in seconds before starting a scan, after replacing the device. */
    private int m_waitTimeBeforeReplace;

    /**
     * Prepared constructor.
     *
     * @param device device for exchange
     * @param messageBoxHandler customizable message box handler
     * @param preReplaceCallable callable which is executed before the exchange process will start
     * @param doRestoreParameters whether the parameters shall be backed up and restored
     * @param doReauthenticate whether the current user level shall be restored on the new device
     * @param doGoOnline whether the new device shall go online after the exchange
     */
    private DeviceReplaceTask( IETDevice device, IMessageBoxHandler messageBoxHandler, Callable<DeviceReplaceConfiguration> preReplaceCallable, boolean doRestoreParameters, boolean doReauthenticate, boolean doGoOnline )
    {
        super( RES.getString( "device.replace.title" ),
               new DeviceReplaceResultHandler( messageBoxHandler ) );
        m_oldDevice = device;
        // Wraps the handler so that messages carry the task title. The handler is null when going
        // online was not requested.
        m_messageBoxHandler = new DerivingMessageBoxHandler( messageBoxHandler, RES.getString( "device.replace.title" ) );
        m_preReplaceCallable = preReplaceCallable;
        m_backupParameters = doRestoreParameters;
        m_backupUserLevel = doReauthenticate;
        m_goOnlineAfterExchange = doGoOnline;
    }

    /**
     * Running the exchange process.
     *
     * @param progressInterceptor progress handler
     * @return new replaced device
     * @throws DeviceReplaceException error on failure
     */
    public IETDevice execute( ITaskProgressSupport progressInterceptor )
        throws DeviceReplaceException
    {
        try
        {
            // The interceptor is reset in finally, so the task drops it even when doWork throws.
            setProgressInterceptor( progressInterceptor );
            return doWork();
        }
        finally
        {
            setProgressInterceptor( null );
        }
    }

    /** {@inheritDoc} */
    @Override
    public IETDevice doWork()
        throws DeviceReplaceException
    {
        // The same access object writes the backup file here and reads it again later for
        // restoring, or for the attachment of an unavailable new device.
        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
        if ( m_backupParameters )
        {
            // At first: backup all parameters to a file.
            updateMessage( RES.getString( "device.replace.progress.backup.parameters" ) );
            try
            {
                // Create a temp file to remove it after usage.
                File l_tempFile = File.createTempFile( "SopasET", "clipboard" );
                // Mark the file for delteOnExit.
                l_tempFile.deleteOnExit();
                // The marketing version is written into the file as the creator string of the SPC
                // container.
                try ( ISpcWriter l_spcWriter = l_spcAccess.createSpcWriter( new FileOutputStream( l_tempFile ), "SOPAS Engineering Tool [" + VersionInfo.getMarketingVersion() + "]" ) )
                {
                    if ( m_oldDevice.isAvailable() )
                    {
                        List<ISpcReadingConflict> l_conflicts = new ArrayList<>();
                        // Only conflicts caused by unavailable parameters are handed to the
                        // writer, and all other conflict causes are dropped.
                        if ( null != m_oldDevice.getConflictingParameters() )
                        {
                            for ( ISpcReadingConflict l_conflict : m_oldDevice.getConflictingParameters() )
                            {
                                if ( l_conflict.getConflictCause() == ISpcReadingConflict.ConflictCause.NOT_AVAILABLE )
                                {
                                    l_conflicts.add( l_conflict );
                                }
                            }
                        }
                        l_spcWriter.addDevice( m_oldDevice.getCoreDevice(), m_oldDevice.getCoreDevice().getDescription(), l_conflicts, new FileProgressAdapter(), new CancelCallback() );
                    }
                    else
                    {
                        // An unavailable device is backed up from its stored attachment instead of
                        // live parameters. Without an attachment the file holds no device data,
                        // but it is still used as the backup.
                        InputStream l_inData = m_oldDevice.getAttachment();
                        if ( null != l_inData )
                        {
                            ( (SpcWriter) l_spcWriter ).addAttachment( m_oldDevice.getIdent().getName(), m_oldDevice.getIdent().getVersion(), m_oldDevice.getUID(), l_inData );
                        }
                    }
                    // Set only when writing finished without cancellation or error. A cancelled
                    // backup leaves the field null.
                    m_parameterBackupFile = l_tempFile;
                }
                catch ( SpcCancelledException e )
                {
                    LOG.fine( "User has cancelled the parameter backup" );
                    // Cancellation is reported as a null result rather than an exception. The
                    // inner catch runs before the outer one, so it is never mapped to
                    // PARAMETER_BACKUP.
                    return null;
                }
            }
            catch ( Exception ex )
            {
                // Any failure, including creating the temp file, is reported as a parameter backup
                // failure.
                LOG.log( Level.SEVERE, "Error on storing the parameter set into a temp file: " + ex.getMessage() );
                throw new DeviceReplaceException( DeviceReplaceException.Failure.PARAMETER_BACKUP, ex );
            }
        }
        // The user level and password can only be read from a reachable device.
        if ( m_backupUserLevel && m_oldDevice.isAvailable() )
        {
            // Secondly: backup the user level.
            updateMessage( RES.getString( "device.replace.progress.backup.userlevel" ) );
            m_currentUserLevel = m_oldDevice.getCoreDevice().getAuthenticator().getCurrentUserLevel();
            m_currentPassword = m_oldDevice.getCoreDevice().getAuthenticator().lookupPassword( m_currentUserLevel );
        }
        if ( null != m_preReplaceCallable )
        {
            // Thirdly: run the pre replace callable to get the configuration how the replacing process should go on.
            try
            {
                DeviceReplaceConfiguration l_deviceReplaceConfiguration = m_preReplaceCallable.call();
                if ( l_deviceReplaceConfiguration.wasSuccessfull() )
                {
                    m_backupParameters = m_backupParameters && l_deviceReplaceConfiguration.isRestoreParameters();
                    m_shouldReplaceDevice = l_deviceReplaceConfiguration.isReplaceDevice();
                    m_retryCount = l_deviceReplaceConfiguration.getRetryCount();
                    m_waitTimeBeforeReplace = l_deviceReplaceConfiguration.getWaitTimeBeforeReplace();
                }
                else
                {
                    // An unsuccessful configuration aborts with null, like a cancelled backup. The
                    // old device is not yet logged out or removed at this point.
                    return null;
                }
            }
            catch ( Exception ex )
            {
                LOG.log( Level.SEVERE, "Error while executing the pre-replace callable: " + ex.getMessage() );
                throw new DeviceReplaceException( DeviceReplaceException.Failure.PRE_REPLACE_CALLABLE, ex );
            }
        }
        IETDevice l_device = m_oldDevice;
        if ( m_shouldReplaceDevice )
        {
            // Fourthly: closing communication channel and switching the model the offline state.
            Settings l_oldSettings = m_oldDevice.getSettings();
            List<Integer> l_oldHubAddress = m_oldDevice.getHubAddress();
            if ( m_oldDevice.isAvailable() )
            {
                // Logout happens before going offline, while the connection is still open.
                m_oldDevice.getCoreDevice().logout();
                if ( m_oldDevice.getModelState() == ModelState.ONLINE )
                {
                    try
                    {
                        m_oldDevice.getOperationFactory().createGoOfflineOperation( m_messageBoxHandler ).call();
                    }
                    catch ( Exception e )
                    {
                        throw new DeviceReplaceException( DeviceReplaceException.Failure.ADD_TO_PROJECT, e );
                    }
                }
            }
            m_oldDevice.clearCommunicationSettings();

            ScanManager l_scanManager = new ScanManager();
            List<IScanResult<? extends Settings, ? extends ScanSettings>> l_scanResults;
            int l_currentRetry = 0;
            do
            {
                // Waits m_waitTimeBeforeReplace seconds in one-second steps before every scan
                // attempt. A value of 0 or less scans at once.
                for ( int i = m_waitTimeBeforeReplace; i > 0; i-- )
                {
                    // Fifth: waiting some time, the user named via m_waitTimeBeforeReplace and do a retry with the new device.
                    try
                    {
                        Thread.sleep( 1000 );
                        // l_currentRetry starts at 0, so the message shows the attempt counted
                        // from zero against m_retryCount.
                        updateMessage( RES.getMessage( "device.replace.scan.updated.device.attempt", l_currentRetry, m_retryCount ) );
                    }
                    catch ( InterruptedException e )
                    {
                        LOG.log( Level.SEVERE, "Interrupted", e );
                        // The interrupt flag is set again and the loop goes on. Each later sleep
                        // then throws at once, so the remaining wait shrinks to almost nothing.
                        Thread.currentThread().interrupt();
                    }
                }
                // Run the scan with the settings of the old device.
                l_scanResults = l_scanManager.doScan( l_oldSettings );
                if ( !l_scanResults.isEmpty() )
                {
                    break;
                }
                LOG.info( "No device found with settings: " + l_oldSettings );
                l_currentRetry++;
            }
            while ( l_currentRetry < m_retryCount + 1 );
            if ( l_scanResults.isEmpty() )
            {
                LOG.info( "No device found with settings: " + l_oldSettings );
                updateMessage( RES.getMessage( "device.replace.scan.updated.device.not.found" ) );
                throw new DeviceReplaceException( DeviceReplaceException.Failure.NO_SCAN_RESULT, null );
            }
            // We will take every scan result but when any in the list has exactly the same hub address, it gets more priority.
            IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult = l_scanResults.get( 0 );
            for ( IScanResult<? extends Settings, ? extends ScanSettings> l_result : l_scanResults )
            {
                if ( l_result.getDeviceInfo().getHubAddress().equals( l_oldHubAddress ) )
                {
                    l_scanResult = l_result;
                }
            }
            updateMessage( RES.getMessage( "device.replace.scan.updated.device.found" ) );
            // We are at the end of the scan.
            // Process the scanned information of the chosen result.
            ProcessedScanResult l_newScannedDevice = new ProcessedScanResult( l_scanResult );
            l_newScannedDevice.process();
            // Sixth: Add the new scanned device in the project.
            Project l_project = (Project) AppContext.getBean( "Project" );
            try
            {
                // Firstly add the new device to the project.
                l_device = l_project.addDevice( l_newScannedDevice, this, this );
                if ( !l_device.isAvailable() )
                {
                    LOG.info( "The device has been replaced but is not available." );
                    if ( m_backupParameters )
                    {
                        // Store the backed up parameters as attachment of the unavailable device.
                        try ( ISpcReader l_spcReader = l_spcAccess.createSpcReader( m_parameterBackupFile ) )
                        {
                            List<ISpcDeviceInfo> l_deviceInfos = l_spcReader.readSpcMetaInfo().getDeviceInfos();
                            // Only a backup holding exactly one device is used. Otherwise the
                            // unavailable device gets no attachment and no error is raised.
                            if ( l_deviceInfos.size() == 1 )
                            {
                                ISpcDeviceInfo l_spcDeviceInfo = l_deviceInfos.get( 0 );
                                DeviceInfo l_deviceInfo = (DeviceInfo) l_spcDeviceInfo;
                                InputStream l_deviceDataIn = ( (SpcReader) l_spcReader ).openDeviceData( l_deviceInfo.getData() );
                                AttachmentAdmin.writeAttachment( l_device, l_deviceDataIn, l_deviceInfo.getData() );
                            }
                        }
                    }
                }
            }
            catch ( Exception ex )
            {
                throw new DeviceReplaceException( DeviceReplaceException.Failure.ADD_TO_PROJECT, ex );
            }
            updateMessage( RES.getString( "device.replace.progress.remove.old.device" ) );
            // Secondly: remove the old entry from the project
            l_project.removeDevice( m_oldDevice );
            // An unavailable new device ends the run here. Restore, download mode, go online,
            // login and synchronization are all skipped, and the backup survives only as the
            // attachment written above.
            if ( !l_device.isAvailable() )
            {
                // That is it, the new device is not available.
                return l_device;
            }
            if ( m_backupParameters )
            {
                // Fifth: write all parameters from the previous backup.
                updateMessage( RES.getString( "device.replace.progress.restore.parameters" ) );
                try ( ISpcReader l_spcReader = l_spcAccess.createSpcReader( m_parameterBackupFile ) )
                {
                    List<ISpcDeviceInfo> l_deviceInfos = l_spcReader.readSpcMetaInfo().getDeviceInfos();
                    // A backup without exactly one device, for example from an offline old device
                    // without attachment, skips the restore silently.
                    if ( l_deviceInfos.size() == 1 )
                    {
                        ISpcDeviceInfo l_deviceInfo = l_deviceInfos.get( 0 );
                        List<ISpcReadingConflict> l_conflicts = l_spcReader.readDevice( l_deviceInfo, l_device.getCoreDevice().getFileReadingWrapper(), l_device.getCoreDevice().getDescription(), new FileProgressAdapter(), new CancelCallback() );
                        // The conflicts from reading the backup replace the conflict list of the
                        // new device.
                        l_device.setConflictingParameters( l_conflicts );
                    }
                }
                catch ( Exception ex )
                {
                    throw new DeviceReplaceException( DeviceReplaceException.Failure.PARAMETER_RESTORE, ex );
                }
            }
            // Sixth: Set the download mode to IMMEDIATE to do all downloads automatically.
            l_device.getCoreDevice().setDownloadMode( DownloadMode.IMMEDIATE );

            if ( m_goOnlineAfterExchange )
            {
                updateMessage( RES.getString( "device.replace.progress.go.online" ) );
                try
                {
                    // Goes online with NO_ACTION and without a synchronization check. Parameters
                    // are synchronized separately afterwards.
                    l_device.getTaskFactory().createGoOnlineTaskWithoutSynchCheckCallback( GoOnlineStrategy.NO_ACTION, m_messageBoxHandler ).doWork();
                }
                catch ( Exception ex )
                {
                    throw new DeviceReplaceException( DeviceReplaceException.Failure.GO_ONLINE, ex );
                }
            }
            if ( m_backupUserLevel )
            {
                // The user level is null when the old device was not available during the backup,
                // and then no login is tried.
                if ( null != m_currentUserLevel )
                {
                    updateMessage( RES.getString( "device.replace.progress.login" ) );
                    try
                    {
                        l_device.getCoreDevice().login( m_currentUserLevel, m_currentPassword );
                    }
                    catch ( Exception ex )
                    {
                        throw new DeviceReplaceException( DeviceReplaceException.Failure.LOGIN, ex );
                    }
                }
            }
            // Synchronization needs the online connection, so it only runs when going online was
            // requested.
            if ( m_goOnlineAfterExchange )
            {
                synchronize( l_device );
            }
            return l_device;
        }
        // Reached only when the configuration declined the replacement. The old device is returned
        // and synchronized if parameters are to be restored.
        if ( m_backupParameters )
        {
            synchronize( l_device );
        }
        return l_device;
    }

    /**
     * Synchronize the parameters and variables.
     *
     * @param device the calling device
     *
     * @throws de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceException error on failure
     */
    private void synchronize( IETDevice device )
        throws DeviceReplaceException
    {
        // Downloads the restored parameters to the device first, then uploads in every case, so
        // the model reflects the device's actual values.
        if ( m_backupParameters )
        {
            updateMessage( RES.getString( "device.replace.progress.download" ) );
            try
            {
                device.getTaskFactory().createDownloadVariablesTask( DownloadUseCase.SYNCHRONIZATION
                                                                   , m_messageBoxHandler ).execute( this );
            }
            catch ( Exception ex )
            {
                throw new DeviceReplaceException( DeviceReplaceException.Failure.PARAMETER_WRITE, ex );
            }
        }
        updateMessage( RES.getString( "device.replace.progress.upload" ) );
        try
        {
            device.getTaskFactory().createUploadVariablesTask( UploadUseCase.SYNCHRONIZATION
                                                             , m_messageBoxHandler ).execute( this );
        }
        catch ( Exception ex )
        {
            throw new DeviceReplaceException( DeviceReplaceException.Failure.PARAMETER_READ, ex );
        }
    }

    /** {@inheritDoc} */
    @Override
    public void progress( long i_done, long i_total )
    {
        // ignore
    }

    /** {@inheritDoc} */
    @Override
    public void receive( IMessage i_message )
    {
        // clearly nothing to do here.
    }

    /**
     * Adapter to report the progress in device replace
     */
    private class FileProgressAdapter
        extends SpcProgressListener
    {

        /** {@inheritDoc} */
        @Override
        public void progess( IDADevice i_device, IDACidItem i_dacidItem, int i_done, int i_total )
        {
            // Forwards SPC read and write progress to this task's progress display.
            DeviceReplaceTask.this.updateProgress( i_done, i_total );
        }

    }

    /**
     * Interface to the task cancellation.
     */
    private class CancelCallback
        extends SpcCancelCallback
    {

        /** {@inheritDoc} */
        @Override
        public boolean isCancelled()
        {
            // Lets SPC reads and writes stop once this task is cancelled.
            return DeviceReplaceTask.this.isCancelled();
        }
    }

    /**
     * Builder for {@link DeviceReplaceTask}.
     */
    public static class Builder
    {

        /** The device to get replaced. */
        private final IETDevice m_deviceToReplace;
        /** Whether the parameters shall be backed up and restored. */
        private boolean m_doRestoreParameters = false;
        /** Whether a new login shall be made in the device. */
        private boolean m_doReauthenticate = false;
        /** Whether a go online shall be done after exchange. */
        private boolean m_doGoOnline = false;
        /** The message box handler for GoOnline. */
        private IMessageBoxHandler m_handler = null;
        /** Callable which is called before the actual replacement. It returns the configuration of the further replacement. */
        private Callable<DeviceReplaceConfiguration> m_preCallable = null;

        /**
         * Create a new builder for the device replace task.
         *
         * @param deviceToReplace the device to get replaced
         *
         * @return new {@link Builder}.
         */
        public static Builder create( IETDevice deviceToReplace )
        {
            return new Builder( deviceToReplace );
        }

        /**
         * Only allow creation via {@link #create(IETDevice)}.
         */
        private Builder( IETDevice deviceToReplace )
        {
            m_deviceToReplace = deviceToReplace;
        }

        public Builder preReplaceCallable( Callable<DeviceReplaceConfiguration> preReplaceCallable )
        {
            m_preCallable = preReplaceCallable;
            return this;
        }

        public Builder restoreParameters( boolean doRestoreParameters )
        {
            this.m_doRestoreParameters = doRestoreParameters;
            return this;
        }

        public Builder reauthenticate( boolean doReauthenticate )
        {
            this.m_doReauthenticate = doReauthenticate;
            return this;
        }

        public Builder goOnline( boolean doGoOnline, IMessageBoxHandler messageBoxHandler )
        {
            if ( doGoOnline && ( messageBoxHandler == null ) )
            {
                // Going online shows dialogs, so it is refused without a handler. Disabling it
                // accepts null.
                throw new NullPointerException( "The messageBoxHandler is required for going online." );
            }
            this.m_doGoOnline = doGoOnline;
            m_handler = messageBoxHandler;
            return this;
        }

        /**
         * Create the {@link DeviceReplaceTask}.
         *
         * @return the task for replacing the device
         */
        public DeviceReplaceTask build()
        {
            return new DeviceReplaceTask( this.m_deviceToReplace
                                        , m_handler
                                        , this.m_preCallable
                                        , this.m_doRestoreParameters
                                        , this.m_doReauthenticate
                                        , this.m_doGoOnline );
        }

    }
}
