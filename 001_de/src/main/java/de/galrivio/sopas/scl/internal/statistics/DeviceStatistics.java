/*
 * Keeps track of the variables, methods and events created for a device and summarizes them in a
 * snapshot. The Builder stores every provider reported to it, along with four aggregate builders
 * it receives at construction. reset clears the statistics of each registered provider and of all
 * four aggregate builders. build keeps only providers whose counter is above zero as in use, asks
 * the aggregate builders for summaries, and wraps the results in a DeviceStatistics with read-only
 * sets. Created counts are the sizes of the registered sets, and in-use counts are the sizes of
 * the filtered sets.
 */
package de.galrivio.sopas.scl.internal.statistics;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IDeviceStatistics;
import de.galrivio.sopas.scl.IEventStatistics;
import de.galrivio.sopas.scl.IMethodStatistics;
import de.galrivio.sopas.scl.IVariableStatistics;
import de.galrivio.sopas.scl.internal.IDeviceContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Snapshot built by Builder.build; it separates everything created for the device from what has
 * actually been used.
 */
public final class DeviceStatistics implements IDeviceStatistics {
    private final IDeviceInfo m_deviceInfo;
    /**
     * Holds only statistics whose counter was above zero at build time, wrapped read-only.
     */
    private final Set<IVariableStatistics> m_variableStatistics;
    private final Set<IMethodStatistics> m_methodStatistics;
    private final Set<IEventStatistics> m_eventStatistics;

    /**
     * Summaries produced by the aggregate builders at build time, not computed from the sets
     * above.
     */
    private final IVariableStatistics m_allVariablesStatistics;
    private final IMethodStatistics m_allMethodsStatistics;
    private final IEventStatistics m_allEventsStatistics;
    /**
     * Number of distinct providers registered with the builder when the snapshot was taken.
     */
    private final int m_numberOfVariablesCreated;
    private final int m_numberOfMethodsCreated;
    private final int m_numberOfEventsCreated;

    private DeviceStatistics(IDeviceInfo deviceInfo, 
            Set<IVariableStatistics> variableStatistics,
            VariableStatistics allVariablesStatistics,
            int numberOfVariablesCreated,
            Set<IMethodStatistics> methodStatistics,
            MethodStatistics allMethodsStatistics,
            int numberOfMethodsCreated,
            Set<IEventStatistics> eventStatistics,
            EventStatistics allEventsStatistics,
            int numberOfEventsCreated) {
        m_deviceInfo = deviceInfo;
        m_variableStatistics = variableStatistics;
        m_allVariablesStatistics = allVariablesStatistics;
        m_numberOfVariablesCreated = numberOfVariablesCreated;
        m_methodStatistics = methodStatistics;
        m_allMethodsStatistics = allMethodsStatistics;
        m_numberOfMethodsCreated = numberOfMethodsCreated;
        m_eventStatistics = eventStatistics;
        m_allEventsStatistics = allEventsStatistics;
        m_numberOfEventsCreated = numberOfEventsCreated;
    }

    @Override
    public IDeviceInfo getDeviceInfo() {
        return m_deviceInfo;
    }

    @Override
    public Set<IVariableStatistics> getVariableStatistics() {
        return m_variableStatistics;
    }

    @Override
    public IVariableStatistics getSummarizedVariableStatistics() {
        return m_allVariablesStatistics;
    }

    @Override
    public int getNumberOfVariablesCreated() {
        return m_numberOfVariablesCreated;
    }

    @Override
    public int getNumberOfVariablesInUse() {
        // The size of the filtered set; with 10 variables registered and 3 of them with a nonzero
        // counter, this gives 3 while the created count gives 10.
        return m_variableStatistics.size();
    }

    @Override
    public Set<IMethodStatistics> getMethodStatistics() {
        return m_methodStatistics;
    }

    @Override
    public IMethodStatistics getSummarizedMethodStatistics() {
        return m_allMethodsStatistics;
    }

    @Override
    public int getNumberOfMethodsCreated() {
        return m_numberOfMethodsCreated;
    }

    @Override
    public int getNumberOfMethodsInUse() {
        return m_methodStatistics.size();
    }

    @Override
    public Set<IEventStatistics> getEventStatistics() {
        return m_eventStatistics;
    }

    @Override
    public IEventStatistics getSummarizedEventStatistics() {
        // This summary comes from the event-out builder; the unreliable-events builder feeds only
        // the variable summary.
        return m_allEventsStatistics;
    }

    @Override
    public int getNumberOfEventsCreated() {
        return m_numberOfEventsCreated;
    }

    @Override
    public int getNumberOfEventsInUse() {
        return m_eventStatistics.size();
    }

    @Override
    public String toString() {
        // Labels fill a fixed-width column and values are right-aligned in 10 characters, one line
        // per figure.
        return new StringBuilder()
                .append("Variables created:         ")
                .append(String.format("%10d", getNumberOfVariablesCreated()))
                .append('\n')
                .append("Variables in use:          ")
                .append(String.format("%10d", getNumberOfVariablesInUse()))
                .append('\n')

                .append("Methods created:           ")
                .append(String.format("%10d", getNumberOfMethodsCreated()))
                .append('\n')
                .append("Methods in use:            ")
                .append(String.format("%10d", getNumberOfMethodsInUse()))
                .append('\n')

                .append("Events created             ")
                .append(String.format("%10d", getNumberOfEventsCreated()))
                .append('\n')
                .append("Events in use:             ")
                .append(String.format("%10d", getNumberOfEventsInUse()))
                .append('\n').toString();
    }

