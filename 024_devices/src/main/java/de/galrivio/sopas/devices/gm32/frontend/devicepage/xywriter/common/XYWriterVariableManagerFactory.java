/*
 * Has no state; each call repeats the check and builds a new manager around the same host object.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swingdac.XYWriterDAVariableManager;

/**
 * Picks the variable manager for the xywriter's host: the device API one when the host hands a
 * DA control interface, else the channel one (which also serves the simulation environment).
 */
public final class XYWriterVariableManagerFactory {

	private XYWriterVariableManagerFactory() {
	}

	public static IVariableManager createVariableManager(IModelToETXYWriter _modelToETXYWriter) {
		// A null interface selects the channel manager; the host itself, not the interface, is
		// passed to either constructor.
		if (_modelToETXYWriter.getDAControlInterface() != null) {
			return new XYWriterDAVariableManager(_modelToETXYWriter);
		}
		return new XYWriterChannelManager(_modelToETXYWriter);
	}
}
