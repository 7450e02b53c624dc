package de.galrivio.sopas.et.systemconfig;

import java.util.List;

import javafx.scene.Node;

/**
 * Common interface to be implemented by UI elements that allow to configure slots of a device installed on a controller.
 * It is also a holder of all relevant UI components needed to display and configure controller slots.
 */
public interface ISystemConfigView {

	/**
	 * @return list of all dfx slot controls given as part of the view, empty list in case the view does not display slots at all.
	 */
	List<DFXSlotControl> getSlotControls();

	/**
	 * @return JavaFX component that is effectively the view
	 */
	Node getContent();

	/**
	 * Called when view no longer needed, typically on removing it from the display.
	 * When invoked, all potential (rc)subscriptions should be cancelled, all listeners unregistered, etc.
	 */
	void release();
}
