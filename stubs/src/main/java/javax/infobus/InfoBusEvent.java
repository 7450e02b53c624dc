/*
 * Stand-in for javax.infobus.InfoBusEvent of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

import java.util.EventObject;

/** An event about a named data item. */
public class InfoBusEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String m_dataItemName;

    InfoBusEvent(Object source, String dataItemName) {
        super(source);
        m_dataItemName = dataItemName;
    }

    public String getDataItemName() {
        return m_dataItemName;
    }
}
