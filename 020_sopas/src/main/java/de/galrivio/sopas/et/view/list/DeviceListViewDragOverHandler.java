/*
 * Accepts a drag over the list when the dragboard carries any of the three internal device
 * formats, or files from which Util yields a file. The file type is not checked at this point;
 * DeviceListViewDragDroppedHandler sorts files by type on drop.
 */
package de.galrivio.sopas.et.view.list;

import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.view.dnd.DragOverHandler;
import de.galrivio.sopas.et.view.plate.Util;

import java.util.Optional;
import java.util.Set;

import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

class DeviceListViewDragOverHandler extends DragOverHandler
{
    @Override
    public void handle(DragEvent event)
    {
        javafx.scene.input.Dragboard l_dragBoard = event.getDragboard();
        Set<DataFormat> l_formats = l_dragBoard.getContentTypes();

        if (l_formats.contains(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS) || l_formats.contains(ETDeviceDataFormat.ET_SELECTED_DEVICES)
                || l_formats.contains(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS))
        {
            event.acceptTransferModes(TransferMode.ANY);
        }
        else if (l_formats.contains(DataFormat.FILES))
        {
            // The Optional wrapper amounts to a null check on the file Util returns.
            if (Optional.ofNullable(Util.getDragboardSopasFile(event)).isPresent())
            {
                event.acceptTransferModes(TransferMode.ANY);
            }
        }
    }
}
