package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.et.view.plate.IDeviceDragConsumer;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * <p>
 * This handler is assigned to a device icon and handles a selection on the icon.
 * </p>
 */
class SelectionHandler implements EventHandler<MouseEvent> {
	private final IETDevice m_device;
	private final IDeviceDragConsumer m_dragConsumer;

	public SelectionHandler(IDeviceDragConsumer p_dragConsumer,
			IETDevice p_device) {

		m_dragConsumer = p_dragConsumer;
		m_device = p_device;
	}


	/**
	 * Blocks until the FX thread has applied the new state, then consumes the event.
	 */
	@Override
	public void handle(MouseEvent event) {


		// The new state is read before clearSelection, so the click toggles the device's state
		// from before the click, even when other selections are cleared.
		final boolean l_newSelectedState = !m_device.selectedProperty().get();

		// keep the other selections only if ctrl is pressed
		if(!isControlDown(event)){
			m_dragConsumer.clearSelection();
		}

		// Set the new state on the FX thread and wait for it
		FXUtil.runLaterAndWait(() -> m_device.selectedProperty().setValue(l_newSelectedState));

		// This is a consumer!
		event.consume();
	}

	/**
	 * A separate non-private method, so a subclass in this package can replace the Ctrl check.
	 */
	boolean isControlDown(MouseEvent event) {
		return event.isControlDown();
	}


}
