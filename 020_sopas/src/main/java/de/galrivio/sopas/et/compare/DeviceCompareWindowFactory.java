/*
 * Builds the device compare main window for the given window manager, task display registry and
 * model by running its constructor through FXUtil.callLaterAndWait.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.IDeviceCompareModel;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindow;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindowFactory;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindowManager;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceCompareWindowFactory implements IDeviceCompareWindowFactory
{
	private static final Logger LOG = Logger.getLogger(DeviceCompareWindowFactory.class.getName());

	public IDeviceCompareWindow createDeviceCompareWindow(IDeviceCompareWindowManager windowManager,
			TaskDisplayRegistry displayRegistry, IDeviceCompareModel model)
	{
		try
		{
			return FXUtil.callLaterAndWait(() -> new DeviceCompareMainWindow(windowManager, displayRegistry, model));
		}
		catch (InvocationTargetException e)
		{
			// Construction failures arrive wrapped in InvocationTargetException; they are logged
			// and null is returned, so callers must handle a null window.
			LOG.log(Level.SEVERE, "Failed to create DeviceCompareMainWindow!", e);
			return null;
		}
	}
}
