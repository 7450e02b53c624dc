package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.et.common.ETDeviceDataFormat;

import java.util.HashMap;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

/**
 * The Class StartDragDeviceHandler. An event-handler to use in the device catalog which starts dragging the selected
 * devices.
 */
public class StartDragDeviceHandler implements EventHandler<MouseEvent> {

   private final Node m_node;
   private final IDeviceTaskProvider m_addDeviceTaskProvider;

   /**
    * Instantiates a new start drag device handler.
    *
    * @param addDeviceTaskProvider the add device task provider
    * @param node the node.
    */
   public StartDragDeviceHandler(IDeviceTaskProvider addDeviceTaskProvider, Node node) {
      this.m_addDeviceTaskProvider = addDeviceTaskProvider;
      this.m_node = node;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javafx.event.EventHandler#handle(javafx.event.Event)
    */
   @Override
   public void handle(MouseEvent event) {
      // ANY lets the drop target choose copy, move or link.
      Dragboard l_dragboard = m_node.startDragAndDrop(TransferMode.ANY);
      Map<DataFormat, Object> l_dragboardContent = new HashMap<DataFormat, Object>();
      // Under ET_IDENT this puts the number of selected devices, not an ident. For example, three
      // selected devices put 3 here.
      l_dragboardContent.put(ETDeviceDataFormat.ET_IDENT, m_addDeviceTaskProvider.getSelectedDevices().size());
      // Fetched again, separately from the count above. The list itself is the ET_SELECTED_DEVICES
      // payload.
      l_dragboardContent.put(ETDeviceDataFormat.ET_SELECTED_DEVICES, m_addDeviceTaskProvider.getSelectedDevices());
      l_dragboard.setContent(l_dragboardContent);
   }
}
