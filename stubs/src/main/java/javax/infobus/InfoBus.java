/*
 * Stand-in for javax.infobus.InfoBus of the JavaBeans InfoBus 1.2 (never published on Maven Central): a
 * small in-JVM bus on which members join a named bus, item requests reach the producers and item
 * events reach the consumers.
 */
package javax.infobus;

import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/** A named bus in this program: its members, and the producers and consumers among them. */
public class InfoBus {

    private static final Map<String, InfoBus> BUSES = new HashMap<>();

    private final String m_name;

    private final Set<InfoBusMember> m_members = new CopyOnWriteArraySet<>();

    private final List<InfoBusDataProducer> m_producers = new CopyOnWriteArrayList<>();

    private final List<InfoBusDataConsumer> m_consumers = new CopyOnWriteArrayList<>();

    private InfoBus(String name) {
        m_name = name;
    }

    /** @return the bus of that name, created on first use */
    public static InfoBus get(String busName) {
        synchronized (BUSES) {
            return BUSES.computeIfAbsent(busName, InfoBus::new);
        }
    }

    public String getName() {
        return m_name;
    }

    /** Makes the member a member of this bus and sets its InfoBus property. */
    public void join(InfoBusMember member) throws InfoBusMembershipException, PropertyVetoException {
        if (member.getInfoBus() != null) {
            throw new InfoBusMembershipException("Already a member of bus " + member.getInfoBus().getName());
        }
        member.setInfoBus(this);
        m_members.add(member);
    }

    /** Ends the membership and clears the member's InfoBus property. */
    public void leave(InfoBusMember member) throws InfoBusMembershipException, PropertyVetoException {
        if (!m_members.contains(member)) {
            throw new InfoBusMembershipException("Not a member of bus " + m_name);
        }
        member.setInfoBus(null);
        m_members.remove(member);
        synchronized (BUSES) {
            if (m_members.isEmpty() && BUSES.get(m_name) == this) {
                BUSES.remove(m_name);
            }
        }
    }

    public void addDataProducer(InfoBusDataProducer producer) {
        m_producers.add(producer);
    }

    public void removeDataProducer(InfoBusDataProducer producer) {
        m_producers.remove(producer);
    }

    public void addDataConsumer(InfoBusDataConsumer consumer) {
        m_consumers.add(consumer);
    }

    public void removeDataConsumer(InfoBusDataConsumer consumer) {
        m_consumers.remove(consumer);
    }

    /** Tells every consumer of this bus that the producer has the named item (in the given flavors). */
    public void fireItemAvailable(String dataItemName, DataFlavor[] flavors, InfoBusDataProducer source) {
        // The flavors are ignored, so consumers get none with the event, unlike InfoBus, whose
        // available event carries them.
        for (InfoBusDataConsumer l_consumer : m_consumers) {
            l_consumer.dataItemAvailable(new InfoBusItemAvailableEvent(source, dataItemName));
        }
    }

    /** Tells every consumer of this bus that the producer withdraws the named item. */
    public void fireItemRevoked(String dataItemName, InfoBusDataProducer source) {
        for (InfoBusDataConsumer l_consumer : m_consumers) {
            l_consumer.dataItemRevoked(new InfoBusItemRevokedEvent(source, dataItemName));
        }
    }

    /**
     * Asks the producers of this bus, in the order they were added, for the named item.
     *
     * @return the first item a producer hands out, or <code>null</code>
     */
    public Object findDataItem(String dataItemName, DataFlavor[] flavors, InfoBusDataConsumer consumer) {
        // The flavors are ignored here too: every producer gets the same request without flavors.
        for (InfoBusDataProducer l_producer : m_producers) {
            InfoBusItemRequestedEvent l_request = new InfoBusItemRequestedEvent(consumer, dataItemName);
            l_producer.dataItemRequested(l_request);
            if (l_request.getDataItem() != null) {
                return l_request.getDataItem();
            }
        }
        return null;
    }
}
