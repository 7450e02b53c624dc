package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.idefix.model.api.DFXModel;

/**
 * A {@link DFXModel} that does nothing.
 */
final class DefaultDFXModel extends DFXModel {

	/**
	 * Both lifecycle methods are empty, so nothing is set up or released.
	 */
	@Override
	public void initialize() {

	}

	@Override
	public void terminate() {
		
	}

}
