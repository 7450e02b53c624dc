/*
 * Finds a scan result in the shared repository that matches the given device and, when none
 * matches and new scans are allowed, runs an AutoIP scan and looks again. doWork fetches the
 * repository, checks it with checkIpChangableNotBehindHub, builds and runs a ScanTask over two
 * CoLa TCP components, then repeats the same check on the same repository instance. The nested
 * ScanTask is kept in a field so that cancel can forward cancellation to it. The result is a
 * processed scan result, or null when nothing matched.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaDialectOptions;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.jobs.CommComponentScanJob;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;

public class CheckForAutoIpScanResultsTask extends GlobalTask<ProcessedScanResult>
{

	private final static ResourceDriver RES = ResourceDriver.getResourceDriver( CheckForAutoIpScanResultsTask.class );

	private final IETDevice m_device;

	/**
	 * When true, doWork never starts a scan and returns only what the repository already holds.
	 */
	private boolean m_onlyCheckExisting = false;

	/**
	 * Stays null until doWork starts a scan; cancel reads it to stop the nested scan as well.
	 */
	private ScanTask m_task;

	/**
	 * Constructor
	 *
	 * @param etDevice
	 *            the device to scan for
	 * @param resHandler
	 *            the ResultHandler to handle the {@link ProcessedScanResult}
	 * @param onlyCheckExistingResults
	 *            true, if only the existing scan results shall be checked, false if a
	 *            new scan may be started
	 */
	public CheckForAutoIpScanResultsTask( IETDevice etDevice, IResultHandler<ProcessedScanResult> resHandler, boolean onlyCheckExistingResults )
	{
		super( RES.getString( "checkforautoipscan.global.title" ), resHandler );
		m_device = etDevice;
		m_onlyCheckExisting = onlyCheckExistingResults;
	}

	@Override
	protected ProcessedScanResult doWork() throws Exception
	{
		// The same repository instance is handed to the ScanTask and checked again after it runs.
		ScanResultRepository l_srr = AppContext.getBean( "ScanResultRepository", ScanResultRepository.class );
		ProcessedScanResult l_result = checkIpChangableNotBehindHub( l_srr );
		// A scan is started only when this task is not cancelled, scanning is allowed and the
		// first check found nothing; otherwise the first check's result, possibly null, is
		// returned.
		if( !isCancelled() && !m_onlyCheckExisting && l_result == null )
		{
			// build scanjob
			// autoip / cola a
			ColaTCPComponent l_autoIpComponent = new ColaTCPComponent();
			// The two components differ only in dialect (COLA_A here, COLA_B below): both have
			// CoLa on, CoLa2 off and AutoIP on, so one job covers both dialects.
			l_autoIpComponent.setSelected( true );
			l_autoIpComponent.useColaProperty().set( true );
			l_autoIpComponent.useCola2Property().set( false );
			l_autoIpComponent.colaDialectProperty().set( ColaDialectOptions.COLA_A );
			l_autoIpComponent.useAutoIpProperty().set( true );

			// autoip / cola b
			ColaTCPComponent l_autoIpComponent2 = new ColaTCPComponent();
			l_autoIpComponent2.setSelected( true );
			l_autoIpComponent2.useColaProperty().set( true );
			l_autoIpComponent2.useCola2Property().set( false );
			l_autoIpComponent2.colaDialectProperty().set( ColaDialectOptions.COLA_B );
			l_autoIpComponent2.useAutoIpProperty().set( true );

			// create job
			CommComponentScanJob l_scanJob = CommComponentScanJob.Builder.create( "autoIpScan" )
			                                                             .addCommunicationComponent( l_autoIpComponent )
			                                                             .addCommunicationComponent( l_autoIpComponent2 )
			                                                             .build();

			// create task
			m_task = new ScanTask( RES.getString( "checkforautoipscan.global.title" ), l_scanJob, l_srr, null, null, AppContext.getBean( "ScanManager" ) );
			// The task is bound to the display registry and given this task as progress
			// interceptor before it runs.
			m_task.bindTaskBinding( AppContext.getBean( "TaskDisplayRegistry", TaskDisplayRegistry.class ) );
			m_task.setProgressInterceptor( this );
			// call() is invoked directly, so the scan runs on the current thread and doWork blocks
			// until it returns.
			m_task.call();

			// check again
			l_result = checkIpChangableNotBehindHub( l_srr );
		}
		return l_result;
	}

	@Override
	public boolean cancel( boolean mayInterruptIfRunning )
	{
		// m_task is null when no scan has been started yet; then only this task is cancelled.
		if( m_task != null )
		{
			m_task.cancel();
		}
		// Passes true whatever the caller asked for.
		return super.cancel( true );
	}

	/**
	 * Walks the repository in its order and returns the first match, processed, or null when the
	 * repository is empty or nothing matches. AutoIP results must match the IP and port from the
	 * device's CoLa TCP settings, report a changeable IP and match device name and version. CoLa2
	 * discovery results need CoLa2 device settings plus equal IP, port, name and version; their IP
	 * changeability is not checked.
	 */
	private ProcessedScanResult checkIpChangableNotBehindHub( ScanResultRepository srr )
	{
		for( IScannedDevice l_checkresult : srr.getScanResults() )
		{
			if( l_checkresult.getScanResult() instanceof IAutoIPScanResult )
			{
				// cola a / b -> autoip
				IAutoIPScanResult l_checkAisr = (IAutoIPScanResult)l_checkresult.getScanResult();
				// A result at the device's IP and port with the same name and version is still
				// skipped if its IP address is not changeable.
				if( l_checkAisr.getIPAddress().equals( m_device.getSettings().toColaVariant().toColaTCPVariant().getIpAddress() ) && l_checkAisr.getPort() == m_device.getSettings().toColaVariant().toColaTCPVariant().getPort() && l_checkAisr.isIPAdressChangeable()
				    && l_checkAisr.getDeviceIdent().getName().equals( m_device.getIdent().getName() ) && l_checkAisr.getDeviceIdent().getVersion().equals( m_device.getIdent().getVersion() ) )
				{
					// The matched result is wrapped and processed before it is returned, so
					// callers receive it already processed.
					ProcessedScanResult l_pScanResult = new ProcessedScanResult( l_checkAisr );
					l_pScanResult.process();
					return l_pScanResult;
				}
			}

			else if( l_checkresult.getScanResult() instanceof ICola2DiscoveryScanResult )
			{
				// cola2
				ICola2DiscoveryScanResult l_checkAisr = (ICola2DiscoveryScanResult)l_checkresult.getScanResult();
				// check that the result matches the device
				if( m_device.getSettings().isCola2Variant() && l_checkAisr.getIPAddress().equals( m_device.getSettings().toCola2Variant().toCola2TCPVariant().getIpAddress() ) && l_checkAisr.getPort() == m_device.getSettings().toCola2Variant().toCola2TCPVariant().getPort() && l_checkAisr.getDeviceIdent().getName().equals( m_device.getIdent().getName() ) && l_checkAisr.getDeviceIdent()
				                                                                                                                                                                                                                                                                                   .getVersion()
				                                                                                                                                                                                                                                                                                   .equals( m_device.getIdent().getVersion() ) )
				{
					ProcessedScanResult l_pScanResult = new ProcessedScanResult( l_checkAisr );
					l_pScanResult.process();
					return l_pScanResult;
				}
			}
		}
		return null;
	}

}
