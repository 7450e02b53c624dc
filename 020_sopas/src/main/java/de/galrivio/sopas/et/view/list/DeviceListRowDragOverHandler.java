/*
 * Tells JavaFX, during a drag, that a row will take the drop. It applies the same checks as
 * DeviceListRowDragDroppedHandler: the row must hold a device, and the dragboard must yield an
 * .spc or .sdv file.
 */
package de.galrivio.sopas.et.view.list;

import de.galrivio.sopas.et.view.plate.Util;
import de.galrivio.sopas.etlogic.FileFormatConstants;

import java.io.File;

import javafx.event.EventHandler;
import javafx.scene.control.TableRow;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * Handles drag over rows
 */
public class DeviceListRowDragOverHandler implements EventHandler<DragEvent>
{
    private final TableRow<DeviceTableEntry> m_tableRow;

    public DeviceListRowDragOverHandler(TableRow<DeviceTableEntry> row)
    {
        m_tableRow = row;
    }

    @Override
    public void handle(DragEvent event)
    {
        // These conditions must stay in step with the dropped handler. Otherwise the cursor would
        // offer a drop that the row then ignores.
        if (m_tableRow.getItem() != null && m_tableRow.getItem().getDevice() != null)
        {
            if (event.getDragboard().hasContent(DataFormat.FILES))
            {
                File l_file = Util.getDragboardSopasFile(event);
                if (l_file != null && (FileFormatConstants.isSpcFile(l_file) || FileFormatConstants.isSdvFile(l_file)))
                {
                    // The event is only accepted and never consumed here.
                    event.acceptTransferModes(TransferMode.ANY);
                }
            }
        }
    }
}
