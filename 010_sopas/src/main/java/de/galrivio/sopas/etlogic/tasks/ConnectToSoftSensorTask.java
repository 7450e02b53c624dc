/*
 * Starts a soft sensor for a device from the real device's communication settings and points the
 * device at that sensor. doWork sets a progress message, asks the soft sensor manager to start the
 * sensor, stores the sensor and the real settings in the device's properties, then replaces the
 * device's communication settings with those of the sensor's scanned device and its hub address.
 * The result handler does nothing on success and shows an error box for failures that are not
 * cancellations.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class ConnectToSoftSensorTask extends GlobalTask<Void>
{
	private final static ResourceDriver RES = ResourceDriver.getResourceDriver( ConnectToSoftSensorTask.class );
	private final SoftSensorIdent m_softSensorIdent;
	private final ISoftSensorManager m_softSensorManager;
	private final CommunicationSettings m_realDeviceSettings;
	private final IETDevice m_device;

	public ConnectToSoftSensorTask( ISoftSensorManager softSensorManager, SoftSensorIdent softSensorIdent, CommunicationSettings realDeviceSettings, IETDevice device, IMessageBoxHandler messageBoxHandler )
	{
		// The handler is built by a static method because it must be passed to super before any
		// field is set.
		super( RES.getString( "StartSoftSensorTask.title" ), startSoftSensorResultHandler( messageBoxHandler ) );
		m_softSensorManager = softSensorManager;
		m_softSensorIdent = softSensorIdent;
		m_realDeviceSettings = realDeviceSettings;
		m_device = device;
	}

	@Override
	public Void doWork() throws Exception
	{
		String l_deviceName = m_device.getIdent().getName();
		String l_locationName = m_device.getLocationName();
		String l_message = RES.getString( "StartSoftSensorTask.title" );
		// Example message: "Name (Location): " followed by the task title.
		updateMessage( l_deviceName + " (" + l_locationName + "): " + l_message );

		SoftSensor l_softSensor = m_softSensorManager.startSoftSensor( m_softSensorIdent, m_realDeviceSettings, null );
		m_device.softSensorProperty().setValue( l_softSensor );
		// The real settings are stored before the device's settings are overwritten below, so they
		// stay available on the device.
		m_device.softSensorCommunicationSettingsProperty().setValue( m_realDeviceSettings );

		IScannedDevice l_scannedDevice = l_softSensor.getScannedDevice();
		// Switches the device's communication to the soft sensor's scanned settings and hub
		// address.
		m_device.setCommunicationSettings( l_scannedDevice.getSettings(), l_scannedDevice.getHubAddress() );
		return null;
	}

	private static IResultHandler<Void> startSoftSensorResultHandler( IMessageBoxHandler messageBoxHandler )
	{
		return new IResultHandler<Void>()
		{

			@Override
			public void handleResult( Void result )
			{
				// nothing to do here
			}

			@Override
			public void handleException( Exception exception, boolean cancelled )
			{
				// Cancelled runs show no error; other failures show the exception as details.
				if( !cancelled )
				{
					messageBoxHandler.handle( MessageBoxContent.ErrorBuilder.create()
					                                  .dialogTitle( RES.getString( "StartSoftSensorTask.error.title" ) )
					                                  .title( RES.getString( "StartSoftSensorTask.error.title" ) )
					                                  .message( RES.getString( "StartSoftSensorTask.error.message" ) )
					                                  .details( exception )
					                                  .build() );
				}
			}
		};
	}

}
