/*
 * Checks a multi-device open request and shows dialogs for the devices that cannot be opened. It
 * sorts the devices into three groups: available non-bootstrap devices, available bootstrap
 * devices, and unavailable devices. Each bootstrap device gets its own modal warning. Unavailable
 * devices are reported in one error dialog owned by the primary stage. The result is true only
 * when at least one device remains that can be opened.
 */
package de.galrivio.sopas.et.common;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.plate.DeviceErrorHelper;
import de.galrivio.sopas.framework.device.model.BootStrapUtils;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;
import javafx.stage.Window;

public class OpenMultipleDevicesValidator extends FXValidationHandler
{

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver( OpenMultipleDevicesValidator.class );

	private final Window m_owner;
	private List<IETDevice> m_devices;

	public OpenMultipleDevicesValidator( Window owner, List<IETDevice> devices )
	{
		m_owner = owner;
		m_devices = devices;
	}

	@Override
	protected boolean validate()
	{
		List<IETDevice> l_availableAndNoBootstrapDevices = new ArrayList<>();
		List<IETDevice> l_unavailableDevices = new ArrayList<>();

		for( IETDevice l_device : m_devices )
		{
			// Availability is tested first, so an unavailable bootstrap device is reported as
			// unavailable rather than as bootstrap.
			if( l_device.isAvailable() )
			{
				if( BootStrapUtils.isBootstrapDevice( l_device.getIdent() ) )
				{
					String l_deviceIndicator = l_device.getIdent().getName() + " (" + l_device.getLocationName() + ")";
					MessageBox l_messageBox = MessageBox.WarningBuilder.create().owner( m_owner ).dialogTitle( RES.getString( "bootstrap.cannot.open.devicepage.dialogtitle" ) )
					                                        .title( RES.getString( "bootstrap.cannot.open.devicepage.title" ) )
					                                        .message( RES.getMessage( "bootstrap.indicate.device.cannot.open.devicepage.message", l_deviceIndicator ) )
					                                        .build();
					// showModal blocks, so with several bootstrap devices the user dismisses one
					// warning per device, in list order.
					l_messageBox.showModal();
				}
				else
				{
					l_availableAndNoBootstrapDevices.add( l_device );
				}
			}
			else
			{
				l_unavailableDevices.add( l_device );
			}
		}

		// A single unavailable device gets the device-specific helper, and two or more share one
		// combined dialog. With none, nothing is shown.
		if( l_unavailableDevices.size() == 1 )
		{
			// Show single error
			Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
			new DeviceErrorHelper( l_unavailableDevices.get( 0 ) ).showErrorOnOpen( l_primary );
		}
		else if( l_unavailableDevices.size() > 1 )
		{
			// Show multiple error
			Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
			new MultipleDevicesErrorHandler( l_unavailableDevices).showErrorOnOpen( l_primary );
		}

		// Example: a list holding one bootstrap device and one unavailable device shows both
		// dialogs and still returns false.
		return !l_availableAndNoBootstrapDevices.isEmpty();
	}

}
