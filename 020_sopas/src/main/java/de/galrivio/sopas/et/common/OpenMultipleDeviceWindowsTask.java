/*
 * Opens device windows for a list of devices as a background global task, then arranges the opened
 * windows in tiles. Each device that is available and not a bootstrap device gets a progress
 * message and a check of JVM heap headroom. If the headroom is below the configured threshold, the
 * user is asked through the message box handler whether to open the device anyway. Devices whose
 * open task was started are collected, and the parity of that count picks a two- or three-column
 * tile layout on the menu and toolbar object.
 */
package de.galrivio.sopas.et.common;

import de.galrivio.sopas.et.SopasMenuAndToolBar;
import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.model.BootStrapUtils;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenMultipleDeviceWindowsTask extends GlobalTask<Void>
{
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OpenMultipleDeviceWindowsTask.class);
	private static final Logger LOG = Logger.getLogger(OpenMultipleDeviceWindowsTask.class.getName());

	/**
	 * Bytes per mebibyte; dividing byte counts from Runtime by this gives megabytes as doubles.
	 */
	private static final double MB = 1024.0 * 1024.0;

	private final IMessageBoxHandler m_msgBoxHandler;
	private final List<IETDevice> m_devices;

	private final SopasMenuAndToolBar m_smat;

	public OpenMultipleDeviceWindowsTask( IMessageBoxHandler msgBoxHandler, List<IETDevice> devices, OpenMultipleDevicesValidator validationHandler,
	                                      IResultHandler<Void> resultHandler, SopasMenuAndToolBar smat)
	{
		// The validator and result handler are handed to GlobalTask; this class keeps only the
		// handler, devices and toolbar object it uses in doWork.
		super( RES.getString( "OpenMultipleDeviceWindowsTask.title" ), false, validationHandler, resultHandler );
		m_msgBoxHandler = msgBoxHandler;
		m_devices = devices;
		m_smat = smat;
	}

	@Override
	protected Void doWork() throws Exception
	{
		List<IETDevice> l_openDevices = new ArrayList<>();
		for( IETDevice l_device : m_devices )
		{
			// Only available devices that are not bootstrap devices are opened.
			if( l_device.isAvailable() && !BootStrapUtils.isBootstrapDevice( l_device.getIdent() ) )
			{
				String l_deviceName = l_device.getIdent().getName();
				String l_locationName = l_device.getLocationName();
				String l_message = RES.getMessage( "OpenMultipleDeviceWindowsTask.updatemessage" );
				updateMessage( l_deviceName + " (" + l_locationName + "): " + l_message );

				// Check memory consumption before each device is opened and let the user decide
				// whether to open it if memory consumption is too high.
				Runtime l_rt = Runtime.getRuntime();
				// maxMemory is the heap limit the JVM may grow to, and totalMemory minus
				// freeMemory is the heap in use. Their difference is the headroom, which includes
				// heap not yet committed. Example: max 2048, total 1024, free 256 gives used 768
				// and headroom 1280.
				double l_maxMemory = l_rt.maxMemory() / MB;
				double l_usedMemory = (l_rt.totalMemory() - l_rt.freeMemory()) / MB;
				double l_maxFreeMemory = l_maxMemory - l_usedMemory;

				LOG.log( Level.FINE, "Opening multiple devices. Check memory consumption for each device. Checking " + l_deviceName + " (" + l_locationName + ") now:" );
				LOG.log( Level.FINE, "Maximum-Memory (in MB): " + l_maxMemory );
				LOG.log( Level.FINE, "Used-Memory (in MB): " + l_usedMemory );
				LOG.log( Level.FINE, "Free-Memory (in MB): " + l_maxFreeMemory );

				// The Integer property value is unboxed and widened to double for the comparison.
				if( l_maxFreeMemory < ETSystemProperties.SOPASET_FREEMEMORY_THRESHOLD_MB.getValue() )
				{
					LOG.log( Level.INFO, "Memory consumption is high. Less than " + ETSystemProperties.SOPASET_FREEMEMORY_THRESHOLD_MB.getValue()
					                     + " MB left (actual value: " + l_maxFreeMemory + "). Raising question dialog." );
					// handleAndWait blocks this worker until an answer arrives. hideCancel removes
					// the cancel choice, so the answer is meant to be yes or no.
					MessageOption l_option = m_msgBoxHandler.handleAndWait( MessageBoxContent.QuestionBuilder.create()
					                                                                         .dialogTitle( RES.getString( "memory.warning.dialogtitle" ) ).title( RES.getString( "memory.warning.title" ) )
					                                                                         .message( RES.getString( "memory.warning.message" ) ).hideCancel()
					                                                                         .silent( "warning.high.memory.consumption", MessageOption.YES ).build() );

					// Any answer other than YES, including null, skips this device.
					if( l_option != MessageOption.YES )
					{
						LOG.log( Level.INFO, "The user has decided not to open the device." );
						// Skipping here bypasses both the open task and the add, so a declined
						// device does not count toward the tile layout.
						continue;
					}
					else
					{
						LOG.log( Level.WARNING, "The user has decided to open the device despite high memory consumption." );
					}
				}

				// The device's open-window task is executed with this task passed in. The device
				// is added only afterwards, so the list holds only devices whose open was
				// requested.
				l_device.getTaskFactory().createOpenDeviceWindowTask( new FXResultHandler() ).execute( this );
				l_openDevices.add( l_device );
			}
		}

		l_openDevices.size() ;

		// The layout follows the count of opened devices. Three opened gives 3 % 2 == 1 and the
		// 3-column arrangement. Zero opened is even, so the 2-column arrangement is still called.
		if (l_openDevices.size() % 2 == 0) //number of devices is even (0, 2, 4, ...) -> open tile in 2 columns
		{
			m_smat.onArrangeDeviceWindowsInTiles2Cols( null );
		}
		else if (l_openDevices.size() % 2 == 1) //number of devices is odd (1, 3, 5, ...) -> open tile in 3 columns
		{
			m_smat.onArrangeDeviceWindowsInTiles3Cols( null );
		}

		// The task type is Void, so there is no result to return.
		return null;
	}

}
