/*
 * Stand-in for javax.infobus.InfoBusItemAvailableEvent of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

import java.awt.datatransfer.DataFlavor;

/** A producer announces a data item; a consumer may request it from that producer. */
public class InfoBusItemAvailableEvent extends InfoBusEvent {

    private static final long serialVersionUID = 1L;

    InfoBusItemAvailableEvent(InfoBusDataProducer producer, String dataItemName) {
        super(producer, dataItemName);
    }

    /**
     * Asks the announcing producer for the item.
     *
     * @param consumer who asks
     * @param flavors the wanted flavors, or <code>null</code> for any; the producers here hand out one form only
     * @return the item, or <code>null</code> if the producer does not hand it out
     */
    public Object requestDataItem(InfoBusDataConsumer consumer, DataFlavor[] flavors) {
        // The flavors are dropped, so the request reaching the producer holds none, unlike
        // InfoBus, where the requested event carries them.
        InfoBusItemRequestedEvent l_request = new InfoBusItemRequestedEvent(consumer, getDataItemName());
        ((InfoBusDataProducer) getSource()).dataItemRequested(l_request);
        return l_request.getDataItem();
    }
}
