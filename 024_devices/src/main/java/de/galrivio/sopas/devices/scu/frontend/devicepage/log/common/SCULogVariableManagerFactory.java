/*
 * Static factory with no instances: its one method checks whether the host has a DA control
 * interface and builds one of two variable managers around the same host object.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import de.galrivio.sopas.devices.scu.frontend.devicepage.log.swingdac.SCULogDAVariableManager;

/**
 * Picks the variable manager for the log's host: the device API one when the host hands a DA
 * control interface, else the channel one (which also serves the simulation environment).
 */
public final class SCULogVariableManagerFactory {

	private SCULogVariableManagerFactory() {
	}

	public static IVariableManager createVariableManager(IModelToETSCULog _modelToETSCULog) {
		if (_modelToETSCULog.getDAControlInterface() != null) {
			return new SCULogDAVariableManager(_modelToETSCULog);
		}
		return new SCULogChannelManager(_modelToETSCULog);
	}
}
