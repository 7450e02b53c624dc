/*
 * Checks whether a single device may be opened. A bootstrap device is refused with a modal
 * warning. Otherwise the JVM heap headroom is computed, and if it is under the configured
 * threshold the user decides whether to proceed. When headroom is sufficient, the result comes
 * from the superclass validation.
 */
package de.galrivio.sopas.et.common;

import de.galrivio.sopas.et.systemproperties.ETSystemProperties;
import de.galrivio.sopas.framework.device.model.BootStrapUtils;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Window;

public class OpenSingleDeviceValidator extends FXValidationHandler
{

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver( OpenSingleDeviceValidator.class );
	private static final Logger LOG = Logger.getLogger( OpenSingleDeviceValidator.class.getName() );

	private static final double MB = 1024.0 * 1024.0;

	private final Window m_owner;
	private IETDevice m_device;

	public OpenSingleDeviceValidator( Window owner, IETDevice device )
	{
		m_owner = owner;
		m_device = device;
	}

	@Override
	protected boolean validate()
	{

		// The bootstrap check comes first, so a bootstrap device is refused without the memory
		// check or any memory dialog.
		if( BootStrapUtils.isBootstrapDevice( m_device.getIdent() ) )
		{
			MessageBox.WarningBuilder.create().owner( m_owner ).dialogTitle( RES.getString( "bootstrap.cannot.open.devicepage.dialogtitle" ) )
			              .title( RES.getString( "bootstrap.cannot.open.devicepage.title" ) )
			              .message( RES.getString( "bootstrap.cannot.open.devicepage.message" ) ).build().showModal();
			return false;
		}

		// Check current memory consumption before opening the device
		Runtime l_rt = Runtime.getRuntime();
		// Same headroom formula as the multi-device task. Example: max 1024 MB, total 512 MB and
		// free 112 MB give used 400 and headroom 624.
		double l_maxMemory = l_rt.maxMemory() / MB;
		double l_usedMemory = (l_rt.totalMemory() - l_rt.freeMemory()) / MB;
		double l_maxFreeMemory = l_maxMemory - l_usedMemory;

		LOG.log( Level.FINE, "Opening a device, check for current memory consumption:" );
		LOG.log( Level.FINE, "Maximum-Memory (in MB): " + l_maxMemory );
		LOG.log( Level.FINE, "Used-Memory (in MB): " + l_usedMemory );
		LOG.log( Level.FINE, "Free-Memory (in MB): " + l_maxFreeMemory );

		// The Integer threshold is unboxed and widened to double. A headroom exactly equal to the
		// threshold does not trigger the dialog.
		if( l_maxFreeMemory < ETSystemProperties.SOPASET_FREEMEMORY_THRESHOLD_MB.getValue() )
		{
			LOG.log( Level.INFO, "Memory consumption is high. Less than " + ETSystemProperties.SOPASET_FREEMEMORY_THRESHOLD_MB.getValue()
			                     + " MB left (actual value: " + l_maxFreeMemory + "). Raising question dialog." );
			// hideCancel leaves only the yes/no choices, and the dialog is owned by the given
			// window.
			MessageBox l_messageBox = MessageBox.QuestionBuilder.create().owner( m_owner ).dialogTitle( RES.getString( "memory.warning.dialogtitle" ) )
			                                         .title( RES.getString( "memory.warning.title" ) )
			                                         .message( RES.getString( "memory.warning.message" ) ).hideCancel()
			                                         .silent( "warning.high.memory.consumption", DialogOption.YES ).build();
			// Any result other than YES leads to the false branch.
			if( l_messageBox.showModal() == DialogOption.YES )
			{
				LOG.log( Level.WARNING, "The user has decided to open the device despite high memory consumption." );
				// Returning here skips super.validate(), so a confirmed low-memory open does not
				// go through the superclass check.
				return true;
			}
			else
			{
				LOG.log( Level.INFO, "The user has decided not to open the device." );
				return false;
			}
		}

		// Reached only for a non-bootstrap device whose headroom is at or above the threshold.
		return super.validate();
	}

}
