/*
 * Stand-in for javax.infobus.InfoBusDataProducer of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

/** Answers requests for its data items. */
public interface InfoBusDataProducer extends InfoBusEventListener {

    /** Sets the requested item on the event if this producer has it. */
    void dataItemRequested(InfoBusItemRequestedEvent event);
}
