package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.framework.sdd.database.IIdentProvider;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * The Class DoubleClickHandler. An event-handler to use in the device catalog when double-clicking items (mostly
 * {@link ICatalogDevice}).
 */
public class DoubleClickHandler implements EventHandler<MouseEvent> {

   /**
    * Exactly two clicks. A triple click does not add the device a second time.
    */
   private final static int DOUBLE_CLICK = 2;
   private final IDeviceTaskProvider m_addDeviceTaskProvider;
   private final IIdentProvider m_deviceProvider;

   /**
    * Instantiates a new double click handler.
    * 
    * @param addDeviceTaskProvider
    *           the add device task provider
    * @param deviceProvider
    *           the device provider
    */
   public DoubleClickHandler(IDeviceTaskProvider addDeviceTaskProvider, IIdentProvider deviceProvider) {
      this.m_addDeviceTaskProvider = addDeviceTaskProvider;
      this.m_deviceProvider = deviceProvider;
   }

   /*
    * (non-Javadoc)
    * 
    * @see javafx.event.EventHandler#handle(javafx.event.Event)
    */
   @Override
   public void handle(MouseEvent event) {
      // A null ident means nothing addable is selected, so the click is ignored.
      if (event.getClickCount() == DOUBLE_CLICK && m_deviceProvider.getIdent() != null) {
         m_addDeviceTaskProvider.addDevice(m_deviceProvider.getIdent());
      } 
   }
}
