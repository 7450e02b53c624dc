/*
 * Stand-in for javax.infobus.DataItem of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

/** A data item handed from a producer to consumers. */
public interface DataItem {

    Object getProperty(String propertyName);

    InfoBusEventListener getSource();

    /** The producer is done with the item; it must not be used afterwards. */
    void release();
}
