/*
 * Decides while a drag moves over the plate view whether a drop is allowed, and moves the pseudo
 * plate along with the pointer. Each call first refuses all transfer modes. It then accepts any
 * mode for device content, enabling and placing the drag consumer's pseudo plate. For files, it
 * accepts sopas and sdv files over a device plate, and any file the dragboard helper returns
 * elsewhere.
 */
package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.view.dnd.DragOverHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

/**
 * @category view
 */
public class PlateDragOverHandler extends DragOverHandler
{
    private final IDeviceDragConsumer m_dragConsumer;

    /**
     * Constructs a drag over handler with the given drag consumer.
     * 
     * @param p_dragConsumer is the drag consumer to use by the drag over handler
     */
    public PlateDragOverHandler(IDeviceDragConsumer p_dragConsumer)
    {
        m_dragConsumer = p_dragConsumer;
    }

    @Override
    public void handle(DragEvent p_event)
    {
        // Starting from NONE means any path below that accepts nothing leaves the drop refused.
        p_event.acceptTransferModes(TransferMode.NONE);

        if (p_event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULTS)
            || p_event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_DEVICES)
            || p_event.getDragboard().hasContent(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS))
        {
            p_event.acceptTransferModes(TransferMode.ANY);
            //Activate pseudo plate per mouse cursor position.
            Object l_content = p_event.getDragboard().getContent(ETDeviceDataFormat.ET_IDENT);
            // The count is set only when the ident entry is an Integer; otherwise setCount is
            // skipped.
            if (l_content != null && l_content instanceof Integer)
            {
                Integer l_count = (Integer)l_content;
                this.m_dragConsumer.getPseudoPlate().setCount(l_count);
            }
            this.m_dragConsumer.getPseudoPlate().enable();

            // Clears previously activated selection rectangle.
            this.m_dragConsumer.clearSelection();

            // Relocate pseudo plate to current mouse cursor position.
            this.m_dragConsumer.getPseudoPlate().setTranslateX(p_event.getX());
            this.m_dragConsumer.getPseudoPlate().setTranslateY(p_event.getY());
        }
        else if (p_event.getDragboard().hasContent(DataFormat.FILES))
        {
            // Walk up from the target node to find an enclosing device plate.
            Node l_node = ((Node)p_event.getTarget());
            IETDevice l_device = null;

            // Climbs parents from the event target until it finds a DevicePlate or reaches a node
            // with no parent.
            while (true)
            {
                if (l_node.getParent() == null)
                {
                    // This is always null here because the loop breaks as soon as a device is
                    // found, so reaching the top means the pointer is not over a device plate.
                    if (l_device == null)
                    {
                        if (Util.getDragboardSopasFile(p_event) != null)
                        {
                            p_event.acceptTransferModes(TransferMode.ANY);
                        }
                    }
                    break;
                }

                l_node = l_node.getParent();

                if (l_node instanceof DevicePlate)
                {
                    DevicePlate l_dp = (DevicePlate)l_node;
                    l_device = l_dp.getDevice();

                    File l_file = Util.getDragboardSopasFile(p_event);
                    // Over a device plate only sopas and sdv files are accepted, so an spr file is
                    // refused on a plate but can be accepted on empty space.
                    if (l_file != null && (Util.isExtensionType("sopas", l_file) || Util.isExtensionType("sdv", l_file)))
                    {
                        p_event.acceptTransferModes(TransferMode.ANY);
                    }

                    break;
                }
            }
        }
    }
}
