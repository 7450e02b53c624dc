/*
 * Stand-in for javax.infobus.InfoBusItemRequestedEvent of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

/** A consumer asks for a data item; a producer that has it sets it on the event. */
public class InfoBusItemRequestedEvent extends InfoBusEvent {

    private static final long serialVersionUID = 1L;

    private Object m_dataItem;

    InfoBusItemRequestedEvent(InfoBusDataConsumer consumer, String dataItemName) {
        super(consumer, dataItemName);
    }

    public Object getDataItem() {
        return m_dataItem;
    }

    public void setDataItem(Object dataItem) {
        m_dataItem = dataItem;
    }
}
