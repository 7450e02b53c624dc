package de.galrivio.sopas.et.view.plate;

import javafx.event.EventHandler;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;

/**
 * @category view                                                                   
 */
public class DragExitedHandler implements EventHandler<DragEvent>
{
    private final IDeviceDragConsumer m_dragConsumer;

    /**
     * Constructs a drag exited handler with the given drag consumer.
     * 
     * @param p_dragConsumer is the drag consumer to use by the drag exit handler
     */
    public DragExitedHandler(IDeviceDragConsumer p_dragConsumer)
    {
        m_dragConsumer = p_dragConsumer;
    }
    
    @Override
    public void handle(DragEvent p_event)
    {
        // PlateDragOverHandler enables the pseudo plate only for device data and never for file
        // drags, so only non-file drags need it disabled on exit.
        if (!p_event.getDragboard().hasContent(DataFormat.FILES))
        {
            m_dragConsumer.getPseudoPlate().disable();
        }
    }
}
