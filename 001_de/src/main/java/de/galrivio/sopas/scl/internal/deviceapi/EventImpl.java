/*
 * Represents one device event described by an IEventOutType. Each refreshed value delivered
 * through consumeRefreshValue stamps the current nanosecond time into every registered statistics
 * builder, then notifies the event listeners. A local builder, created and registered in the
 * constructor, is the one exposed by getStatistics and cleared by resetStatistics, and other
 * builders can be added from within the package. The type's parameter supplies the struct for
 * value nodes and the default value. Its communication name or plain name, plus the event index,
 * form the item identifier.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAEvent;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.scl.IEventStatistics;
import de.galrivio.sopas.scl.internal.refresh.IRefreshConsumer;
import de.galrivio.sopas.scl.internal.statistics.EventStatistics;
import de.galrivio.sopas.scl.internal.statistics.IStatisticsProvider;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.ArrayList;
import java.util.List;

public final class EventImpl extends DAEvent
        implements IRefreshConsumer, IStatisticsProvider<IEventStatistics> {

    private final INodeFactory m_nodeFactory = new NodeFactory();
    private final IEventOutType m_eventOutType;
    private final IDADevice m_device;
    private final List<EventStatistics.Builder> m_eventStatisticBuilders;
    private final EventStatistics.Builder m_localEventStatisticsBuilder;

    public EventImpl(IEventOutType type, IDADevice device, IDARefreshInstructionListener refreshInstructionListener) {
        m_eventOutType = type;
        m_device = device;
        m_eventStatisticBuilders = new ArrayList<>();
        // The local builder is always first in the list, so it sees every event that any added
        // builder sees.
        m_localEventStatisticsBuilder = new EventStatistics.Builder(true);
        addEventStatisticsBuilder(m_localEventStatisticsBuilder);
        getRefreshCalculator().addRefreshInstructionListener(refreshInstructionListener);
    }

    @Override
    public String getName() {
        return m_eventOutType.getName();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public IDANode createValue() {
        try {
            // An event without a parameter has no value type, so asking it for a value raises
            // IllegalStateException. A DAException from node creation is also rethrown as
            // IllegalStateException.
            if (m_eventOutType.getParameter() == null) {
                throw new IllegalStateException("Event '" + getName() + "' has no parameters.");
            }
            if (m_eventOutType.getParameter().hasDefaultValue()) {
                return m_nodeFactory.createNode(getTypeElement(), m_eventOutType.getParameter().getDefaultValue());
            } else {
                return m_nodeFactory.createNode(getTypeElement());
            }
        } catch (DAException ex) {
            throw new IllegalStateException("Can't create default value for variable " + getName(), ex);
        }
    }

    @Override
    public void consumeRefreshValue(IDANode value) {
        // The lock guards the builder list and is the same monitor used by getStatistics and
        // resetStatistics. Listeners are notified only after the lock is released.
        synchronized (this) {
            for (EventStatistics.Builder l_eb : m_eventStatisticBuilders) {
                l_eb.reportEvent(System.nanoTime());
            }
        }

        fireEventReceived(value);
    }

    @Override
    public IDADevice getDevice() {
        return m_device;
    }

    @Override
    public ItemIdentifier getEventIdentifier() {
        return getIdentifier(m_eventOutType.getEventIndex());
    }

    final ItemIdentifier getIdentifier(int index) {
        // Prefers the communication name and falls back to the plain name. An index of -1 yields a
        // name-only identifier, and with no name at all only the index is used.
        String l_name = null;
        l_name = m_eventOutType.getCommunicationName();
        if (l_name == null) {
            l_name = m_eventOutType.getName();
        }
        if (l_name != null) {
            if (index == -1) {
                return ItemIdentifier.createInstance(l_name);
            } else {
                return ItemIdentifier.createInstance(index, l_name);
            }
        } else {
            return ItemIdentifier.createInstance(index);
        }
    }

    @Override
    public ITypeElement getTypeElement() {
        if (m_eventOutType.hasParameter()) {
            return m_eventOutType.getParameter().getStruct();
        }
        return null;
    }

    @Override
    public String getDefaultValue() {
        if (m_eventOutType.hasParameter()) {
            return m_eventOutType.getParameter().getDefaultValue();
        }
        return null;
    }

    @Override
    public synchronized IEventStatistics getStatistics() {
        return m_localEventStatisticsBuilder.build(getName());
    }

    @Override
    public synchronized void resetStatistics() {
        m_localEventStatisticsBuilder.reset();
    }

    void addEventStatisticsBuilder(EventStatistics.Builder builder) {
        m_eventStatisticBuilders.add(builder);
    }

    @Override
    public String toString() {
        return getName();
    }

}
