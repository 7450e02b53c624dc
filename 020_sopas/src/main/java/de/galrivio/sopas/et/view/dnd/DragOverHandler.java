package de.galrivio.sopas.et.view.dnd;

import de.galrivio.sopas.et.common.ETDeviceDataFormat;

import java.util.Set;

import javafx.event.EventHandler;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * Handles signalling the drag event and dragbord content.
 * <p/>
 * All transfer modes are accepted for scan results, devices and soft sensors.
 */
public class DragOverHandler implements EventHandler<DragEvent> {

    @Override
    public void handle(DragEvent event) {
        Set<DataFormat> l_contentTypes = event.getDragboard().getContentTypes();
        // Accepts the same three formats that DragDroppedHandler handles. Drags carrying other
        // content are not accepted here.
        if (l_contentTypes.contains(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS) ||
                l_contentTypes.contains(ETDeviceDataFormat.ET_SELECTED_DEVICES) ||
                l_contentTypes.contains(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS)
                ) {
            // ANY accepts copy, move and link alike. The drop handler does not distinguish between
            // them.
            event.acceptTransferModes(TransferMode.ANY);
        }

    }
}
