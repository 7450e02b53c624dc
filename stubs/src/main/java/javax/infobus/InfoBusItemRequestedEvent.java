/*
 * Stand-in for javax.infobus.InfoBusItemRequestedEvent of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

import java.awt.datatransfer.DataFlavor;

/** A consumer asks for a data item; a producer that has it sets it on the event. */
public class InfoBusItemRequestedEvent extends InfoBusEvent {

    private static final long serialVersionUID = 1L;

    private final DataFlavor[] m_flavors;

    private Object m_dataItem;

    InfoBusItemRequestedEvent(InfoBusDataConsumer consumer, String dataItemName, DataFlavor[] flavors) {
        super(consumer, dataItemName);
        m_flavors = flavors;
    }

    public DataFlavor[] getDataFlavors() {
        return m_flavors;
    }

    public Object getDataItem() {
        return m_dataItem;
    }

    public void setDataItem(Object dataItem) {
        m_dataItem = dataItem;
    }
}
