/*
 * Stand-in for javax.infobus.InfoBusDataConsumer of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

/** Is told when producers announce or revoke data items. */
public interface InfoBusDataConsumer extends InfoBusEventListener {

    void dataItemAvailable(InfoBusItemAvailableEvent event);

    void dataItemRevoked(InfoBusItemRevokedEvent event);
}
