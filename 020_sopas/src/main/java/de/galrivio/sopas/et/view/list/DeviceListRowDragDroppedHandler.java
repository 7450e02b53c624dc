/*
 * Imports an .spc or .sdv file dropped onto a table row into the device held by that row. The
 * import opens against the handler's window owner. Drops on rows with no device, drops without
 * files and drops of other file types are left unaccepted and unconsumed.
 */
package de.galrivio.sopas.et.view.list;

import de.galrivio.sopas.et.spc.DeviceImport;
import de.galrivio.sopas.et.view.dnd.DragDroppedHandler;
import de.galrivio.sopas.et.view.plate.Util;
import de.galrivio.sopas.etlogic.FileFormatConstants;

import java.io.File;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.control.TableRow;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * Handles drop on a row
 */
public class DeviceListRowDragDroppedHandler extends DragDroppedHandler
{
    private final TableRow<DeviceTableEntry> m_tableRow;

    public DeviceListRowDragDroppedHandler(Node node, TableRow<DeviceTableEntry> tableRow)
    {
        super(node);
        m_tableRow = Objects.requireNonNull(tableRow, "tableRow is null.");
    }

    @Override
    public void handle(DragEvent event)
    {
        // Empty rows have no item, and device-less entries such as hub placeholders return null
        // from getDevice(); both are skipped.
        if (m_tableRow.getItem() != null && m_tableRow.getItem().getDevice() != null)
        {
            if (event.getDragboard().hasContent(DataFormat.FILES))
            {
                File l_file = Util.getDragboardSopasFile(event);

                if (l_file != null && (FileFormatConstants.isSpcFile(l_file) || FileFormatConstants.isSdvFile(l_file)))
                {
                    new DeviceImport(getWindowOwner(), m_tableRow.getItem().getDevice()).importDevices(l_file);
                    // The drop is accepted and completed only after the import call has returned,
                    // and it is consumed so it goes no further.
                    event.acceptTransferModes(TransferMode.ANY);
                    event.setDropCompleted(true);
                    event.consume();
                }
            }
        }
    }
}
