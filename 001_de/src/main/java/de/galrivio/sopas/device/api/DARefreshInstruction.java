package de.galrivio.sopas.device.api;

/**
 * Contains all information for refreshing one event. This can either be cyclic update or event-based.
 */

public class DARefreshInstruction {
    /** Integer, which is set, when the event should send data, when it changes. */
    private static final int PERIOD_EVENT = -1;

    /** Object, which is returned, if the event should send data, when it changes. */
    public static final DARefreshInstruction EVENT = new DARefreshInstruction(PERIOD_EVENT);

    /** The period for the cyclic update. If this is set to <code>PERIOD_EVENT</code>, the event automatically
     *  updates itself. */
    private final int m_period;

    /**
     * Object containing all information used for the cyclic refresh of operation data nodes.
     * @param period Time in [ms] between two cyclic refreshes.
     */
    private DARefreshInstruction(final int period) {
        // EVENT is the only instance with period -1. Cyclic instances always have a period of at
        // least 1, so the two never collide.
        m_period = period;
    }

    /**
     * Returns the refresh instruction for a cyclic refresh with the given time period.
     *
     * @param period The time period for the cyclic refresh in [ms]. Must be >0, otherwise an exeption is thrown.
     * @return Refresh instruction for the operation data node.
     */
    public static DARefreshInstruction getCyclicInstance(final int period) {
        // Zero and negative periods are rejected, which keeps -1 reserved for EVENT.
        if (period < 1) {
            throw new IllegalArgumentException("The update period for cyclic update must be >0, but is " + period + ".");
        }
        return new DARefreshInstruction(period);
    }

    /**
     * Returns the update period of the object.
     * @return Integer which is positive and contains the time in [ms] between cyclic refreshes.
     */
    public int getPeriod() {
        // Returns -1 for EVENT.
        return m_period;
    }
    
    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        // The hash is 31 + period: a 100 ms cycle gives 131, and EVENT gives 30.
        l_result = l_prime * l_result + m_period;
        return l_result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DARefreshInstruction l_other = (DARefreshInstruction) obj;
        // Equality depends only on the period, so two getCyclicInstance(100) calls give distinct
        // but equal objects.
        if (m_period != l_other.m_period) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // For example, "DARefreshInstruction: Cyclic(250)" or "DARefreshInstruction: Event".
        return "DARefreshInstruction: " + (m_period == PERIOD_EVENT ? "Event" : ("Cyclic(" + m_period + ")"));
    }
}
