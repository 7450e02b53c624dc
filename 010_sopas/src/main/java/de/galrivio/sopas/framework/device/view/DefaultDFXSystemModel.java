package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.idefix.model.api.DFXSystemModel;

/**
 * A default {@link DFXSystemModel} implementation.
 */
public class DefaultDFXSystemModel extends DFXSystemModel {

	@Override
	public void initialize() {
		/* Nothing to do here. */
	}

	@Override
	public void terminate() {
		/* Nothing to do here. */
	}

	@Override
	public String localizeSlotLabel(String slotId) {
		// The slot id is returned unchanged as its own label.
		return slotId;
	}

}
