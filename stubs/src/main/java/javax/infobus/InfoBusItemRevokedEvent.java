/*
 * Stand-in for javax.infobus.InfoBusItemRevokedEvent of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

/** A producer withdraws a data item. */
public class InfoBusItemRevokedEvent extends InfoBusEvent {

    private static final long serialVersionUID = 1L;

    InfoBusItemRevokedEvent(InfoBusDataProducer producer, String dataItemName) {
        super(producer, dataItemName);
    }
}