    /**
     * Device statistics builder
     * 
     */
    public static final class Builder {
        /**
         * Hash sets ignore a provider that is reported twice; this class never removes providers,
         * so created counts only grow.
         */
        private final Set<IStatisticsProvider<IVariableStatistics>> m_variablesCreated =
                new HashSet<>();
        private final Set<IStatisticsProvider<IMethodStatistics>> m_methodsCreated =
                new HashSet<>();
        private final Set<IStatisticsProvider<IEventStatistics>> m_eventsCreated =
                new HashSet<>();

        /**
         * These aggregate builders are supplied by the caller; reset and build here act on them
         * directly.
         */
        private final VariableStatistics.Builder m_allVariablesBuilder;
        private final MethodStatistics.Builder m_allMethodsBuilder;
        private final EventStatistics.Builder m_allUnreliableEventsBuilder;
        private final EventStatistics.Builder m_allEventOutBuilder;

        /**
         * Constructor
         * 
         * @param allVariablesBuilder the all variables builder
         * @param allUnreliableEventsBuilder the all unreliable events builder
         * @param allMethodsBuilder the all methods builder
         * @param allEventOutBuilder the all event out builder
         */
        public Builder(VariableStatistics.Builder allVariablesBuilder, 
                EventStatistics.Builder allUnreliableEventsBuilder, 
                MethodStatistics.Builder allMethodsBuilder, 
                EventStatistics.Builder allEventOutBuilder) {
            m_allVariablesBuilder = allVariablesBuilder;
            m_allUnreliableEventsBuilder = allUnreliableEventsBuilder;
            m_allMethodsBuilder = allMethodsBuilder;
            m_allEventOutBuilder = allEventOutBuilder;
            // The provider sets are still empty at this point, so only the four aggregate builders
            // are actually reset.
            reset();
        }

        /**
         * report variable creation for statistics collection
         * 
         * @param variable
         *            the variable instance
         */
        public synchronized void reportVariableCreated(
                IStatisticsProvider<IVariableStatistics> variable) {
            // Registering the same provider again leaves the set and the created count unchanged.
            m_variablesCreated.add(variable);
        }

        /**
         * report method creation for statistics
         * 
         * @param method
         *            the method instance
         */
        public synchronized void reportMethodCreated(
                IStatisticsProvider<IMethodStatistics> method) {
            m_methodsCreated.add(method);
        }

        /**
         * report event creation for statistics
         * 
         * @param event
         *            the event instance
         */
        public synchronized void reportEventCreated(IStatisticsProvider<IEventStatistics> event) {
            m_eventsCreated.add(event);
        }

        /**
         * resets the counters and statistcs of all variables
         */
        public synchronized void reset() {
            // Clears each registered provider first, then the aggregate builders, so summaries and
            // individual figures start over together.
            for (IStatisticsProvider<IVariableStatistics> l_variable : m_variablesCreated) {
                l_variable.resetStatistics();
            }
            for (IStatisticsProvider<IMethodStatistics> l_method : m_methodsCreated) {
                l_method.resetStatistics();
            }
            for (IStatisticsProvider<IEventStatistics> l_event : m_eventsCreated) {
                l_event.resetStatistics();
            }
            m_allVariablesBuilder.reset();
            m_allMethodsBuilder.reset();
            m_allUnreliableEventsBuilder.reset();
            m_allEventOutBuilder.reset();
        }

        /**
         * builds a new copy of the statistics of a device
         * 
         * @param deviceContext
         *            the device context
         * @return the device statistics instance
         */
        public synchronized DeviceStatistics build(IDeviceContext deviceContext) {
            // collect all
            final Set<IVariableStatistics> l_statsForVariablesInUse = new HashSet<>();
            // A provider whose counter is zero still counts as created but is left out of the
            // in-use set.
            for (IStatisticsProvider<IVariableStatistics> l_variable : m_variablesCreated) {
                final IVariableStatistics l_stats = l_variable.getStatistics();
                if (l_stats.getCounter() > 0) {
                    l_statsForVariablesInUse.add(l_stats);
                }
            }
            final Set<IMethodStatistics> l_statsForMethodInUse = new HashSet<>();
            for (IStatisticsProvider<IMethodStatistics> l_method : m_methodsCreated) {
                final IMethodStatistics l_stats = l_method.getStatistics();
                if (l_stats.getCounter() > 0) {
                    l_statsForMethodInUse.add(l_stats);
                }
            }
            final Set<IEventStatistics> l_statsForEventsInUse = new HashSet<>();
            for (IStatisticsProvider<IEventStatistics> l_event : m_eventsCreated) {
                final IEventStatistics l_stats = l_event.getStatistics();
                // Events are filtered on their event counter rather than a general counter.
                if (l_stats.getEventCounter() > 0) {
                    l_statsForEventsInUse.add(l_stats);
                }
            }

            // build statistics instance
            return new DeviceStatistics(deviceContext.getDeviceInfo(), 
                            Collections.unmodifiableSet(l_statsForVariablesInUse),
                            m_allVariablesBuilder.build(null, m_allUnreliableEventsBuilder),
                            m_variablesCreated.size(),
                            Collections.unmodifiableSet(l_statsForMethodInUse),
                            m_allMethodsBuilder.build(null),
                            m_methodsCreated.size(),
                            Collections.unmodifiableSet(l_statsForEventsInUse),
                            m_allEventOutBuilder.build(null),
                            m_eventsCreated.size());
        }

    }
}
